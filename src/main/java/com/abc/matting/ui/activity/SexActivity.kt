/*
 * Runs a screen that takes a photo from the camera or the album, sends it to a remote conversion
 * service and, on success, opens the result in EffectEndActivity. The Camera2 preview draws into a
 * TextureView. The surface listener and onResume call openCamera, stateCallback receives the
 * opened device, and createPreviewSession starts a repeating preview request. The shutter runs
 * takePicture, and the "over" button keeps the frame on screen or the album pick in capturedBitmap
 * and shows ResultDialog. The dialog's submit callback reaches submitImage, which uploads
 * capturedBitmap. The device, session, capturedBitmap and resumeCamera fields are shared across
 * these main-thread callbacks, and every button that leaves the live preview closes the device and
 * session first.
 */
package com.abc.matting.ui.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseIntArray
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.abc.matting.R
import com.elmemex.base.baseclass.BaseActivity

import org.json.JSONObject

import unnamed.UserManager
import unnamed.ToastHelper
import unnamed.PickerStyles
import unnamed.MimeTypes
import unnamed.PreviewSizeSelector
import unnamed.LocalMediaPathResolver
import unnamed.LoginTipDialog
import unnamed.PermissionHelper
import unnamed.ScreenUtils
import unnamed.AppLogger
import unnamed.PhotoPicker
import unnamed.Base64Utils
import unnamed.MattingApi
import unnamed.ResultDialog

class SexActivity : BaseActivity(),ResultDialog.OnSubmitListener {

    /**
     * Fetched again on every openCamera call, and also used by createPreviewSession to read the
     * characteristics of cameraId.
     */
    private var cameraManager: CameraManager? = null
    /**
     * Looper of the HandlerThread that openCamera creates; capture and repeating requests report
     * on it, and onDestroy quits it.
     */
    private var cameraHandler: Handler? = null
    private var mainHandler: Handler? = null
    /**
     * Camera2 id of the lens in use; initViews sets it to "1" and the transition button swaps it
     * between "0" and "1".
     */
    private var cameraId: String? = null
    private var imageReader: ImageReader? = null
    /**
     * Set only in onConfigured, and only while cameraDevice is still non-null; takePicture stops
     * and aborts its repeating request.
     */
    private var captureSession: CameraCaptureSession? = null
    /**
     * Null from the start of openCamera until onOpened stores the new device; onDisconnected also
     * clears it, and the session callbacks check it before use.
     */
    private var cameraDevice: CameraDevice? = null
    /**
     * Assigned in createPreviewSession; takePicture reuses it as its capture target, so a still
     * capture is only built after a session has been created.
     */
    private lateinit var previewSurface: Surface
    /**
     * Set once the TextureView's surface exists, so onResume does not open the camera before there
     * is anywhere to draw.
     */
    private var surfaceReady = false
    /**
     * The bitmap submitImage uploads; it comes either from the frozen TextureView frame or from a
     * decoded album file, whichever was set last.
     */
    private var capturedBitmap: Bitmap? = null

    companion object{
        /**
         * Maps display rotation to the JPEG_ORIENTATION degrees used in takePicture, e.g. a
         * display at ROTATION_90 gives 0 and one at ROTATION_0 gives 90.
         */
        private val orientations = SparseIntArray()
        init {
            orientations.append(Surface.ROTATION_0,90)
            orientations.append(Surface.ROTATION_90,0)
            orientations.append(Surface.ROTATION_180,270)
            orientations.append(Surface.ROTATION_270,180)
        }
    }

    /**
     * Its submit callback is this activity's submitImage, wired in initViews.
     */
    private lateinit var dialog:ResultDialog
    override fun getLayoutId(): Int = R.layout.activity_sex

