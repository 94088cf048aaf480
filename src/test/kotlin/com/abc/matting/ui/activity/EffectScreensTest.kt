/*
 * Runs OldActivity and SexActivity end to end against a separate Java process listening on a free
 * local port. Before each test, MATTING_SERVER points at that port. Tests sign in where needed,
 * pick a picture through the album result and choose a style in the latest dialog. They then poll
 * until the loading dialog closes and inspect the next activity that was started. Server lines
 * starting with "style" go into a shared queue, so tests can check which style id reached the
 * server.
 */
package com.abc.matting.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.abc.matting.R
import com.abc.matting.click
import com.abc.matting.grant
import com.abc.matting.idle
import com.abc.matting.nextStarted
import com.abc.matting.setMetaData
import com.elmemex.base.baseclass.BaseActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import unnamed.UserManager
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** OldActivity and SexActivity against the effect server stand-in (stubs/server), run on this machine. */
@RunWith(RobolectricTestRunner::class)
class EffectScreensTest {
    companion object {
        /**
         * Binding port 0 lets the system choose a free port; the socket is closed again so the
         * server process can bind that port.
         */
        private val port = ServerSocket(0).use { it.localPort }
        /**
         * Holds the server's "style" lines and is shared by every test in the class.
         */
        private val received = LinkedBlockingQueue<String>()
        private lateinit var server: Process

        @BeforeClass @JvmStatic
        fun startServer() {
            // Starts the server from its source file with the running JVM's own java command, so
            // no separate compile step is needed.
            val java = File(System.getProperty("java.home"), "bin/java").path
            // Stderr is merged into stdout, so the one reader thread sees every line.
            server = ProcessBuilder(java, "stubs/server/EffectServer.java", port.toString()).redirectErrorStream(true).start()
            val started = LinkedBlockingQueue<String>()
            Thread {
                // Lines beginning with "style" are request reports; any other line goes to the
                // start-up queue.
                server.inputStream.bufferedReader().forEachLine { if (it.startsWith("style")) received.add(it) else started.add(it) }
            }.start()
            // Waits up to 60 seconds for the first non-style line and requires it to announce the
            // server; a timeout fails with a null-pointer error.
            assertTrue(started.poll(60, TimeUnit.SECONDS)!!.startsWith("effect server on"))
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.destroy()
        }
    }

    @Before
    fun pointAtServer() {
        // Set again before each test, because Robolectric builds a fresh application, and fresh
        // meta-data, for every test.
        setMetaData("MATTING_SERVER", "http://localhost:$port/")
    }

    private fun <T : Activity> open(type: Class<T>, effect: String? = null): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("typeKey", effect)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun pick(activity: Activity, data: Intent?) {
        activity.click(R.id.album)
        // Tapping the album must start a picker for a result with request code 1110; the test then
        // answers that picker directly.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1110, picker.requestCode)
        // Answers with RESULT_OK and the given data, which is null when an empty pick is being
        // tested.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data)
        idle()
    }

    private fun pickPicture(activity: Activity) {
        val file = File.createTempFile("photo", ".png")
        // An 8 by 8 PNG in a temp file gives the screen a real picture that can be decoded.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick(activity, Intent().setData(Uri.fromFile(file)))
    }

