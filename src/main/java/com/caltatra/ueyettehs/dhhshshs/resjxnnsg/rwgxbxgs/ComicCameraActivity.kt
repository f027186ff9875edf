/*
 * Runs a CameraX photo screen. On start it lists gallery images and shows one as a thumbnail. Once
 * the preview view is laid out, it binds preview, capture and analysis use cases to the selected
 * lens. The flash and lens buttons change fields that startCamera reads when it rebuilds the use
 * cases. The shutter button first requests storage permission, then takePicture writes a file into
 * photoDir; its callback swaps the views on the UI thread and passes the file to
 * saveMirroredImage, which may flip and rewrite it, may register it with the media store, sets the
 * result and finishes the screen.
 */
package com.caltatra.ueyettehs.dhhshshs.resjxnnsg.rwgxbxgs

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.location.service.locate.ClickHelper
import app.location.service.locate.DefinitionFactory
import app.permission.service.locate.PermissionHelper
import toolkit.util.android.helper.ImageRotateUtils
import toolkit.util.android.helper.PathUtils
import toolkit.util.android.helper.RoundedCornersTransform
import com.bumptech.glide.Glide
import com.app.photo.ui.base.BaseActivity
import com.zj.camera.haiyu.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.properties.Delegates

class ComicCameraActivity : BaseActivity() {
    private var preview: Preview? = null // Preview
    private var imageCapture: ImageCapture? = null //拍照用例
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Every assignment after construction, including the one in initData, swaps the iv_light icon.
     * The delegate does not touch imageCapture, so the click handler pushes the new value there
     * itself, and startCamera reads it when it builds a new ImageCapture.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { property, oldValue, newValue ->
        val ivLight = findViewById<ImageView>(R.id.iv_light)
        ivLight.setImageResource(if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.icon_xingzhaofagn_camera2 else R.mipmap.icon_xingzhaofagn_camera1)
    }
    /**
     * Read from the "isTake" extra in initData. When true, saveMirroredImage also registers the
     * photo with the media store and requests a media scan.
     */
    private var isTake = false
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set in onImageSaved to the Uri CameraX reports, or to a file Uri of the target file when
     * CameraX reports none.
     */
    var savedUri: Uri? = null
    /**
     * Toggled by switchCamera. takePicture and saveMirroredImage also read it to decide mirroring,
     * so it has to match the lens that was bound when the photo was taken.
     */
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA // 初始化相机选择为前置
    override fun getLayoutId(): Int {
        return R.layout.camera_activity_main
    }

