/*
 * Runs a Camera2 preview on a TextureView, lets the signed-in user freeze a frame or pick a
 * gallery image, then sends that bitmap with a chosen style to MattingApi and opens
 * EffectEndActivity with the returned URL. Control flows from the surface listener to openCamera,
 * then deviceCallback.onOpened, then createSession, which starts a repeating preview request. The
 * "over" button opens ResultDialog, whose submit callback runs submitImage on a worker thread.
 * cameraDevice, captureSession, capturedBitmap, surfaceReady and cameraEnabled are shared by the
 * click handlers, lifecycle methods and camera callbacks, and decide which of them reopens the
 * camera.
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

import unnamed.AppLogger
import unnamed.Base64Utils
import unnamed.LocalMediaPathResolver
import unnamed.LoginTipDialog
import unnamed.MattingApi
import unnamed.MimeTypes
import unnamed.PermissionHelper
import unnamed.PhotoPicker
import unnamed.PickerStyles
import unnamed.PreviewSizeSelector
import unnamed.ResultDialog
import unnamed.ScreenUtils
import unnamed.ToastHelper
import unnamed.UserManager

/**
 * Implements ResultDialog.OnSubmitListener so the dialog can hand the chosen style id back to
 * submitImage.
 */
class OldActivity : BaseActivity(), ResultDialog.OnSubmitListener {
    private var cameraManager: CameraManager? = null
    private var backgroundHandler: Handler? = null
    private var mainHandler: Handler? = null
    /**
     * Toggled between "0" and "1" by the transition button and passed to CameraManager.openCamera
     * and getCameraCharacteristics.
     */
    private var cameraId: String? = null
    private var imageReader: ImageReader? = null
    private var captureSession: CameraCaptureSession? = null
    private var cameraDevice: CameraDevice? = null
    /**
     * Assigned only in createSession. takePicture adds it as its capture target, so a picture can
     * be requested only after a session has been built.
     */
    private lateinit var previewSurface: Surface
    /**
     * Becomes true once the TextureView surface exists. onResume reopens the camera only after
     * that.
     */
    private var surfaceReady = false
    /**
     * The image that submitImage encodes. It is set from a TextureView snapshot in the "over"
     * handler or decoded from the gallery path in onActivityResult.
     */
    private var capturedBitmap: Bitmap? = null
    private lateinit var resultDialog: ResultDialog
    /**
     * Read from the "typeKey" extra, passed to ResultDialog, and later used to pick the result
     * screen title.
     */
    private var type: String = "old"
    /**
     * Turned off while the gallery picker is open, so onResume does not reopen the camera;
     * openCamera turns it back on.
     */
    private var cameraEnabled = true

    override fun getLayoutId(): Int {
        return R.layout.activity_old
    }

