/*
 * Runs a CameraX capture screen: once the preview view is laid out, it binds preview, capture and
 * analysis use cases to the chosen lens, takes a photo into an app folder on demand, shows it for
 * confirmation, then processes the file and hands it on. takePicture stores the saved location in
 * imageUri and switches the layout to review mode. saveAndScanImage later resolves that Uri to a
 * path, may mirror or rotate the bitmap in place, then either publishes the photo or returns its
 * path as the activity result. cameraSelector and flashMode are shared state read on every rebind,
 * so a lens change takes effect through startCamera and a flash change through a direct setter.
 * initData must run before any camera callback because it creates cameraExecutor, which onDestroy
 * shuts down.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.ContentValues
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCapture.FLASH_MODE_OFF
import androidx.camera.core.ImageCapture.FLASH_MODE_ON
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.app.photo.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.zj.camera.haiyu.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.location.service.locate.ClickHelper
import app.location.service.locate.DefinitionFactory
import app.permission.service.locate.PermissionHelper
import toolkit.util.android.helper.ImageRotateUtils
import toolkit.util.android.helper.PathUtils
import toolkit.util.android.helper.RoundedCornersTransform
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraActivity : BaseActivity() {

    /**
     * Location of the last saved photo, set in onImageSaved on the camera executor and read when
     * the user confirms; null until a photo has been taken.
     */
    var imageUri: Uri? = null

    /**
     * Rebuilt on every bind; it stays null until the first bind finishes, and takePicture does
     * nothing while it is null.
     */
    private var imageCapture: ImageCapture? = null

    private var preview: Preview? = null

    /**
     * From the 'isTake' extra. True means the confirmed photo is published to the media store;
     * false means its path is returned to the caller with setResult.
     */
    private var isTake: Boolean = false

    /**
     * Single thread that runs both the capture callbacks and the frame analyzer; created in
     * initData and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var cameraProvider: ProcessCameraProvider? = null
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * From the 'type' extra (default 1) and forwarded to PhotoPickActivity and PreviewActivity;
     * only values other than 1 open the preview after saving.
     */
    var type: Int = 1
        private set

    /**
     * Every write to flashMode goes through this delegate, which looks up the flash icon with
     * findViewById and updates it.
     */
    private val flashModeDelegate = FlashModeObserver(FLASH_MODE_OFF, this)
    private var flashMode: Int by flashModeDelegate
    /**
     * Stays -1 until onPreviewLaidOut records the preview's display, so rotation events that
     * arrive earlier are ignored.
     */
    private var displayId: Int = -1
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }


    /**
     * Keeps the capture rotation in step with the device: when the display that hosts the preview
     * changes, its new rotation is pushed into imageCapture so saved photos follow it. Registered
     * with a null handler, so events arrive on the registering thread's looper.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayChanged(displayId: Int) {
            val view: PreviewView? = findViewById(R.id.previewView)
            view?.let {
                // Events for any other display are ignored.
                if (displayId == this@CameraActivity.displayId) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${it.display.rotation}")
                    imageCapture?.targetRotation = it.display.rotation
                }
            }
        }

        override fun onDisplayRemoved(displayId: Int) {}
    }

    /**
     * 相册中的图片路径
     */
    private val imagePaths = ArrayList<String>()

    /**
     * A folder named after the app's label under the directory from PathUtils, computed once on
     * first use in takePicture.
     */
    private val outputDirPath: String by lazy {
        PathUtils.getDirectory().path + "/" + resources.getString(R.string.app_name)
    }

    override fun getLayoutId(): Int = R.layout.activity_comic_take_photo

    /**
     * Releases what initData set up: the executor, the display listener and the EventBus
     * registration.
     */
    override fun onDestroy() {
        super.onDestroy()

        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Closes the screen when the string "111" is posted on the default EventBus; other strings are
     * ignored. Runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        when (fromMsg) {
            "111" -> {
                if (!isFinishing) {
                    finish()
                }
            }

        }
    }

    /**
     * The order matters: the gallery scan fills imagePaths before the thumbnail check, the
     * executor exists before any bind can use it, and the camera starts only after the preview
     * view has been laid out.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Writes true under the keys 'isFirst' and 'isFirst1' every time this screen is created.
        DefinitionFactory.put("isFirst", true)
        DefinitionFactory.put("isFirst1", true)
        EventBus.getDefault().register(this)
        // The scan runs only if read access is already granted; otherwise imagePaths stays empty
        // and no thumbnail is loaded.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            getImagesFromMediaStore(this)
        }

        isTake = intent.getBooleanExtra("isTake", false)
        type = intent.getIntExtra("type", 1)

        // 相机弹窗计数，最多累加到10次
        val takeCameraNum = DefinitionFactory.getInstance().get("comera_dialog_count", 0)
        // The counter stops at 10: a stored 9 becomes 10, and from 10 on it is left unchanged.
        if (takeCameraNum < 10) {
            DefinitionFactory.getInstance().put("comera_dialog_count", takeCameraNum + 1)
        }


        // 初始化相机执行器
        cameraExecutor = Executors.newSingleThreadExecutor()

        displayManager.registerDisplayListener(displayListener, null)


        // Assigning through the delegate also sets the flash icon to its closed image.
        flashMode = FLASH_MODE_OFF

        // Posting waits until after layout, when the preview has a display whose id and rotation
        // bindCameraUseCases reads.
        findViewById<PreviewView>(R.id.previewView).post {
            onPreviewLaidOut()
        }

        //设置第一张图片作为缩略图
        if (imagePaths.size > 0) {
            // The corner radius is 10 dp in pixels; for example, density 3.0 gives 30.5.
            val cornersTransform = RoundedCornersTransform(
                this, dpToPx(
                    this,
                    10
                )
            )
            cornersTransform.setCorners(false, false, false, false)
            Glide.with(this).load(imagePaths[0]).transform(cornersTransform)
                .into(findViewById<ImageView>(R.id.iv_gallery))
        }

        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            onFlashClicked(it)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onCloseClicked(it)
        }


        ClickHelper.setOnClick(findViewById(R.id.tv_switch_camera), object : ClickHelper.OnClickListener {
            override fun onClick() {
                switchCamera()
            }
        })

        ClickHelper.setOnClick(findViewById(R.id.iv_take_picture), object : ClickHelper.OnClickListener {
            override fun onClick() {
                requestStoragePermission()
            }
        })

        // Retake returns from review mode to the live preview. The use cases stay bound, so no
        // rebind is needed.
        ClickHelper.setOnClick(findViewById(R.id.tv_agein_take_camera), object : ClickHelper.OnClickListener {
            override fun onClick() {
                findViewById<PreviewView>(R.id.previewView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_take).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.VISIBLE
            }
        })

        // Use processes the last captured photo and hands it on.
        ClickHelper.setOnClick(findViewById(R.id.tv_take_camera_use), object : ClickHelper.OnClickListener {
            override fun onClick() {
                saveAndScanImage(imageUri)
            }
        })

        ClickHelper.setOnClick(findViewById(R.id.iv_gallery), object : ClickHelper.OnClickListener {
            override fun onClick() {
                openGallery()
            }
        })
    }

    override fun initListeners() {
    }


    /**
     * Gets the process-wide camera provider and binds the use cases on the main thread once it is
     * ready; called again after each lens switch to rebind.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            bindCameraUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Takes nothing if the use cases have not been bound yet.
     */
    private fun takePicture() {
        val imageCapture = imageCapture ?: return
        // isReversedHorizontal is the negation of the stored 'camera_mirror' flag, and the default
        // differs by lens: with nothing stored, a back-camera shot is not reversed (default true)
        // and a front-camera shot is reversed (default false).
        val metadata = ImageCapture.Metadata()
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !DefinitionFactory.getInstance().getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !DefinitionFactory.getInstance().getBoolean("camera_mirror", false)
        }
        // 创建输出文件
        val outputDir = File(outputDirPath)
        if (!outputDir.exists()) {
            outputDir.mkdirs()
        }
        // The file name is the current time in milliseconds with a .png extension.
        val photoFile = File(outputDirPath, "${System.currentTimeMillis()}.png")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()


        // Saving and both callbacks run on cameraExecutor, so UI changes are posted back with
        // runOnUiThread.
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // On failure the screen stays in preview mode and only logs.
                override fun onError(exception: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Falls back to a file Uri for photoFile when the result carries no Uri.
                    imageUri = if (outputFileResults.savedUri == null) {
                        Uri.fromFile(photoFile)
                    } else {
                        outputFileResults.savedUri
                    }
                    // Switches to review mode: hides the preview and the shutter, and shows the
                    // captured image and the retake/use row.
                    runOnUiThread {
                        findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_take).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE
                        Glide.with(this@CameraActivity).load(imageUri).into(findViewById<ImageView>(R.id.iv_take_image_show))
                    }
                }
            }
        )
    }

    /**
     * Shutter path: the photo is taken only inside the callback passed to PermissionHelper.
     */
    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        val permissions = PermissionHelper.storagePermissions()
        PermissionHelper.requestPermissions(
            this,
            true,
            permissions,
            2
        ) { takePicture() }
    }

    /**
     * Adds 0.5 but returns a Float, so nothing is rounded here; for example, 10 dp at density 2.75
     * gives 28.0.
     */
    fun dpToPx(context: Context, dp: Int): Float {
        val density = context.resources.displayMetrics.density
        return dp * density + 0.5f
    }


    /**
     * Switches from the back lens to the front one, and from any other selector to the back one;
     * startCamera then unbinds everything and rebinds it with the new selector.
     */
    fun switchCamera() {
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }

        startCamera()
    }
    /**
     * 选择相册
     */
    private fun openGallery() {
        // This screen is not finished here, so it stays on the back stack under the picker.
        val intent = Intent(this@CameraActivity, PhotoPickActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("isCameraToGallery", true)
        startActivity(intent)
    }


    /**
     * 从媒体存储器中获取所有图片
     */
    fun getImagesFromMediaStore(context: Context): List<String>? {
        imagePaths.clear()
        val picPaths: MutableList<String> = ArrayList()
        val contentResolver = context.contentResolver
        val imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cursor = contentResolver.query(imagesUri, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // The extension is the text after the last dot; with no dot, lastIndexOf gives -1,
                // so the whole path is compared and fails the check.
                val endName = path.substring(path.lastIndexOf(".") + 1, path.length)
                // Keeps only jpg, png, jpeg and bmp files, in any letter case, whose file still
                // exists on disk.
                if (endName.lowercase() == "jpg" ||
                    endName.lowercase() == "png" ||
                    endName.lowercase() == "jpeg" ||
                    endName.lowercase() == "bmp"
                ) {
                    val f = File(path)
                    if (f.exists()) {
                        picPaths.add(path)
                    }
                }
            }
            // Reversing puts the last row returned by the query first.
            for (picPath in picPaths.reversed()) {
                imagePaths.add(picPath)
            }
            cursor.close()
            return imagePaths
        }
        cursor?.close()
        return null
    }

    /**
     * Records which display shows the preview so displayListener can filter its events, then
     * starts the camera.
     */
    private fun onPreviewLaidOut() {
        displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
        startCamera()
    }

    /**
     * Rebuilds the preview, capture and analysis use cases with the current rotation, flash mode
     * and lens, replaces any earlier bindings, and attaches the preview to the PreviewView. If the
     * provider cannot be obtained it shows a toast; if binding fails it only logs, leaving
     * imageCapture set but unbound.
     */
    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
            return
        }

        val metrics = DisplayMetrics().also { findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it) }

        val screenAspectRatio = calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)

        val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation

        val cameraProvider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        // All three use cases request 1080x1920 at the display's current rotation.
        preview = Preview.Builder().setTargetRotation(rotation).setTargetResolution(Size(1080, 1920)).build()

        // The flash setting comes from flashMode, so a toggle made before this bind carries over.
        imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).setFlashMode(flashMode).setTargetRotation(rotation).setTargetResolution(Size(1080, 1920)).build()

        // ImageAnalysis
        val imageAnalyzer = ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()
        // The analyzer runs on the same single thread as the capture callbacks.
        imageAnalyzer.setAnalyzer(cameraExecutor, { image -> logRotation(image) })

        // Clearing the earlier bindings first lets a lens switch bind the same kinds of use case
        // again.
        cameraProvider.unbindAll()

        try {
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalyzer)
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
        } catch (e: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", e)
        }
    }

    /**
     * Toggles between on and off. The delegate updates the icon, and the new mode goes to the
     * bound capture use case so the next shot uses it.
     */
    private fun onFlashClicked(view: View) {
        flashMode = if (flashMode == FLASH_MODE_OFF) {
            FLASH_MODE_ON
        } else {
            FLASH_MODE_OFF
        }

        imageCapture?.flashMode = flashMode
    }

    /**
     * Picks whichever of 4:3 and 16:9 is closer to the long-side/short-side ratio, with ties going
     * to 4:3. For example, 1080x2400 gives 2.22, nearer 1.78, so 16:9; 1200x1600 gives 1.33, so
     * 4:3.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        val previewRatio = Math.max(width, height).toDouble() / Math.min(width, height)
        return if (Math.abs(previewRatio - 4.0 / 3.0) <= Math.abs(previewRatio - 16.0 / 9.0))
            AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    /**
     * Resolves imageUri to a file path, may rewrite the image in place depending on manufacturer,
     * Android version and lens, then either publishes the photo or returns its path, and closes
     * the screen.
     */
    private fun saveAndScanImage(imageUri: Uri?) {
        val path: String = PathUtils.getRealPathFromUri(this, imageUri)
        // On Android 10 and later, two manufacturers get no rewrite and a third gets rotation plus
        // mirroring for back-camera shots only; every other device mirrors front-camera shots.
        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        ) {
        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val oldBm = BitmapFactory.decodeFile(path)
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                // The EXIF rotation is applied first so the mirror acts on the upright image; a
                // 0-degree reading reuses the decoded bitmap.
                val degree = ImageRotateUtils.getRotation(path)
                val newBm: Bitmap
                newBm = if (degree != 0) ImageRotateUtils.rotate(
                    oldBm,
                    degree
                ) else oldBm
                val mat = Matrix()
                // A scale of -1 on x flips the image horizontally; createBitmap with this matrix
                // returns a mirrored copy of the same size.
                mat.postScale(-1f, 1f) //镜像水平翻转
                val bitmap = Bitmap.createBitmap(newBm, 0, 0, newBm.width, newBm.height, mat, true)
                if (!File(path).exists()) {
                    File(path).mkdirs()
                }
                val file = File(path)
                try {
                    val out = FileOutputStream(file)
                    // The bitmap is written back over the original path as PNG, a lossless format
                    // that ignores the quality value.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush()
                        out.close()
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                val oldBm = BitmapFactory.decodeFile(path)
                val mat = Matrix()
                mat.postScale(-1f, 1f) //镜像水平翻转
                val bitmap =
                    Bitmap.createBitmap(oldBm, 0, 0, oldBm.width, oldBm.height, mat, true)
                if (!File(path).exists()) {
                    File(path).mkdirs()
                }
                val file = File(path)
                try {
                    val out = FileOutputStream(file)
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                        out.flush()
                        out.close()
                    }
                } catch (e: Exception) {
                }
            }
        }
        // With isTake the photo is published and a preview may open; otherwise its path goes back
        // to the caller.
        if (isTake) {
            // On Android 10 and later, two manufacturers skip the explicit media store insert; in
            // every case a scan broadcast is then sent for the file.
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            } else {
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, path)
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                try {
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } catch (e: Exception) {
                }
            }
            val contentUri = Uri.parse("file://$path")
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri))
            // Type 1 only closes the screen; any other type opens PreviewActivity with the path
            // first.
            if (type != 1) {
                val previewIntent = Intent(this@CameraActivity, PreviewActivity::class.java)
                previewIntent.putExtra("type", type)
                previewIntent.putExtra("imageUri", path)
                startActivity(previewIntent)
            }
        } else {
            // The caller receives this result once finish runs below.
            val data = Intent()
            data.putExtra("imageUri", path)
            setResult(RESULT_OK, data)
        }
        finish()
    }


    /**
     * Reads the frame's rotation and closes the frame; CameraX delivers the next frame only after
     * the current one is closed.
     */
    private fun logRotation(image: ImageProxy) {
        val rotation = image.imageInfo.rotationDegrees
        image.close()
    }
}