    /**
     * Stays -1 until the runnable posted in initData stores the preview's display id. Until then
     * onDisplayChanged matches no display and ignores every change.
     */
    private var displayId: Int = -1

    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    } // 初始化显示管理器

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            // Do nothing
        }

        override fun onDisplayRemoved(displayId: Int) {
            // Do nothing
        }

        // Acts only on the preview's display. It updates the current imageCapture's target
        // rotation so saved photos follow the device orientation without rebinding; preview and
        // analysis keep the rotation set when they were bound.
        override fun onDisplayChanged(displayId: Int) {
            val previewView = findViewById<PreviewView>(R.id.previewView)
            previewView?.also {
                if (displayId == this@ComicCameraActivity.displayId) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${it.display.rotation}")
                    imageCapture?.targetRotation = it.display.rotation
                }
            }
        }
    }
    /**
     * Filled by queryGalleryImages in the reverse of the cursor's order; initData loads entry 0
     * into the gallery thumbnail.
     */
    private val imagePaths: MutableList<String> = ArrayList()

    /**
     * Lazy, so the path is built on the first capture; takePicture creates the directory if it is
     * missing.
     */
    private val photoDir by lazy {
        PathUtils.getDirectory().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
    }

    override fun initData(savedInstanceState: Bundle?) {

        EventBus.getDefault().register(this)

        // Without read permission the query is skipped, imagePaths stays empty, and the thumbnail
        // check further down loads nothing.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            queryGalleryImages(this)
        }

        isTake = intent.getBooleanExtra("isTake", false)
        intent.getIntExtra("type", 1)
        // Counts screen openings up to a cap. For example, a stored 9 becomes 10, and a stored 10
        // stays 10.
        val dialogCount = DefinitionFactory.getInstance().get("comera_dialog_count", 0)
        if (dialogCount < 10) {
            DefinitionFactory.getInstance().put("comera_dialog_count", dialogCount + 1)
        }
        // Must exist before startCamera runs, because both the analyzer and the capture callback
        // run on it; onDestroy shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor() // 初始化相机执行器
        displayManager.registerDisplayListener(displayListener, null) // 注册显示监听器
        flashMode = ImageCapture.FLASH_MODE_OFF // 设置初始闪光灯模式
        // Posted because the PreviewView has no display until it is attached. The runnable reads
        // the display id the listener compares against, then binds the camera.
        findViewById<PreviewView>(R.id.previewView).post {
            val previewView = findViewById<PreviewView>(R.id.previewView)
            previewView.display.displayId
            displayId = previewView.display.displayId
            startCamera()
        } // 启动相机
        if (imagePaths.size > 0) {
            val imagePath = imagePaths[0] //获取图片路径
            val transformation = RoundedCornersTransform(this, dpToPx(this, 10))
            transformation.setCorners(false, false, false, false)
            Glide.with(this@ComicCameraActivity).load(imagePath).transform(transformation)
                .into(findViewById<ImageView>(R.id.iv_gallery))
        }
        // 设置闪光灯按钮点击事件
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            // Alternates only between OFF and ON; auto flash is never chosen.
            flashMode =
                if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
            // Apply the flash mode to the imageCapture
            imageCapture?.flashMode = flashMode
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() } // 设置关闭按钮点击事件
        //前后摄像头切换
        ClickHelper.setOnClick(
            findViewById<ImageView>(R.id.tv_switch_camera),
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    switchCamera()
                }
            })
        // 设置拍照按钮点击事件
        ClickHelper.setOnClick(
            findViewById<ImageView>(R.id.iv_take_picture),
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    requestStoragePermission()
                }
            })
    }

    override fun initListeners() {

    }

    override fun onDestroy() {
        super.onDestroy() // 调用父类的 onDestroy 方法
        cameraExecutor.shutdown() // 关闭相机执行器
        displayManager.unregisterDisplayListener(displayListener) // 注销显示监听器
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every String posted on the default EventBus, delivered on the main thread. Only the
     * exact string "111" closes the screen, and the isFinishing check keeps finish from being
     * called twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if (fromMsg == "111") {
            if (!this@ComicCameraActivity.isFinishing) {
                finish()
            }
        }
    }

    /**
     * 切换摄像头的函数，用于在相机界面切换前后摄像头。
     * 如果当前已经是前置摄像头，则切换为后置摄像头。
     * 如果当前已经是后置摄像头，则切换为前置摄像头。
     */
    fun switchCamera() {
        // 判断当前摄像头是否为后置摄像头
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            // 切换为前置摄像头
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            // 切换为后置摄像头
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // 启动新的摄像头设置
        startCamera()
    }

    /**
     * The capture runs only from the callback passed to PermissionHelper, so no picture is taken
     * until that callback fires.
     */
    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        PermissionHelper.requestPermissions(
            this, true, PermissionHelper.storagePermissions(), 2
        ) { // 执行拍照操作
            takePicture()
        }
    }

    // 自定义函数，将DP值转换为像素值
    fun dpToPx(context: Context, dp: Int): Float {
        val density = context.resources.displayMetrics.density
        return dp * density + 0.5f // +0.5f 用于四舍五入
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        // The listener runs on the main executor. Each call builds new Preview, ImageCapture and
        // ImageAnalysis objects with the current flashMode, cameraSelector and display rotation.
        // If getting the provider fails, it shows a toast and binds nothing; if binding fails, it
        // only logs.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            val metrics = DisplayMetrics().also {
                findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it)
            }

            val screenAspectRatio =
                calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)
            // The rotation is taken once, at bind time. Later changes reach only imageCapture,
            // through displayListener.
            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation

            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // 设置预览用例

            preview = Preview.Builder().setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920)).build()

            // 设置图片捕获用例
            imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode).setTargetRotation(rotation).setTargetResolution(Size(1080, 1920)).build()

            val imageAnalysis =
                ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920)).setTargetRotation(rotation).build()

            // Each frame is closed at once. CameraX delivers no further frames to an analyzer
            // until the current one is closed.
            imageAnalysis.setAnalyzer(cameraExecutor) { image ->
                image.imageInfo.rotationDegrees
                image.close()
            }
            // Releases the use cases bound by a previous call, so after a lens switch only the
            // newly built set is bound to the activity's lifecycle.
            cameraProvider.unbindAll()
            try {
                cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, imageAnalysis
                )

                // The surface provider is attached after binding, so frames go to the PreviewView
                // only once the use cases are bound.
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * 根据屏幕的宽度和高度计算合适的长宽比
     * 这个方法通过比较屏幕的宽高比与两种预定义的长宽比来决定使用哪一种
     *
     * @param screenWidth 屏幕宽度
     * @param screenHeight 屏幕高度
     * @return 返回适合的长宽比常量，4:3 或 16:9
     */
    fun calculateAspectRatio(screenWidth: Int, screenHeight: Int): Int {
        // 确定屏幕的长边和短边
        val larger = maxOf(screenWidth, screenHeight)
        // The long-to-short ratio makes orientation irrelevant. For example, 1080x2340 gives about
        // 2.17, which is 0.83 from 4:3 and 0.39 from 16:9, so 16:9 is chosen; 1536x2048 gives
        // exactly 4:3. A tie goes to 4:3. A zero side gives an infinite ratio, which yields 16:9.
        val smaller = minOf(screenWidth, screenHeight)

        // 计算屏幕的实际宽高比
        val previewRatio = larger.toDouble() / smaller

        // 定义标准的长宽比
        val commonRatios = doubleArrayOf(4.0 / 3.0, 16.0 / 9.0)

        // 计算实际宽高比与标准宽高比的差距
        val differences =
            commonRatios.map { abs(previewRatio - it) }.toDoubleArray()

        // 比较差距，返回更合适的长宽比常量
        return if (differences[0] <= differences[1]) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
    }

    /**
     * 根据机型与摄像头对拍摄的图片进行水平镜像处理并覆盖保存，随后返回图片路径并关闭页面。
     * @param imageUri 待处理的图片的Uri。
     */
    private fun saveMirroredImage(imageUri: Uri?) {
        // The resolved path is used both to rewrite the file and as the result extra. The first
        // two manufacturer checks leave the photo untouched on API 29 and above. The third flips
        // only back-lens photos there. All other devices flip only front-lens photos.
        val imagePath = PathUtils.getRealPathFromUri(this@ComicCameraActivity, imageUri)
        // OPPO、VIVO 在 Android 10 及以上不做镜像处理
        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val bmp = BitmapFactory.decodeFile(imagePath)
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                // BitmapFactory ignores EXIF orientation, and a PNG written by compress carries no
                // EXIF. The stored rotation is therefore baked in before flipping, so the mirror
                // runs along the image's displayed horizontal axis.
                val exifDegree = ImageRotateUtils.getRotation(imagePath)
                var outputBmp = if (exifDegree != 0) {
                    ImageRotateUtils.rotate(
                        bmp, exifDegree
                    )
                } else {
                    bmp
                }
                val matrix = Matrix()
                // A scale of -1 on x mirrors left to right. createBitmap applies the matrix with
                // filtering and returns a new bitmap.
                matrix.postScale(-1f, 1f)
                outputBmp = Bitmap.createBitmap(
                    outputBmp, 0, 0, outputBmp.width, outputBmp.height, matrix, true
                )
                if (!File(imagePath).exists()) {
                    File(imagePath).mkdirs()
                }
                val fileOut = File(imagePath)
                try {
                    val fos = FileOutputStream(fileOut)
                    // Overwrites the captured file in place. For PNG, the quality value 90 has no
                    // effect because the format is lossless.
                    if (outputBmp.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                        fos.flush()
                        fos.close()
                    }
                } catch (ignored: Exception) {
                }
            }
        } else if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
            // 使用BitmapFactory.decodeFile方法将文件解码为Bitmap对象，准备进行图片处理。
            // 创建一个Matrix对象以应用图片的缩放、旋转等变换。
            // 使用Matrix对象的postScale方法水平翻转图片。
            // 使用`createBitmap`函数创建镜像翻转后的图片。
            // 确保保存图片的路径存在，如果不存在则创建。
            // 将镜像翻转后的图片覆盖保存到原文件。
            val bmp = BitmapFactory.decodeFile(imagePath)

            val matrix = Matrix()
            matrix.postScale(-1f, 1f)

            // Unlike the back-lens branch above, this one applies no EXIF rotation before
            // mirroring.
            val outputBmp = Bitmap.createBitmap(
                bmp, 0, 0, bmp.width, bmp.height, matrix, true
            )

            if (!File(imagePath).exists()) {
                File(imagePath).mkdirs()
            }

            val fileOut = File(imagePath)
            try {
                val fos = FileOutputStream(fileOut)
                if (outputBmp.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                    fos.flush()
                    fos.close()
                }
            } catch (ignored: Exception) {
            }
        }

        // With isTake, the same API 29+ manufacturer checks skip the manual media-store insert;
        // every other device inserts a row with the path and a PNG MIME type. The scan broadcast
        // is sent in every isTake case.
        if (isTake) {
            // OPPO、XIAOMI 在 Android 10 及以上不手动写入媒体库
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            } else {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, imagePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                try {
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } catch (ignored: Exception) {
                }
            }

            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath")
                )
            )
            // The "imageUri" extra holds the String from PathUtils.getRealPathFromUri, not the Uri
            // that was passed in.
            setResult(RESULT_OK, Intent().putExtra("imageUri", imagePath))
        } else {
            setResult(RESULT_OK, Intent().putExtra("imageUri", imagePath))
        }
        // Runs on every path, after the result is set, so the caller always receives RESULT_OK
        // once a photo is saved.
        finish()
    }

    /**
     * Clears imagePaths first, so it is left empty whenever the method returns null, which happens
     * for a null or empty cursor. The query passes no sort order, so the order is whatever the
     * provider returns.
     */
    fun queryGalleryImages(context: Context): List<String>? {
        val matchedPaths: MutableList<String> = ArrayList<String>()
        imagePaths.clear()
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null
        )

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // 获取图片路径
                val imagePath: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // Takes the text after the last dot. A path with no dot yields the whole path,
                // which fails the extension check. For example, "/p/a.JPG" gives "JPG", lowercased
                // to "jpg", which matches.
                val postfix = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
                val extension = postfix.lowercase()
                if (extension == "jpg" || extension == "png" || extension == "jpeg" || extension == "bmp") {
                    // Rows whose file no longer exists on disk are dropped even if the extension
                    // matches.
                    if (File(imagePath).exists()) matchedPaths.add(imagePath)
                }
            }
            for (matchedPath in matchedPaths.reversed()) {
                imagePaths.add(matchedPath)
            }
        } else {
            cursor?.close()
            return null
        }

        cursor.close()
        // Returns the imagePaths field itself, not a copy, so a caller sees later changes made by
        // another query.
        return imagePaths
    }

    /**
     * Takes nothing if no camera has been bound yet, for example before the posted startCamera has
     * run or after it failed.
     */
    private fun takePicture() {
        // 获取ImageCapture实例，如果不存在，不拍照
        val imageCapture =
            imageCapture ?: return

        // 根据摄像头和镜像设置决定是否水平翻转
        val metadata = ImageCapture.Metadata()
        // The capture is flipped when the "camera_mirror" flag reads false. The fallback passed is
        // true for the back lens and false for the front lens, so by default only front-lens
        // captures are reversed.
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !DefinitionFactory.getInstance().getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !DefinitionFactory.getInstance().getBoolean("camera_mirror", false)
        }

        // 创建文件夹
        if (!File(photoDir).exists()) {
            File(photoDir).mkdirs()
        }

        // A millisecond timestamp names the file; two captures in the same millisecond would share
        // one name.
        val file = File(photoDir, "${System.currentTimeMillis()}.png")

        // 创建输出选项和保存回调
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()

        // 执行照片捕获操作，并设置保存回调
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // Only logs. The views are not switched, the result is not set, and the screen
                // stays open for another try.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                // CameraX calls this on cameraExecutor, so all view changes and the follow-up file
                // work go through runOnUiThread.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    this@ComicCameraActivity.savedUri =
                        outputFileResults.savedUri ?: Uri.fromFile(file)
                    runOnUiThread {
                        findViewById<PreviewView>(R.id.previewView).visibility =
                            View.GONE // 隐藏预览画面
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility =
                            View.GONE // 隐藏拍摄界面
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility =
                            View.VISIBLE // 显示拍摄的照片
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility =
                            View.GONE // 隐藏设置栏
                        Glide.with(this@ComicCameraActivity).load(this@ComicCameraActivity.savedUri)
                            .into(findViewById<ImageView>(R.id.iv_take_image_show))
                        // Called after the views are switched and the Glide load has been started.
                        // It may rewrite the file, then finishes the activity.
                        saveMirroredImage(savedUri)
                    }
                }
            })
    }
}
