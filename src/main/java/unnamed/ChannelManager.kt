package unnamed

import android.content.pm.PackageManager
import com.elmemex.base.BaseApplication

object ChannelManager {
    /** The app-store channel, from the manifest's CHANNEL meta-data. */
    fun getChannel(): String {
        val app = BaseApplication.application
        return app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: ""
    }
}
