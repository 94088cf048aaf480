package unnamed

import android.content.pm.PackageManager
import com.elmemex.base.BaseApplication
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Client of the effect server, whose address is the manifest's MATTING_SERVER meta-data. */
object MattingApi {
    /** Posts the style id and the Base64 image; returns the server's answer, JSON with "ResultUrl". */
    fun request(styleId: Long, imageBase64: String): String {
        val app = BaseApplication.application
        val server = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("MATTING_SERVER")
        val connection = URL(URL(server), "effect").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        val body = "styleId=$styleId&image=" + URLEncoder.encode(imageBase64, "UTF-8")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }
}