    override fun initViews() {
        statusBarConfig.setStatusBarColor(android.R.color.transparent).setDarkFont(true).init()
        // A missing extra falls back to "old", which gives the same title choice as an explicit
        // "old".
        type = intent.getStringExtra("typeKey") ?: "old"
        // Starts on "1". The first openCamera call from the surface listener uses this id.
        cameraId = "1"
        resultDialog = ResultDialog(this)
        resultDialog.setCallback(this)
        resultDialog.setType(type)

        // When the user is logged in, the shutter asks for a still capture and swaps itself for
        // the "over" button. Otherwise only the login prompt is shown.
        findViewById<ImageView>(R.id.shutter).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (UserManager.isLogin()){
                    takePicture()
                    hideViews(v!!)
                    showViews(findViewById<ImageView>(R.id.over))
                }else{
                    LoginTipDialog(this@OldActivity).show()
                }

            }
        })
        findViewById<ImageView>(R.id.over).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (UserManager.isLogin()){
                    cameraDevice?.close()
                    captureSession?.close()
                    // The "test" ImageView is hidden unless a gallery or reader image is
                    // displayed. In that case the submitted bitmap is the TextureView's current
                    // frame; otherwise the earlier capturedBitmap is kept.
                    if(findViewById<ImageView>(R.id.test).visibility != View.VISIBLE){
                        capturedBitmap = findViewById<TextureView?>(R.id.textureView)?.bitmap
                    }
                    resultDialog.show()
                }else{
                    LoginTipDialog(this@OldActivity).show()
                }

            }
        })
        findViewById<ImageView>(R.id.transition).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (UserManager.isLogin()){
                    // The id flips only while the live preview is visible. For example, with a
                    // gallery image showing, the button reopens the same camera, and with the
                    // preview showing, "1" becomes "0".
                    if(findViewById<TextureView>(R.id.textureView).visibility == View.VISIBLE){
                        cameraId = if(cameraId == "0"){
                            "1"
                        }else{
                            "0"
                        }
                    }
                    AppLogger.d("-------------------"+cameraId)
                    cameraDevice?.close()
                    captureSession?.close()
                    // Resets the UI to camera mode before reopening. openCamera repeats this view
                    // switch itself.
                    hideViews(findViewById<ImageView>(R.id.over),findViewById<ImageView>(R.id.test))
                    showViews(findViewById<ImageView>(R.id.shutter),findViewById<TextureView>(R.id.textureView))
                    openCamera()
                }else{
                    LoginTipDialog(this@OldActivity).show()
                }

            }
        })
        findViewById<ImageView>(R.id.album).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (UserManager.isLogin()){
                    cameraDevice?.close()
                    captureSession?.close()
                    // Stops onResume from reopening the camera when the picker returns.
                    // onActivityResult then decides whether to reopen it.
                    cameraEnabled = false
                    //图库
                    PermissionHelper.requestPermissions(this@OldActivity, "获取手机本地图片需要存储权限", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), true, {
                        // Runs only after the storage permission is granted. It opens a
                        // single-image picker whose result returns under request code 1110.
                        PhotoPicker.create(this@OldActivity)
                            .openGallery(MimeTypes.ofImage())
                            .selectionStyle(PickerStyles.defaultStyle()) // 样式
                            .showCamera(true) // 显示拍照
                            .maxSelectNum(1) // 最大选择数量
                            .forResult(1110)
                    }) {}
                }else{
                    LoginTipDialog(this@OldActivity).show()
                }

            }
        })

        // Opening the camera waits for this callback, because createSession needs the
        // TextureView's SurfaceTexture.
        findViewById<TextureView>(R.id.textureView).surfaceTextureListener =
            object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    surfaceReady = true
                    openCamera()
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                }

                // Returning true lets TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            }

    }

    /**
     * Called by ResultDialog. The request and JSON parsing run on a new plain thread, and the
     * outcome is posted back with runOnUiThread because the dialog, toast and navigation all touch
     * the UI.
     */
    override fun submitImage(styleId: Int) {
        loadingDialog.show()

        Thread(object :Runnable{
            override fun run() {
                // Stays empty on any failure, including a response with no "ResultUrl". An empty
                // value dismisses the loading dialog, reports the error and keeps this screen.
                var resultUrl = ""
                try{
                    val imgBase64 = Base64Utils.bitmapToBase64(capturedBitmap)
                    val result = MattingApi.request(styleId.toLong(),imgBase64)
                    AppLogger.d("---------------url = " + result)
                    resultUrl = JSONObject(result).getString("ResultUrl")
                }catch (e: Exception){
                    e.printStackTrace()
                }
                this@OldActivity.runOnUiThread(object :Runnable{
                    override fun run() {

                        loadingDialog.dismiss()
                        if (resultUrl.isEmpty()){
                            ToastHelper.show("转换出错")
                        }else{
                            // Only the exact value "old" selects the first title. Any other type,
                            // for example "young", gets the second title.
                            val effectName = if (type == "old") {
                                "变老相机"
                            } else {
                                "童颜相机"
                            }
                            startActivity(Intent(this@OldActivity, EffectEndActivity::class.java).apply {
                                putExtra("titleKey", effectName)
                                putExtra("imgUrlKey",resultUrl)
                            })
                            // Finishing after starting the result screen keeps this screen out of
                            // the back stack.
                            finish()
                        }
                    }
                })
            }
        }).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1110 is the request code passed to forResult in the album handler.
        if(requestCode == 1110){
            val selectList = PhotoPicker.obtainMultipleResult(data)
            val path = LocalMediaPathResolver.resolve(selectList)
            // An empty path means nothing was resolved, for example after a cancel. Because
            // cameraEnabled is false, the camera is reopened here unless an image is already shown
            // in "test".
            if(path == ""){
                if(findViewById<ImageView>(R.id.test).visibility != View.VISIBLE){
                    openCamera()
                }
                return
            }
            // Decodes the file at full size. The resulting bitmap is both submitted later and
            // displayed.
            capturedBitmap = BitmapFactory.decodeFile(path)
            hideViews(findViewById<TextureView>(R.id.textureView),findViewById<ImageView>(R.id.shutter))
            showViews(findViewById<ImageView>(R.id.over),findViewById<ImageView>(R.id.test))
            findViewById<ImageView>(R.id.test).setImageBitmap(capturedBitmap)
        }
    }

    /**
     * Closes the camera and quits the worker looper created in openCamera, letting queued messages
     * finish first.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraDevice?.close()
        captureSession?.close()
        backgroundHandler?.looper?.quitSafely()
    }

    override fun onPause() {
        // The device is closed before super.onPause. onResume rebuilds everything through
        // openCamera when surfaceReady and cameraEnabled are both true.
        cameraDevice?.close()
        captureSession?.close()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (surfaceReady && cameraEnabled) {
            openCamera()
        }
    }

    /**
     * Rebuilds the whole camera pipeline on every call: it switches the views to camera mode,
     * creates a fresh worker thread and ImageReader, and opens cameraId asynchronously. The
     * session is created later, in deviceCallback.onOpened.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun openCamera() {
        showViews(findViewById<ImageView>(R.id.album),findViewById<ImageView>(R.id.shutter),findViewById<ImageView>(R.id.transition))
        hideViews(findViewById<ImageView>(R.id.over),findViewById<ImageView>(R.id.test))
        cameraEnabled = true
        // The closed device stays unusable until onOpened stores the new one.
        cameraDevice = null
        // 初始化后台线程. The previous one is quit first.
        backgroundHandler?.looper?.quitSafely()
        val backgroundThread = HandlerThread("Camera2").apply { start() }
        backgroundHandler = Handler(backgroundThread.looper)
        // Camera open callbacks and the reader listener are delivered on the main looper. Capture
        // and repeating requests use backgroundHandler.
        mainHandler = Handler(mainLooper)
        // The reader matches the TextureView's current pixel size and holds at most one JPEG
        // image. The previous reader is closed first.
        imageReader?.close()
        imageReader = ImageReader.newInstance(
            findViewById<TextureView>(R.id.textureView).width, findViewById<TextureView>(R.id.textureView).height, ImageFormat.JPEG, 1
        ).apply {
            // Runs on the main thread. It closes the device, hides the live view and shows the
            // decoded JPEG from the single plane in "test", but it does not change capturedBitmap.
            setOnImageAvailableListener({ reader ->
                cameraDevice?.close()
                findViewById<TextureView?>(R.id.textureView)?.visibility = View.GONE
                val image = reader.acquireNextImage()
                val buffer = image.planes[0].buffer
                val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                findViewById<ImageView>(R.id.test).setImageBitmap(bitmap)
            }, mainHandler)
        }
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Without the CAMERA permission, the method returns quietly after the view and reader
            // setup, so no device is opened.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // cameraId is non-null here because initViews sets it before the surface can become
            // available.
            cameraManager?.openCamera(cameraId!!, deviceCallback, mainHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a still-capture request aimed at previewSurface, with continuous-picture autofocus,
     * auto-flash exposure and a JPEG orientation taken from the display rotation. It returns at
     * once when no device is open.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun takePicture() {
        if(cameraDevice == null) {
            return
        }
        try {
            val requestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(previewSurface) // 添加预览输出
                // 设置自动对焦
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                // 自动曝光
                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
                // orientation
                val rotation = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // API levels below R read the rotation from the default display. Newer levels
                    // use the activity's display and fall back to 0, which maps to 90 degrees.
                    windowManager.defaultDisplay.rotation
                } else {
                    (display?.rotation) ?: 0
                }
                set(CaptureRequest.JPEG_ORIENTATION, orientationMap.get(rotation))
            }
            val request = requestBuilder.build()
            // The repeating preview is stopped and in-flight requests are aborted before the
            // one-shot capture, so the still request is not queued behind preview frames.
            captureSession?.stopRepeating() // 停止预览重复请求
            captureSession?.abortCaptures() // 中断预览请求
            captureSession?.capture(request, null, backgroundHandler) // 执行单次捕获请求

        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Called from onOpened. It sizes the preview buffer, wraps the SurfaceTexture in
     * previewSurface, and configures a session with both the preview and reader surfaces. Once
     * configured, the session starts a repeating preview request.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createSession() {
        try {
            val builder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            val texture = findViewById<TextureView>(R.id.textureView).surfaceTexture
            // 获取支持的预览尺寸
            val id = cameraId ?: return
            val manager = cameraManager ?: return
            val characteristics = manager.getCameraCharacteristics(id) ?: return
            val configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: return
            val sizes = configMap.getOutputSizes(SurfaceTexture::class.java)?.toList() ?: return
            // Picks a preview size from the sizes the camera supports for SurfaceTexture, using
            // the screen's width and height. A null result leaves the buffer at its current size.
            val previewSize = PreviewSizeSelector.select(true, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), sizes)
            previewSize?.let {
                texture?.setDefaultBufferSize(it.width, it.height) // 设置缓冲区尺寸

            }
            previewSurface = Surface(texture)
            // 设置预览输出
            builder?.addTarget(previewSurface)
            // API 28 and above build a SessionConfiguration whose callbacks run on mainExecutor.
            // Older levels use the list-based overload with backgroundHandler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9+使用新API
                val camera = cameraDevice ?: return
                val outputs = arrayListOf(
                    OutputConfiguration(previewSurface),
                    OutputConfiguration(imageReader?.surface!!)
                )
                val config = SessionConfiguration(
                    SessionConfiguration.SESSION_REGULAR,
                    outputs,
                    mainExecutor,
                    object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(session: CameraCaptureSession) {
                            // If openCamera or onDisconnected has cleared cameraDevice since the
                            // request, the session is not stored and no preview starts.
                            if (cameraDevice == null) return
                            captureSession = session
                            try {
                                // 设置自动对焦和自动曝光
                                builder?.apply {
                                    set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                                    set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
                                    // The repeating request keeps preview frames flowing to
                                    // previewSurface until takePicture stops it or the device is
                                    // closed.
                                    captureSession?.setRepeatingRequest(build(), null, backgroundHandler)
                                }
                            } catch (e: CameraAccessException) {
                            }
                        }
                        override fun onConfigureFailed(session: CameraCaptureSession) {
                        }
                    }
                )
                camera.createCaptureSession(config)
            } else {
                // 传统模式
                val camera = cameraDevice ?: return
                // listOfNotNull drops the reader surface if the reader is null, so the session may
                // contain only the preview output.
                val surfaces = listOfNotNull(previewSurface, imageReader?.surface)
                // 创建拍照会话
                val sessionCallback = object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        // 会话配置完成回调
                        if (cameraDevice == null) return
                        captureSession = session
                        try {
                            // 设置自动对焦和自动曝光
                            builder?.apply {
                                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
                                captureSession?.setRepeatingRequest(build(), null, backgroundHandler)
                            }
                        } catch (e: CameraAccessException) {
                        }
                    }

                    override fun onConfigureFailed(session: CameraCaptureSession) {
                    }
                }
                camera.createCaptureSession(surfaces, sessionCallback, backgroundHandler)
            }

        } catch (e: CameraAccessException) {
        }
    }

    /**
     * onDisconnected and openCamera set cameraDevice to null. The other close() calls leave the
     * reference set.
     */
    private val deviceCallback = object : CameraDevice.StateCallback() {
        // Only the first disconnect while a device is held shows the toast and clears the
        // reference; the null check makes later calls do nothing.
        override fun onDisconnected(camera: CameraDevice) {
            //关闭
            if(cameraDevice!=null){
                ToastHelper.show("摄像onDisconnected")
                cameraDevice?.close()
                cameraDevice = null
            }
        }

        // Stores the device before createSession, because that method reads cameraDevice to build
        // both its request and its session.
        override fun onOpened(camera: CameraDevice) {
            this@OldActivity.cameraDevice = camera
            ToastHelper.show("开启预览")
            createSession()

        }

        override fun onError(camera: CameraDevice, error: Int) {
        }
    }

    companion object {
        /**
         * Maps Surface rotation constants to JPEG_ORIENTATION degrees for takePicture. For
         * example, ROTATION_90 gives 0 and ROTATION_270 gives 180.
         */
        val orientationMap = SparseIntArray().apply {
            append(Surface.ROTATION_0, 90) // 竖屏
            append(Surface.ROTATION_90, 0)
            append(Surface.ROTATION_180, 270)
            append(Surface.ROTATION_270, 180)
        }

    }
}
