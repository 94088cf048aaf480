package unnamed

object LocalMediaPathResolver {
    /** The path of the first picked file, or "" when nothing was picked. */
    fun resolve(paths: List<String>): String = paths.firstOrNull() ?: ""
}
