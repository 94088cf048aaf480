// Stand-in for the third-party gallery picker library, which is not served here. It hands off to
// the system's picker for the MIME type and gives back the picked files' paths.
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.elmemex.base.BaseApplication
import java.io.File

class PhotoPicker private constructor(private val activity: Activity) {
    private var mimeType = "*/*"
    private var multiple = false

    fun openGallery(mimeType: String) = apply { this.mimeType = mimeType }

    /** The system picker draws its own thumbnails, camera entry and style. */
    fun imageEngine(engine: ImageEngines) = this

    fun showCamera(show: Boolean) = this

    fun selectionStyle(style: PickerStyles) = this

    fun multipleSelect(multiple: Boolean) = apply { this.multiple = multiple }

    fun maxSelectNum(max: Int) = apply { multiple = multiple || max > 1 }

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(mimeType)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        fun create(activity: Activity) = PhotoPicker(activity)

        /** Copies each picked file into the app's cache and returns the copies' paths. */
        fun obtainMultipleResult(data: Intent?): List<String> {
            val clip = data?.clipData
            val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
            return uris.map { copyToCache(it) }
        }

        private fun copyToCache(uri: Uri): String {
            val app = BaseApplication.application
            val file = File.createTempFile("picked", null, app.cacheDir)
            app.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file.path
        }
    }
}

object MimeTypes {
    fun ofImage() = "image/*"
}

object ImageEngines {
    fun create() = this
}

object PickerStyles {
    fun defaultStyle() = this
}