    override fun initViews() {
        with(statusBarConfig) {
            setStatusBarColor(android.R.color.transparent)
            setDarkFont(true)
            init()
        }
        // Starting lens; openCamera passes it with !!, which holds because it is set here before
        // any surface or resume callback can run.
        cameraId = "1"
        dialog = ResultDialog(this)
        dialog.setCallback(this)
        dialog.setType("sex")
        findViewById<ImageView>(R.id.shutter).setOnClickListener {
            // Only logged-in users can capture; others get the login tip and the preview keeps
            // running.
            if(UserManager.isLogin()){
                takePicture()
                // Swaps the shutter for the "over" button, so the next tap confirms the frame that
                // is now on screen.
                hideViews(it)
                showViews(findViewById(R.id.over))
            }
            else{
                LoginTipDialog(this).show()
            }
        }
        findViewById<ImageView>(R.id.over).setOnClickListener{
            // Hides the album and switch buttons while the dialog is up and closes the camera, so
            // the preview stops on the current frame.
            hideViews(it,findViewById(R.id.album),findViewById(R.id.transition))
            cameraDevice?.close()
            captureSession?.close()
            // Unless a picked picture is shown, takes whatever the TextureView last rendered; this
            // bitmap is what submitImage uploads.
            if (findViewById<ImageView>(R.id.test).visibility != View.VISIBLE) {
                capturedBitmap = findViewById<TextureView>(R.id.textureView)?.bitmap
            }
            dialog.show()
        }
        findViewById<ImageView>(R.id.transition).setOnClickListener {
            if(UserManager.isLogin()){
                // Only toggles the lens while the live preview is visible; when an album image is
                // shown, the same lens is simply reopened, so with cameraId "1" a tap from preview
                // opens "0" but a tap from an album image opens "1" again.
                if (findViewById<TextureView>(R.id.textureView).visibility == View.VISIBLE) {
                    cameraId = if (cameraId == "0") "1" else "0"
                }
                AppLogger.d("-------------------$cameraId")
                cameraDevice?.close()
                captureSession?.close()
                hideViews(findViewById(R.id.over),findViewById(R.id.test))
                showViews(findViewById(R.id.shutter),findViewById<TextureView>(R.id.textureView))
                openCamera()
            }
            else{
                LoginTipDialog(this).show()
            }

        }
        findViewById<ImageView>(R.id.album).setOnClickListener {
            if(UserManager.isLogin()){
                cameraDevice?.close()
                captureSession?.close()
                // Stops onResume from reopening the camera when the picker returns;
                // onActivityResult decides whether to reopen it.
                resumeCamera = false
                PermissionHelper.requestPermissions(this, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                    PhotoPicker.create(this)
                        .openGallery(MimeTypes.ofImage())
                        .apply {
                            selectionStyle(PickerStyles.defaultStyle())
                            multipleSelect(false)
                            // Request code 1110 is the value onActivityResult checks to read the
                            // picked image.
                            forResult(1110)
                        }
                }) {}


            }
            else{
                LoginTipDialog(this).show()
            }
        }
        findViewById<TextureView>(R.id.textureView).surfaceTextureListener =
            object :TextureView.SurfaceTextureListener{
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    // Marks the surface as usable before the first openCamera, which sizes the
                    // ImageReader from the TextureView.
                    surfaceReady = true
                    openCamera()
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {

                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    // Returning true lets the TextureView release the SurfaceTexture.
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                }

            }


    }

    /**
     * Cleared by the album button and set back to true by every openCamera call.
     */
    private var resumeCamera = true


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1110) {
            val selectList = PhotoPicker.obtainMultipleResult(data)
            val picturePath = LocalMediaPathResolver.resolve(selectList)
            // No path means nothing was picked: the preview comes back unless an earlier album
            // image is still on screen.
            if(picturePath == ""){
                if(findViewById<ImageView>(R.id.test).visibility != View.VISIBLE){
                    openCamera()
                }
                return
            }
            // A picked album image replaces any captured frame as the bitmap sent by submitImage.
            capturedBitmap = BitmapFactory.decodeFile(picturePath)
            // Shows the picked image in place of the preview and offers the "over" button to
            // confirm it.
            hideViews(findViewById(R.id.textureView),findViewById(R.id.shutter))
            showViews(findViewById(R.id.over),findViewById(R.id.test))
            findViewById<ImageView>(R.id.test).setImageBitmap(capturedBitmap)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraDevice?.close()
        captureSession?.close()
        // Ends the camera HandlerThread; it is only recreated by a later openCamera.
        cameraHandler?.looper?.quitSafely()
    }

    override fun onPause() {
        // Releases the camera whenever the screen leaves the foreground, and onResume reopens it
        // if surfaceReady and resumeCamera allow.
        cameraDevice?.close()
        captureSession?.close()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if(surfaceReady && resumeCamera){
            openCamera()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun openCamera(){
        // Resets the buttons to the live-preview layout each time the camera is (re)opened.
        hideViews(findViewById(R.id.over), findViewById<ImageView>(R.id.test))
        showViews(findViewById(R.id.shutter),findViewById<ImageView>(R.id.album),findViewById(R.id.transition))
        resumeCamera = true
        // The closed device stays unusable until onOpened stores the new one.
        cameraDevice = null
        // Each call quits the previous HandlerThread and starts a new one for capture callbacks,
        // while device state callbacks run on the main looper.
        cameraHandler?.looper?.quitSafely()
        val handlerThread = HandlerThread("Camera2")
        handlerThread.start()
        cameraHandler = Handler(handlerThread.looper)
        mainHandler = Handler(mainLooper)
        // The reader is sized to the TextureView and holds at most one image. The previous one is
        // closed first.
        imageReader?.close()
        // Sized to the TextureView's current width and height, so it needs the view to be laid out
        // first; maxImages is 1.
        imageReader =
            ImageReader.newInstance(
                findViewById<TextureView>(R.id.textureView).width,
                findViewById<TextureView>(R.id.textureView).height,
                ImageFormat.YUV_420_888,
                1
            )
        imageReader?.setOnImageAvailableListener({ reader ->
            cameraDevice?.close()
            findViewById<TextureView>(R.id.textureView)?.visibility = View.GONE
            val image = reader.acquireNextImage()
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            findViewById<ImageView>(R.id.test).setImageBitmap(bitmap)
        }, mainHandler)

        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Without the CAMERA permission, nothing is opened and the view stays blank, with no
            // prompt or message.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                return
            // Device state callbacks run on the main looper, so onOpened and onDisconnected can
            // touch views and fields directly.
            cameraManager?.openCamera(cameraId!!, stateCallback, mainHandler)
        }
        catch (e: CameraAccessException){
            e.printStackTrace()
        }
    }

    private val stateCallback = object :CameraDevice.StateCallback(){
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            ToastHelper.show("开启预览")
            // The device is stored before the session is built, because createPreviewSession and
            // both onConfigured callbacks return early while cameraDevice is null.
            createPreviewSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            // Only reacts if this device is still the current one; afterwards the field is null
            // until a new openCamera.
            if(cameraDevice != null){
                ToastHelper.show("摄像onDisconnected")
                cameraDevice?.close()
                cameraDevice = null //这里需要关闭
            }

        }

        override fun onError(camera: CameraDevice, error: Int) {

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun takePicture(){
        // Without an open device there is nothing to capture, so the shutter tap only changes the
        // buttons.
        if(cameraDevice == null) return
        try {
            val requestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
            with(requestBuilder){
                // The still request targets the preview surface, so the captured frame lands in
                // the TextureView that the "over" button later reads.
                addTarget(previewSurface)
                set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.CONTROL_AE_MODE,CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
                val rotation = windowManager.defaultDisplay.rotation
                set(CaptureRequest.JPEG_ORIENTATION, orientations.get(rotation))

            }
            val request = requestBuilder.build()
            // Stopping the repeating preview and dropping pending requests before the single
            // capture leaves the captured frame as the last one drawn.
            captureSession?.stopRepeating()
            captureSession?.abortCaptures()
            captureSession?.capture(request, null, cameraHandler)
        }catch (e:CameraAccessException){
            e.printStackTrace()
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createPreviewSession(){
        try {
            val requestBuilder =
                cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            val surfaceTexture = findViewById<TextureView>(R.id.textureView).surfaceTexture
            // Missing characteristics or stream sizes end the method without a session, so the
            // preview stays dark.
            val characteristics = cameraId?.let { id -> cameraManager?.getCameraCharacteristics(id) }
            characteristics ?: return
            val sizes = characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]
                ?.getOutputSizes(SurfaceTexture::class.java)
                ?.toList() ?: return
            // The selector picks one of the supported SurfaceTexture sizes based on the screen's
            // width and height; when it returns null, the texture keeps its current buffer size.
            val bestSize = PreviewSizeSelector.select(true, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), sizes)
            if (bestSize != null) {
                surfaceTexture?.setDefaultBufferSize(bestSize.width, bestSize.height)
            }
            previewSurface = Surface(surfaceTexture)
            requestBuilder?.let {
                it.addTarget(previewSurface)
                // On API 28 and above the session is built from a SessionConfiguration holding
                // only the preview output, with callbacks on the main executor; on older versions
                // the ImageReader surface is added too, and callbacks run on cameraHandler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    cameraDevice ?: return
                    cameraDevice?.createCaptureSession(
                        SessionConfiguration(
                            SessionConfiguration.SESSION_REGULAR,
                            arrayListOf(OutputConfiguration(previewSurface)),
                            mainExecutor,
                            object : CameraCaptureSession.StateCallback() {
                                override fun onConfigured(session: CameraCaptureSession) {
                                    // A device closed or replaced while the session was being
                                    // configured leaves cameraDevice null, and the session is then
                                    // ignored.
                                    if (cameraDevice == null) return
                                    captureSession = session
                                    try {
                                        it.set(
                                            CaptureRequest.CONTROL_AF_MODE,
                                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                                        )
                                        it.set(
                                            CaptureRequest.CONTROL_AE_MODE,
                                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                                        )
                                        // Starts the continuous preview; its results come back on
                                        // cameraHandler.
                                        session.setRepeatingRequest(it.build(), null, cameraHandler)
                                    } catch (e: CameraAccessException) {

                                    }
                                }

                                override fun onConfigureFailed(session: CameraCaptureSession) {}
                            }
                        )
                    )
                } else {
                    cameraDevice?.createCaptureSession(
                        listOfNotNull(previewSurface, imageReader?.surface),
                        object : CameraCaptureSession.StateCallback() {
                            override fun onConfigured(session: CameraCaptureSession) {
                                // Same guard as the API 28 branch: skip the session if the device
                                // went away during configuration.
                                if (cameraDevice == null) return
                                captureSession = session
                                try {
                                    it.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                                    it.set(CaptureRequest.CONTROL_AE_MODE,
                                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
                                    session.setRepeatingRequest(it.build(), null, cameraHandler)
                                } catch (e: CameraAccessException) {

                                }

                            }

                            override fun onConfigureFailed(session: CameraCaptureSession) {}
                        },
                        cameraHandler
                    )
                }

            }

        }catch (e:CameraAccessException){
            return
        }

    }

    /**
     * 去结尾界面
     * **/
    override fun submitImage(styleId: Int) {
        // Shows the loading dialog before the network work, which runs on a plain background
        // thread.
        loadingDialog.show()
        Thread{
            var url = ""
            try {
                // styleId is widened to Long, and the bitmap is sent as Base64 text.
                val result = MattingApi.request(styleId.toLong(),Base64Utils.bitmapToBase64(capturedBitmap))
                AppLogger.d("---------------url = $result")
                // Any failure in the request, the JSON parsing or a missing "ResultUrl" is caught
                // and leaves url empty.
                url = JSONObject(result).getString("ResultUrl")
            }catch (e:Exception){
                e.printStackTrace()
            }
            runOnUiThread {
                loadingDialog.dismiss()
                // An empty url shows an error toast and keeps this screen open, so the user can
                // try again.
                if(url.isEmpty()){
                    ToastHelper.show("转换出错")
                    return@runOnUiThread
                }
                startActivity(Intent(this, EffectEndActivity::class.java).apply {
                    putExtra("titleKey","性别转换")
                    putExtra("imgUrlKey",url)
                })
                // Finishes this screen after handing the title and result URL to
                // EffectEndActivity, so Back does not return to the camera.
                finish()
            }

        }.start()

    }
}