    /** Chooses a style in ResultDialog and waits for the answer to reach the screen. */
    private fun chooseStyle(activity: BaseActivity, style: Int, firstStyle: String? = null): Intent? {
        activity.click(R.id.over)
        val styles = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // Checks which list was shown by the label of its first entry.
        if (firstStyle != null) assertEquals(firstStyle, styles.items[0])
        styles.clickOnItem(style)
        // The loading dialog must be up right after the choice, before the answer arrives.
        assertTrue(activity.loadingDialog.isShowing)
        val deadline = System.currentTimeMillis() + 20_000
        // Polls for up to 20 seconds, idling the main looper so work posted back to the main
        // thread can run and close the dialog.
        while (activity.loadingDialog.isShowing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        // Null means no screen was started, which is what the tests expect when the answer has no
        // ResultUrl.
        return activity.nextStarted()
    }

    private fun effectEnd(activity: BaseActivity, style: Int, firstStyle: String, title: String) {
        pickPicture(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.test).visibility)
        // No request may have reached the server just from picking a picture.
        assertTrue(received.isEmpty())
        val end = chooseStyle(activity, style, firstStyle)!!
        assertEquals(EffectEndActivity::class.java.name, end.component!!.className)
        assertEquals(title, end.getStringExtra("titleKey"))
        assertTrue(end.getStringExtra("imgUrlKey")!!.startsWith("http://localhost:$port/images/"))
        // The server's report must begin with the chosen style id.
        assertTrue(received.poll(5, TimeUnit.SECONDS)!!.startsWith("style $style, "))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loggedOutButtonsOnlyAskToLogIn() {
        val activity = open(OldActivity::class.java, "old")
        // Each of shutter, transition and album must only raise the login prompt, starting nothing
        // directly or for a result.
        for (button in listOf(R.id.shutter, R.id.transition, R.id.album)) {
            activity.click(button)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("请先登录账号", shadowOf(dialog).message)
            assertNull(activity.nextStarted())
            assertNull(shadowOf(activity).nextStartedActivityForResult)
            dialog.dismiss()
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shutter).visibility)
        activity.click(R.id.shutter)
        // Accepting the prompt is the step that finally starts LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }

    @Test
    fun pickedPictureGoesThroughOldActivityToEffectEnd() {
        UserManager.login("alice")
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Style 2 of the old list and style 1 of the comic list, each list identified by its first
        // label and each run checked by the end screen's title.
        effectEnd(open(OldActivity::class.java, "old"), 2, "五十岁", "变老相机")
        effectEnd(open(OldActivity::class.java, "comic"), 1, "日漫", "童颜相机")
    }

    @Test
    fun pickedPictureGoesThroughSexActivityToEffectEnd() {
        UserManager.login("alice")
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        effectEnd(open(SexActivity::class.java), 1, "男变女", "性别转换")
    }

    @Test
    fun anAnswerWithoutResultUrlKeepsTheScreen() {
        UserManager.login("alice")
        val old = open(OldActivity::class.java, "young")
        // No picture is picked first; the test expects no end screen to start and the activity to
        // stay open.
        assertNull(chooseStyle(old, 0))
        assertFalse(old.isFinishing)

        val sex = open(SexActivity::class.java)
        assertNull(chooseStyle(sex, 0))
        assertFalse(sex.isFinishing)
        // Only the SexActivity case is checked for its error toast.
        assertEquals("转换出错", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyPickKeepsTheShownPicture() {
        UserManager.login("alice")
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val activity = open(OldActivity::class.java, "old")
        pickPicture(activity)
        val shown = activity.findViewById<ImageView>(R.id.test).drawable
        // A RESULT_OK with no data must leave the earlier picture's drawable in place.
        pick(activity, null)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.test).visibility)
        assertSame(shown, activity.findViewById<ImageView>(R.id.test).drawable)
    }

    /**
     * Counts live threads named exactly Camera2.
     */
    private fun cameraThreads() = Thread.getAllStackTraces().keys.filter { it.name == "Camera2" && it.isAlive }

    @Test
    fun switchingCamerasKeepsOneCameraThreadAndAnEarlyShutterWaitsForTheNewCamera() {
        UserManager.login("alice")
        grant(Manifest.permission.CAMERA)
        val cameras = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java))
        // Registers two cameras, with ids 0 and 1, so the transition button has another camera to
        // switch to.
        for (id in listOf("0", "1")) cameras.addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics())
        for (type in listOf(OldActivity::class.java, SexActivity::class.java)) {
            // Threads that were alive before opening are subtracted, so only threads from this
            // screen are counted.
            val before = cameraThreads()
            val activity = open(type)
            // Three switches, each followed by idling the main looper so it settles.
            repeat(3) { activity.click(R.id.transition) }
            // The shutter is tapped before the switched-to camera has opened.
            activity.findViewById<View>(R.id.transition).performClick()
            activity.click(R.id.shutter)
            // Even with the switch still pending, the shutter tap must lead to the over button
            // being shown.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.over).visibility)
            val deadline = System.currentTimeMillis() + 5_000
            // Allows up to 5 seconds for extra camera threads to end before requiring exactly one.
            while ((cameraThreads() - before).size > 1 && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertEquals(1, (cameraThreads() - before).size)
        }
    }
}
