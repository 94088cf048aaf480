/*
 * Holds the current photo-editing mode as LiveData that starts at COLOR. selectColor and
 * selectSize switch it between COLOR and SIZE.
 */
package com.abc.matting.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class IDPhotoVM : ViewModel(){
    enum class PhotoEditType{
        COLOR,
        SIZE,
        NoKouTu
    }
    /**
     * 0 取色模式
     * 1 裁切模式
     */
    private val mutableMode = MutableLiveData<PhotoEditType>().apply {
        // postValue delivers on the main thread later, so observers see the first COLOR only after
        // that dispatch runs.
        postValue(PhotoEditType.COLOR)
    }
    val mode: LiveData<PhotoEditType> = mutableMode

    fun selectColor(){
        mutableMode.postValue(PhotoEditType.COLOR)
    }

    fun selectSize(){
        mutableMode.postValue(PhotoEditType.SIZE)
    }
}
