/*
 * Pairs a picture's file path with its file name, compared by value.
 */
package com.abc.matting.bean

data class PictureBean(val filePath: String, val fileName: String)
