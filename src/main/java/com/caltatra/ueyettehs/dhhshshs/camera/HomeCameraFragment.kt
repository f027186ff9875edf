/*
 * Runs a CameraX camera screen that binds a preview, an image capture and an image analysis use
 * case to the fragment's lifecycle, and shows the result of each shot before it is saved to the
 * device's DCIM album. previewSize is the shared state: updatePreviewLayout uses it to size the
 * preview and any grid cells, and bindCamera uses it as the target resolution, so aspect-ratio
 * changes call both. jigsawMode picks a layout: 0 is a single image, and 1 to 6 inflate a grid
 * into viewCache2 and shrink the preview to one cell. loadData must run first, because it creates
 * the capture executor, registers the listeners and posts initCameraOnDisplay. startCamera gets
 * the provider asynchronously and binds on the main thread; onPause unbinds and onResume binds
 * again.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.app.photo.ui.base.BaseFragment
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.zj.camera.haiyu.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import app.location.service.locate.DefinitionFactory
import app.location.service.locate.ClickHelper
import app.location.service.locate.MediaScanHelper
import app.location.service.locate.StatusBarHelper
import app.location.service.locate.ToastUtils
import app.permission.service.PermissionHelper
import app.permission.service.locate.PermissionHelper as PermissionDialogHelper
import app.popup.service.locate.JigsawPopup
import countdown.service.locate.DefinitionModule
import countdown.service.locate.TypeRegistry
import toolkit.util.android.helper.PathUtils

/**
 * 相机主界面
 */
class HomeCameraFragment : BaseFragment() {
    /**
     * Created in loadData and shut down in onDestroy. Capture-saved callbacks and the analyzer run
     * on this single thread, so any view change made from them must be posted to the UI thread.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Built once by initJigsawPopup. Its selection sets jigsawMode and rebuilds the grid.
     */
    private var jigsawPopup: JigsawPopup? = null
    /**
     * Set by bindCamera once the provider future completes. onPause uses a non-null value to tell
     * that a camera was bound.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set to true the first time onPause unbinds and never cleared, so every later onResume starts
     * the camera again.
     */
    private var cameraPaused = false

    override fun getLayoutId(): Int {
        return 2131427473
    }

    /**
     * 多格形式
     */
    var jigsawMode = 0

    /** 当前拼图中已拍到的格子序号 */
    var jigsawShotIndex = 0

    /** 倒计时连拍开始时置为 2 */
    private var captureState = 0

    /**
     * Toggled by the grid button and by the grid return button. It decides whether a tap on the
     * grid button moves to mode 1 or back to mode 0.
     */
    private var isJigsawEnabled = false

    /**
     * Holds the coroutine that the countdown's onFinish launches for a burst. The cancel button
     * cancels it together with the timer.
     */
    private var countdownJob: Job? = null

    /**
     * preview and imageCapture are rebuilt on every bindCamera. imageCapture stays null until the
     * first bind completes, and the two capture methods do nothing while it is null.
     */
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null

    /**
     * 1 means one shot per shutter tap. The continuous button sets 3. In the burst path the value
     * is the number of captures, and index continuousCount - 1 marks the last one.
     */
    var continuousCount = 1
    /**
     * URI of the most recently saved capture. It is written on the capture thread and read on the
     * UI thread by the display runnables, so a runnable shows whatever value is current when it
     * runs.
     */
    var photoUri: Uri? = null
    /**
     * Starts on the front camera. switchCamera flips it, and the capture methods use it to choose
     * the mirror setting's default.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * The PreviewView's own params object, taken in loadData. Later code changes its fields and
     * assigns it back to the view. Its cast in loadData requires the PreviewView's parent to be a
     * FrameLayout.
     */
    var previewLayoutParams: FrameLayout.LayoutParams? = null

    /**
     * Stays -1 until initCameraOnDisplay records the preview's display. The display listener
     * ignores changes on any other display.
     */
    private var lastDisplayId: Int = -1
    /**
     * Its pending callbacks and messages are removed in onDestroy.
     */
    private val uiHandler = Handler()
    private var countDownTimer: DefinitionModule = DefinitionModule(5000L, 1000L)

    /**
     * Preview area in pixels. loadData replaces this starting value with one based on the screen
     * width before the camera is first started.
     */
    var previewSize = Size(1080, 1440)

    /**
     * Both multipliers are used only as width times ratio, truncated with toInt. They produce the
     * heights that the aspect-ratio button later compares with ==.
     */
    private val ratio43 = 1.3333333333
    private val ratio169 = 1.7777777777

    /**
     * The grid view inflated for the current nonzero jigsawMode. It is replaced on every
     * updatePreviewLayout for modes 1 to 6 and left unchanged in mode 0. It is read for saving and
     * clearing only while jigsawMode is not 0.
     */
    var viewCache2: View? = null

    /**
     * Memo of views by id. It is cleared in onDestroyView so that views from a destroyed hierarchy
     * are never handed back.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun prepareLoad() {
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Returns the cached view if there is one; otherwise it searches the fragment's root view and
     * caches only a non-null result, so a failed lookup is retried next time. Before onCreateView
     * or after the root is gone it returns null. The callers cast with a non-null as, so a null
     * here throws at the call site.
     */
    fun findCachedViewById(id: Int): View? {
        val map = viewCache
        var view = map[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                map[id] = view
            }
        }
        return view
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun loadData() {
        // Pads the root background layout by the status bar height so the content is not drawn
        // under the bar.
        requireActivity().let {
            StatusBarHelper.setStatusBarPadding(it, findCachedViewById(R.id.home_camera_ll_bg) as RelativeLayout)
        }
        ImmersionBar.with(requireActivity()).statusBarDarkFont(true)
            .statusBarColor(2131034188).init()
        // Height is the width times 4/3, truncated. A width of 1080 gives 1080 x 1439, not the
        // 1440 that previewSize starts with, because the multiplier is slightly below 4/3.
        previewSize = Size(getScreenWidth(), (ratio43 * getScreenWidth()).toInt())
        // Must exist before startCamera runs, because bindCamera hands it to the analyzer and the
        // capture methods pass it to takePicture.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // With a null handler the callbacks run on the calling thread's looper, here the main
        // thread. onDestroy removes the listener.
        displayManager.registerDisplayListener(displayListener, null)
        (findCachedViewById(R.id.home_camera_previewView) as PreviewView).post(::initCameraOnDisplay)
        initJigsawPopup()
        previewLayoutParams =
            (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams as FrameLayout.LayoutParams
        // Applies previewSize to the preview, and to the result image or grid, before any camera
        // output arrives.
        updatePreviewLayout()
        // The back button only records an analytics event named setting.
        ClickHelper.setOnClick(findCachedViewById(R.id.home_camera_image_back) as ImageView,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    MobclickAgent.onEvent(requireActivity(), "setting")
                }
            })
        // The 100 ms interval ignores taps that come too quickly. Without camera permission, the
        // ratio stays unchanged and the permission is requested instead.
        ClickHelper.setOnClickWithInterval(findCachedViewById(R.id.home_camera_image_proportion) as TextView, 100L,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    if (PermissionHelper(requireActivity()).isGranted("android.permission.CAMERA")) {
                        val height = previewSize.height
                        // Each tap moves one step through 3:4, 1:1, 9:16, full screen and back to
                        // 3:4. The current step is found by comparing the stored height with the
                        // same truncated products, so the multiplier and the toInt truncation here
                        // must match the ones that set it. With a width of 1080, 3:4 gives 1439
                        // and 9:16 gives 1919. Any height that matches no step, including full
                        // screen, falls back to 3:4.
                        if (height == (ratio43 * getScreenWidth()).toInt()) {
                            previewSize = Size(getScreenWidth(), getScreenWidth())
                            (findCachedViewById(R.id.home_camera_image_proportion) as TextView).text = "1:1"
                        } else if (height == getScreenWidth()) {
                            previewSize = Size(getScreenWidth(), (ratio169 * getScreenWidth()).toInt())
                            (findCachedViewById(R.id.home_camera_image_proportion) as TextView).text = "9:16"
                        } else if (height == (ratio169 * getScreenWidth()).toInt()) {
                            previewSize = Size(getScreenWidth(), getScreenHeight())
                            (findCachedViewById(R.id.home_camera_image_proportion) as TextView).text = "full"
                        } else {
                            previewSize = Size(getScreenWidth(), (ratio43 * getScreenWidth()).toInt())
                            (findCachedViewById(R.id.home_camera_image_proportion) as TextView).text = "3:4"
                        }
                        // startCamera rebinds asynchronously with the new target resolution, while
                        // updatePreviewLayout resizes the views at once, so the layout changes
                        // before the new stream starts.
                        startCamera()
                        updatePreviewLayout()
                    } else {
                        // If the permission is granted, the callback only starts the camera. It
                        // does not repeat the tap, so the user has to tap again.
                        requestCameraPermission(0, true)
                    }
                }
            })
        // Needs camera permission; without it the permission is requested and the camera is not
        // switched.
        ClickHelper.setOnClick(findCachedViewById(R.id.home_camera_image_switch) as ImageView,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    if (PermissionHelper(requireActivity()).isGranted("android.permission.CAMERA")) {
                        switchCamera()
                    } else {
                        requestCameraPermission(0, true)
                    }
                }
            })
        ClickHelper.setOnClickWithInterval(findCachedViewById(R.id.home_camera_image_jigsaw) as TextView, 500L,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    if (PermissionHelper(requireActivity()).isGranted("android.permission.CAMERA")) {
                        // Each tap also returns the burst to single-shot mode and hides its tip.
                        // The burst and the grid are not active at the same time.
                        isJigsawEnabled = !isJigsawEnabled
                        continuousCount = 1
                        val drawable = resources.getDrawable(2131492937, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findCachedViewById(R.id.home_camera_image_continuous) as TextView)
                            .setCompoundDrawables(null, drawable, null, null)
                        (findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                        (findCachedViewById(R.id.home_camera_tip_continuous_model) as TextView).text = ""
                        // Enabling starts in mode 1 and hides the continuous button. Disabling
                        // returns to mode 0 and shows it again. In both cases updatePreviewLayout
                        // then rebuilds the layout for the new mode.
                        if (isJigsawEnabled) {
                            jigsawMode = 1
                            val drawable1 = resources.getDrawable(2131492940, null)
                            drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                            (findCachedViewById(R.id.home_camera_image_jigsaw) as TextView)
                                .setCompoundDrawables(null, drawable1, null, null)
                            (findCachedViewById(R.id.home_camera_image_continuous) as TextView).visibility = View.GONE
                            val drawable2 = resources.getDrawable(2131492946, null)
                            drawable2.setBounds(0, 0, drawable2.minimumWidth, drawable2.minimumHeight)
                            (findCachedViewById(R.id.home_camera_image_palaces) as TextView)
                                .setCompoundDrawables(null, drawable2, null, null)
                            (findCachedViewById(R.id.home_camera_image_palaces) as TextView).visibility = View.VISIBLE
                            (findCachedViewById(R.id.home_camera_jigsaw_return) as TextView).visibility = View.VISIBLE
                        } else {
                            jigsawMode = 0
                            val drawable1 = resources.getDrawable(2131492946, null)
                            drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                            (findCachedViewById(R.id.home_camera_image_jigsaw) as TextView)
                                .setCompoundDrawables(null, drawable1, null, null)
                            (findCachedViewById(R.id.home_camera_image_continuous) as TextView).visibility = View.VISIBLE
                            (findCachedViewById(R.id.home_camera_image_palaces) as TextView).visibility = View.GONE
                            (findCachedViewById(R.id.home_camera_jigsaw_return) as TextView).visibility = View.GONE
                        }
                        updatePreviewLayout()
                    } else {
                        requestCameraPermission(0, true)
                    }
                }
            })
        // Does the same as turning the grid off, without checking permission. The return button is
        // shown only while the grid is enabled, so toggling here always ends at false and mode 0.
        ClickHelper.setOnClick(findCachedViewById(R.id.home_camera_jigsaw_return) as TextView,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    isJigsawEnabled = !isJigsawEnabled
                    continuousCount = 1
                    val drawable = resources.getDrawable(2131492937, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    (findCachedViewById(R.id.home_camera_image_continuous) as TextView)
                        .setCompoundDrawables(null, drawable, null, null)
                    (findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                    (findCachedViewById(R.id.home_camera_tip_continuous_model) as TextView).text = ""
                    jigsawMode = 0
                    val drawable1 = resources.getDrawable(2131492946, null)
                    drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
                    (findCachedViewById(R.id.home_camera_image_jigsaw) as TextView)
                        .setCompoundDrawables(null, drawable1, null, null)
                    (findCachedViewById(R.id.home_camera_image_continuous) as TextView).visibility = View.VISIBLE
                    (findCachedViewById(R.id.home_camera_image_palaces) as TextView).visibility = View.GONE
                    (findCachedViewById(R.id.home_camera_jigsaw_return) as TextView).visibility = View.GONE
                    updatePreviewLayout()
                }
            })
        ClickHelper.setOnClick(findCachedViewById(R.id.home_camera_image_palaces) as TextView,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    // Shows the popup anchored to the grid button and preselects the current mode,
                    // so the popup opens on the layout already in use.
                    if (jigsawPopup != null) {
                        jigsawPopup?.show(findCachedViewById(R.id.home_camera_image_palaces) as TextView)
                        jigsawPopup?.setSelectedMode(jigsawMode)
                    }
                }
            })
        // The 1000 ms interval blocks a second shot while the previous one is still being
        // requested.
        ClickHelper.setOnClickWithInterval(findCachedViewById(R.id.home_camera_image_take_picture) as ImageView, 1000L,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    if (PermissionHelper(requireActivity()).isGranted("android.permission.CAMERA")) {
                        // A count of 1 captures at once. Otherwise the controls are hidden, only
                        // the cancel button is shown, and the countdown starts. The countdown's
                        // onFinish, installed by setCountDownListener, then takes the burst.
                        if (continuousCount == 1) {
                            takePicture()
                        } else {
                            captureState = 2
                            (findCachedViewById(R.id.home_camera_image_back) as ImageView).visibility = View.GONE
                            (findCachedViewById(R.id.home_camera_image_proportion) as TextView).visibility = View.GONE
                            (findCachedViewById(R.id.home_camera_image_switch) as ImageView).visibility = View.GONE
                            (findCachedViewById(R.id.home_camera_left_all) as LinearLayout).visibility = View.GONE
                            (findCachedViewById(R.id.home_camera_image_take_picture) as ImageView).visibility = View.GONE
                            (findCachedViewById(R.id.home_camera_complete_all) as RelativeLayout).visibility = View.GONE
                            (findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                            (findCachedViewById(R.id.home_camera_image_cancel) as ImageView).visibility = View.VISIBLE
                            countDownTimer.start()
                        }
                    } else {
                        requestCameraPermission(0, true)
                    }
                }
            })
        ClickHelper.setOnClick(findCachedViewById(R.id.home_camera_image_cancel) as ImageView,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    // Stops the countdown, then cancels any burst coroutine. The timer's onCancel
                    // does nothing, so the controls are restored here.
                    countDownTimer.cancel()
                    if (countdownJob != null) {
                        countdownJob?.cancel()
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        showCameraControls()
                    }
                }
            })
        ClickHelper.setOnClickWithInterval(findCachedViewById(R.id.home_camera_image_continuous) as TextView, 500L,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    val activity = requireActivity()
                    // Storage permission is requested with request code 2. Only a grant switches
                    // on the three-shot burst; a refusal leaves continuousCount unchanged.
                    PermissionDialogHelper.requestPermissions(activity, true,
                        PermissionDialogHelper.storagePermissions(), 2) {
                        // This is the only place continuousCount goes above 1. setCountDownListener
                        // runs in the same callback, so the countdown listener is always set
                        // before the shutter's burst branch can start the countdown.
                        continuousCount = 3
                        (findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.VISIBLE
                        (findCachedViewById(R.id.home_camera_tip_continuous_model) as TextView).text =
                            continuousCount.toString()
                        setCountDownListener()
                    }
                }
            })
        // Closing the tip returns to single-shot mode. The countdown listener stays installed but
        // is only started from the burst path.
        ClickHelper.setOnClick(findCachedViewById(R.id.home_camera_tip_close) as ImageView,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    continuousCount = 1
                    val drawable = resources.getDrawable(2131492937, null)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    (findCachedViewById(R.id.home_camera_image_continuous) as TextView)
                        .setCompoundDrawables(null, drawable, null, null)
                    (findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                    (findCachedViewById(R.id.home_camera_tip_continuous_model) as TextView).text = ""
                }
            })
        // Discards the shown result. It clears the images and the grid index, then brings the
        // capture controls back after initHomeCameraView's 200 ms delay.
        ClickHelper.setOnClick(findCachedViewById(R.id.home_camera_image_return) as TextView,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    resetJigsawImages()
                    initHomeCameraView()
                }
            })
        // After the storage grant, mode 0 saves the single result ImageView and any other mode
        // saves the whole grid view, so the saved picture is whatever those views currently draw.
        ClickHelper.setOnClick(findCachedViewById(R.id.home_camera_image_upload) as ImageView,
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    val activity = requireActivity()
                    PermissionDialogHelper.requestPermissions(activity, true,
                        PermissionDialogHelper.storagePermissions(), 2) {
                        saveViewAsImage(
                            photoUri,
                            if (jigsawMode == 0) findCachedViewById(R.id.home_camera_image_show) else viewCache2
                        )
                    }
                }
            })
    }

    /**
     * The listener stores any position as jigsawMode and rebuilds the layout. Only positions 1 to
     * 6 change the grid button's icon, and updatePreviewLayout builds nothing for other values.
     */
    private fun initJigsawPopup() {
        val activity = requireActivity()
        jigsawPopup = JigsawPopup(activity)
        jigsawPopup!!.setOnItemSelectedListener(object : JigsawPopup.OnItemSelectedListener {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onItemSelected(position: Int) {
                // Set before updatePreviewLayout, which reads jigsawMode to pick the grid.
                jigsawMode = position
                updatePreviewLayout()
                when (position) {
                    1 -> {
                        val drawable = resources.getDrawable(2131492946, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findCachedViewById(R.id.home_camera_image_palaces) as TextView)
                            .setCompoundDrawables(null, drawable, null, null)
                    }
                    2 -> {
                        val drawable = resources.getDrawable(2131492947, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findCachedViewById(R.id.home_camera_image_palaces) as TextView)
                            .setCompoundDrawables(null, drawable, null, null)
                    }
                    3 -> {
                        val drawable = resources.getDrawable(2131492948, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findCachedViewById(R.id.home_camera_image_palaces) as TextView)
                            .setCompoundDrawables(null, drawable, null, null)
                    }
                    4 -> {
                        val drawable = resources.getDrawable(2131492949, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findCachedViewById(R.id.home_camera_image_palaces) as TextView)
                            .setCompoundDrawables(null, drawable, null, null)
                    }
                    5 -> {
                        val drawable = resources.getDrawable(2131492950, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findCachedViewById(R.id.home_camera_image_palaces) as TextView)
                            .setCompoundDrawables(null, drawable, null, null)
                    }
                    6 -> {
                        val drawable = resources.getDrawable(2131492951, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findCachedViewById(R.id.home_camera_image_palaces) as TextView)
                            .setCompoundDrawables(null, drawable, null, null)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun takePicture() {
        // Takes nothing until bindCamera has built imageCapture.
        val capture = imageCapture ?: return
        val metadata = ImageCapture.Metadata()
        // The stored camera_mirror flag is negated. With nothing stored, the back camera defaults
        // to true, giving false and no flip, and the front camera defaults to false, giving true,
        // so front shots are flipped horizontally.
        metadata.isReversedHorizontal = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            !DefinitionFactory.getInstance().getBoolean("camera_mirror", true)
        } else {
            !DefinitionFactory.getInstance().getBoolean("camera_mirror", false)
        }
        // The name uses the current time down to milliseconds in the default locale, for example
        // 2024-01-02-03-04-05-678.jpg, so two shots in the same millisecond get the same name.
        val format = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
        val externalCacheDir = requireContext().externalCacheDir
        // Without a usable external cache directory the method returns without capturing and
        // without any message.
        if (externalCacheDir != null && externalCacheDir.exists() && externalCacheDir.isDirectory) {
            val newFile = File(
                externalCacheDir.absolutePath +
                    String.format("/%s.jpg", format.format(System.currentTimeMillis()))
            )
            // createNewFile returns false when the file already exists. The exists check below
            // passes in either case, so only a file that could not be created at all stops the
            // capture.
            newFile.createNewFile()
            if (!newFile.exists()) {
                return
            }
            val outputOptions =
                ImageCapture.OutputFileOptions.Builder(newFile).setMetadata(metadata).build()
            // The saved and error callbacks run on cameraExecutor, not on the main thread.
            capture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    // Errors are only printed. The screen is left as it was, with the capture
                    // controls still visible.
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Uses the file's URI when CameraX reports no saved URI, so photoUri is never
                    // null after a successful save.
                    photoUri = outputFileResults.savedUri ?: Uri.fromFile(newFile)
                    requireActivity().runOnUiThread(com.caltatra.ueyettehs.dhhshshs.camera.TakePictureRunnable(this@HomeCameraFragment))
                }
            })
        }
    }

    /**
     * Takes shot number index of a burst. Each shot is written to savePath, added to the media
     * scanner, and shown; only the last one also restores the controls and shows the saved toast.
     */
    private fun takePictureAndSaveImage(index: Int) {
        val capture = imageCapture ?: return
        val metadata = ImageCapture.Metadata()
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal =
                !(DefinitionFactory.getInstance().getBoolean("camera_mirror", true))
        } else {
            metadata.isReversedHorizontal =
                !(DefinitionFactory.getInstance().getBoolean("camera_mirror", false))
        }
        if (!File(savePath).exists()) {
            File(savePath).mkdirs()
        }
        // Files in one burst are named by the current time in milliseconds and the shot's index.
        val file = File(savePath, System.currentTimeMillis().toString() + "_" + index + ".png")
        val outputOptions =
            ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()
        capture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exception: ImageCaptureException) {
                exception.printStackTrace()
                // A failed last shot still restores the controls.
                if (index == continuousCount - 1) {
                    requireActivity().runOnUiThread { showCameraControls() }
                }
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // Each shot of a burst overwrites photoUri, so the display runnable shows the
                // value current when it runs, which can be a later shot.
                photoUri = outputFileResults.savedUri ?: Uri.fromFile(file)
                // Posted to the UI thread for the same reason as takePicture. The media scan below
                // runs on the capture thread.
                requireActivity().runOnUiThread(ShowCapturedImageTask())

                val path = PathUtils.getRealPathFromUri(requireActivity(), photoUri)
                requireActivity().sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path"))
                )
                // With continuousCount 3, only index 2 posts the toast and the restore. Shots 0
                // and 1 just update the shown image.
                if (index == continuousCount - 1) {
                    requireActivity().runOnUiThread(SavedToAlbumTask())
                }
            }
        })
    }

    /**
     * Requests camera permission with request code 1. When it is granted the callback starts the
     * camera. The two parameters are not read.
     */
    @SuppressLint("CheckResult")
    private fun requestCameraPermission(i: Int, release: Boolean) {
        val activity = requireActivity()
        PermissionDialogHelper.requestPermissions(activity, true,
            PermissionDialogHelper.cameraPermissions(), 1) {
            startCamera()
        }
    }

    /**
     * Each call replaces the timer's listener. The listener refers to continuousCount when it
     * runs, not when it is set, so it always uses the current burst size.
     */
    fun setCountDownListener() {
        countDownTimer.setOnCountDownListener(object : TypeRegistry() {
            override fun onFinish() {
                (findCachedViewById(R.id.home_camera_chronometer) as TextView).visibility = View.GONE
                // Launched on the main dispatcher. repeat requests the captures one after another
                // without waiting for each to save, so their callbacks arrive later on
                // cameraExecutor.
                countdownJob = CoroutineScope(Dispatchers.Main).launch {
                    repeat(continuousCount) { index ->
                        takePictureAndSaveImage(index)
                    }
                }
            }

            // Shows whole seconds left by integer division: 4500 ms shows 4 and 999 ms shows 0.
            override fun onTick(millisUntilFinished: Long) {
                (findCachedViewById(R.id.home_camera_chronometer) as TextView).visibility = View.VISIBLE
                (findCachedViewById(R.id.home_camera_chronometer) as TextView).text =
                    (millisUntilFinished / 1000).toString()
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Resolved on first access, which needs the fragment attached because it reads resources. The
     * folder is PathUtils' directory plus the app_name string, and takePictureAndSaveImage creates
     * it if it is missing.
     */
    val savePath by lazy {
        "${PathUtils.getDirectory().path}/${resources.getString(com.umeng.umzid.R.string.app_name)}"
    }

    /**
     * Obtained from the application context, so it does not hold a reference to the activity.
     */
    val displayManager: DisplayManager by lazy {
        requireContext().applicationContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Only the capture's target rotation follows the display. The preview and analysis use
        // cases keep the rotation they were built with until the next bindCamera.
        override fun onDisplayChanged(displayId: Int) {
            // The nullable cast followed by ?: return makes this a no-op when the preview view
            // cannot be found, for example after the view is destroyed.
            val previewView = findCachedViewById(R.id.home_camera_previewView) as PreviewView? ?: return
            if (displayId != lastDisplayId) return
            Log.d("ComicCameraActivity", "Rotation changed: ${previewView.display.rotation}")
            imageCapture?.targetRotation = previewView.display.rotation
        }
    }

    /**
     * Waits 200 ms on the main thread, then shows the capture controls and the preview and hides
     * the result panel. Unlike showCameraControls, it leaves the countdown text, the cancel button
     * and the burst tip as they are.
     */
    fun initHomeCameraView() {
        CoroutineScope(Dispatchers.Main).launch {
            delay(200L)
            (findCachedViewById(R.id.home_camera_image_back) as ImageView).visibility = View.VISIBLE
            (findCachedViewById(R.id.home_camera_image_proportion) as TextView).visibility = View.VISIBLE
            (findCachedViewById(R.id.home_camera_image_switch) as ImageView).visibility = View.VISIBLE
            (findCachedViewById(R.id.home_camera_left_all) as LinearLayout).visibility = View.VISIBLE
            (findCachedViewById(R.id.home_camera_previewView) as PreviewView).visibility = View.VISIBLE
            (findCachedViewById(R.id.home_camera_complete_all) as RelativeLayout).visibility = View.GONE
            (findCachedViewById(R.id.home_camera_image_take_picture) as ImageView).visibility = View.VISIBLE
        }
    }

    /**
     * Saves through MediaStore under DCIM/dirName as a quality-100 JPEG named IMG_ plus the
     * current milliseconds. The API 29 requirement comes from RELATIVE_PATH.
     */
    @RequiresApi(29)
    fun saveBitmapToAlbumQ(activity: Activity, dirName: String?, bitmap: Bitmap) {
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/$dirName")
        val contentResolver = activity.contentResolver
        // Uses the external image collection when external storage is mounted, and the internal
        // one otherwise.
        val uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }
        // If the insert returns null, no row was created and the method returns without writing
        // anything.
        val insertUri = contentResolver.insert(uri, values) ?: return
        try {
            val stream = contentResolver.openOutputStream(insertUri)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            if (stream != null) {
                stream.flush()
                stream.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the single-result image, then builds the layout for jigsawMode. Modes 1 to 6 remove
     * the previous grid, inflate a new one, make the preview the size of one cell and size each
     * cell. With previewSize 1080 x 1439, mode 2 gives four 540 x 719 cells. Every call inflates a
     * fresh grid, so images already shown in the old grid are lost.
     */
    private fun updatePreviewLayout() {
        (findCachedViewById(R.id.home_camera_image_show) as ImageView).imageResource = 0
        when (jigsawMode) {
            // Single mode: the preview and the result image both take the full previewSize, so the
            // shown shot covers the same area as the preview.
            0 -> {
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
                val layoutParams = (findCachedViewById(R.id.home_camera_image_show) as ImageView).layoutParams
                layoutParams.width = previewSize.width
                layoutParams.height = previewSize.height
                (findCachedViewById(R.id.home_camera_image_show) as ImageView).layoutParams = layoutParams
            }
            // Two cells of full width and half height; 1439 / 2 truncates to 719.
            1 -> {
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                viewCache2 = LayoutInflater.from(requireContext()).inflate(2131427556, null)
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).addView(viewCache2)
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 2
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
                viewCache2?.find<ImageView>(2131231630)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
                viewCache2?.find<ImageView>(2131231631)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
            }
            // Four cells of half width and half height each.
            2 -> {
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                viewCache2 = LayoutInflater.from(requireContext()).inflate(2131427559, null)
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).addView(viewCache2)
                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height / 2
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
                viewCache2?.find<ImageView>(2131231643)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                viewCache2?.find<ImageView>(2131231644)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                viewCache2?.find<ImageView>(2131231645)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                viewCache2?.find<ImageView>(2131231646)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
            }
            // Two cells of half width and full height each.
            3 -> {
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                viewCache2 = LayoutInflater.from(requireContext()).inflate(2131427558, null)
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).addView(viewCache2)
                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
                viewCache2?.find<ImageView>(2131231640)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height)
                viewCache2?.find<ImageView>(2131231641)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height)
            }
            // Three cells of full width and a third of the height; 1439 / 3 truncates to 479.
            4 -> {
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                viewCache2 = LayoutInflater.from(requireContext()).inflate(2131427555, null)
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).addView(viewCache2)
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 3
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
                viewCache2?.find<ImageView>(2131231626)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)
                viewCache2?.find<ImageView>(2131231627)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)
                viewCache2?.find<ImageView>(2131231628)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width, previewSize.height / 3)
            }
            // The first cell is full width and half height, and the next two are half width and
            // half height. The preview takes the size of the first cell.
            5 -> {
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                viewCache2 = LayoutInflater.from(requireContext()).inflate(2131427554, null)
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).addView(viewCache2)
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 2
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
                viewCache2?.find<ImageView>(2131231622)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width, previewSize.height / 2)
                viewCache2?.find<ImageView>(2131231623)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
                viewCache2?.find<ImageView>(2131231624)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 2)
            }
            // Six cells of half width and a third of the height, for example 540 x 479 from 1080 x
            // 1439.
            6 -> {
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).removeAllViews()
                viewCache2 = LayoutInflater.from(requireContext()).inflate(2131427557, null)
                (findCachedViewById(R.id.home_camera_frame_show) as FrameLayout).addView(viewCache2)
                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height / 3
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
                viewCache2?.find<ImageView>(2131231633)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                viewCache2?.find<ImageView>(2131231634)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                viewCache2?.find<ImageView>(2131231635)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                viewCache2?.find<ImageView>(2131231636)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                viewCache2?.find<ImageView>(2131231637)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
                viewCache2?.find<ImageView>(2131231638)?.layoutParams =
                    LinearLayout.LayoutParams(previewSize.width / 2, previewSize.height / 3)
            }
            else -> {
            }
        }
    }

    /**
     * getMetrics reports the app's usable display size. bindCamera uses getRealMetrics, which
     * includes system bar areas.
     */
    private fun getScreenHeight(): Int {
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        return dm.heightPixels
    }

    /**
     * 显示拍摄后的操作控件
     */
    fun showCameraControls() {
        (findCachedViewById(R.id.home_camera_image_back) as ImageView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_image_proportion) as TextView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_image_switch) as ImageView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_image_back) as ImageView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_image_proportion) as TextView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_image_switch) as ImageView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_left_all) as LinearLayout).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_previewView) as PreviewView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_chronometer) as TextView).visibility = View.GONE
        (findCachedViewById(R.id.home_camera_image_take_picture) as ImageView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_complete_all) as RelativeLayout).visibility = View.GONE
        if (continuousCount > 1) {
            (findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findCachedViewById(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
        }
        (findCachedViewById(R.id.home_camera_image_cancel) as ImageView).visibility = View.GONE
    }

    /** 设置下一张要填入的格子序号 */
    fun setNextShotIndex(index: Int) {
        jigsawShotIndex = index
    }

    /**
     * captureState is written by these setters and by the burst branch of the shutter button, and
     * it is not read in this class.
     */
    fun setCaptureState(state: Int) {
        captureState = state
    }

    fun resetCaptureState() {
        captureState = 0
    }

    /** 倒计时的秒数 */
    fun countDownTotal(): Int {
        // Integer division, truncated, of the timer's total by its step.
        return (countDownTimer.total / countDownTimer.step).toInt()
    }

    /**
     * Shows the countdown as total minus step. With a total of 5, step 2 shows 3.
     */
    fun showCountDownStep(step: Int) {
        (findCachedViewById(R.id.home_camera_chronometer) as TextView).visibility = View.VISIBLE
        (findCachedViewById(R.id.home_camera_chronometer) as TextView).text = (countDownTotal() - step).toString()
    }

    /** 单图显示在该图片控件里，拼图显示在布局中当前序号的格子里 */
    fun showPhotoInLayout(uri: Uri?, view: View) {
        // For a grid view, picks the ImageView at jigsawShotIndex in the order that imageCells
        // gives, and returns without loading if the index is out of range. Any other view must be
        // an ImageView, or the cast throws. Glide then loads the URI into the chosen view.
        val target = if (view is ViewGroup) imageCells(view).getOrNull(jigsawShotIndex) ?: return else view as ImageView
        Glide.with(this).load(uri).into(target)
    }

    /**
     * Collects ImageViews depth-first in child order, descending into nested groups. For a grid
     * whose cells are spread over two rows, the first row's cells come first. Views that are
     * neither ImageViews nor groups are skipped.
     */
    private fun imageCells(group: ViewGroup): List<ImageView> = (0 until group.childCount).flatMap {
        when (val child = group.getChildAt(it)) {
            is ImageView -> listOf(child)
            is ViewGroup -> imageCells(child)
            else -> emptyList()
        }
    }

    /** 清空已拍图片并把预览移回第一格 */
    fun resetJigsawImages() {
        // Clears each cell's image, sets jigsawShotIndex back to 0 and moves the preview back to
        // the first cell through its gravity and top margin. Only mode 5 also resizes the preview
        // and reassigns its params, because its first cell is larger than the others. The other
        // modes change the shared params object in place. The non-null casts throw if viewCache2
        // is null.
        when (jigsawMode) {
            0 -> {
                (findCachedViewById(R.id.home_camera_image_show) as ImageView).imageResource = 0
            }
            1 -> {
                jigsawShotIndex = 0
                (viewCache2?.find<ImageView>(2131231630) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231631) as ImageView).imageResource = 0
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            2 -> {
                jigsawShotIndex = 0
                (viewCache2?.find<ImageView>(2131231643) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231644) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231645) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231646) as ImageView).imageResource = 0
                previewLayoutParams?.gravity = Gravity.TOP or Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            3 -> {
                jigsawShotIndex = 0
                (viewCache2?.find<ImageView>(2131231640) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231641) as ImageView).imageResource = 0
                previewLayoutParams?.gravity = Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            4 -> {
                jigsawShotIndex = 0
                (viewCache2?.find<ImageView>(2131231626) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231627) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231628) as ImageView).imageResource = 0
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            5 -> {
                jigsawShotIndex = 0
                (viewCache2?.find<ImageView>(2131231622) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231623) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231624) as ImageView).imageResource = 0
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 2
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).layoutParams = previewLayoutParams
            }
            6 -> {
                jigsawShotIndex = 0
                (viewCache2?.find<ImageView>(2131231633) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231634) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231635) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231636) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231637) as ImageView).imageResource = 0
                (viewCache2?.find<ImageView>(2131231638) as ImageView).imageResource = 0
                previewLayoutParams?.gravity = Gravity.TOP or Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            else -> {
            }
        }
    }

    // 切换摄像头
    fun switchCamera() {
        // Flips between the default back and front selectors, then rebinds everything with the new
        // selector.
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    /**
     * Returns the app's usable width. Every previewSize uses this value as its width.
     */
    private fun getScreenWidth(): Int {
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of the view's current size and saves it. Before API
     * 29 it writes a file, otherwise it goes through MediaStore. It then recycles the bitmap,
     * shows the saved toast and resets the screen. A null view gives a size of 0, createBitmap
     * throws, and the outer catch absorbs that, so neither the toast nor the reset happens.
     */
    private fun saveViewAsImage(file: Uri?, view: View?) {
        try {
            val bitmap = Bitmap.createBitmap(
                view?.width ?: 0,
                view?.height ?: 0,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view?.draw(canvas)
            if (bitmap != null) {
                try {
                    val packageManager = requireActivity().packageManager
                    val applicationInfo =
                        packageManager.getApplicationInfo(requireActivity().packageName, 0)
                    // The app's label becomes the album folder name under DCIM.
                    val applicationLabel = packageManager.getApplicationLabel(applicationInfo) as String
                    if (Build.VERSION.SDK_INT < 29) {
                        saveBitmapToAlbum(applicationLabel, bitmap)
                    } else {
                        saveBitmapToAlbumQ(requireActivity(), applicationLabel, bitmap)
                    }
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            // Shown even when the label lookup failed and nothing was saved, because only the
            // inner catch handles that failure.
            ToastUtils.show("已保存到相册")
            resetJigsawImages()
            initHomeCameraView()
        } catch (e: Exception) {
        }
    }

    /**
     * Creates DCIM/dirName if needed, writes a quality-100 PNG with a unique IMG_ name from
     * createTempFile, then asks MediaScanHelper to scan it. If the folder can't be created,
     * nothing is written; IO failures are ignored.
     */
    fun saveBitmapToAlbum(dirName: String?, bitmap: Bitmap) {
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
            File.separator + dirName
        val dir = File(dirPath)
        if (dir.exists() && dir.isDirectory || dir.mkdirs()) {
            try {
                val imageFile = File.createTempFile("IMG_", ".png", dir)
                val stream = FileOutputStream(imageFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
                stream.close()
                MediaScanHelper.scanFile(requireContext().applicationContext, imageFile)
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Each call adds a listener to the provider future, and the listener binds on the main
     * executor. bindCamera can therefore touch views, and it always rebinds from scratch with the
     * current selector and previewSize.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        Log.e("startCamera", "....")
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireActivity())
        cameraProviderFuture.addListener(
            { bindCamera(cameraProviderFuture) },
            ContextCompat.getMainExecutor(requireActivity())
        )
    }

    /**
     * get() does not block here because the listener runs only after the future is complete. An
     * interrupted or failed future returns without binding anything.
     */
    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (exc: InterruptedException) {
            return
        } catch (exc: ExecutionException) {
            return
        }
        val displayMetrics = DisplayMetrics()
        (findCachedViewById(R.id.home_camera_previewView) as PreviewView).display.getRealMetrics(displayMetrics)
        val aspectRatio: Int = calculateAspectRatio(
            displayMetrics.widthPixels,
            displayMetrics.heightPixels
        )
        // Rotation of the preview's display, taken when binding. Later rotation changes update
        // only the capture, through displayListener.
        val rotation: Int = (findCachedViewById(R.id.home_camera_previewView) as PreviewView).display.rotation
        val provider =
            cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

        // All three use cases ask for previewSize as their target resolution, so CameraX picks a
        // supported size near the current aspect choice.
        preview = Preview.Builder().setTargetRotation(rotation)
            .setTargetResolution(previewSize).build()
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(ImageCapture.FLASH_MODE_OFF).setTargetRotation(rotation)
            .setTargetResolution(previewSize).build()
        val analyzer = ImageAnalysis.Builder().setTargetResolution(previewSize)
            .setTargetRotation(rotation).build()
        analyzer.setAnalyzer(
            cameraExecutor,
            ImageAnalysis.Analyzer { image: ImageProxy ->
                image.imageInfo.rotationDegrees
            })
        // Unbind use cases before rebinding
        provider.unbindAll()
        try {
            // Binding to this fragment lets CameraX stop and start the camera with the fragment's
            // lifecycle. A failure is only logged, and because unbindAll already ran, no camera
            // stays bound.
            provider.bindToLifecycle(this, cameraSelector, preview, imageCapture, analyzer)
            // The surface is attached after binding, so the newly built Preview draws into the
            // PreviewView.
            preview?.setSurfaceProvider(
                (findCachedViewById(R.id.home_camera_previewView) as PreviewView).surfaceProvider
            )
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    /**
     * Divides the long side by the short side and returns the nearer of 4:3 and 16:9; a tie goes
     * to 4:3. For 1080 x 2400, the ratio 2.22 is 0.44 from 16:9 and 0.89 from 4:3, so 16:9 is
     * returned.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Unbinds only when a provider was obtained, and marks the camera as paused so onResume
     * rebinds it.
     */
    override fun onPause() {
        super.onPause()
        cameraProvider?.let {
            cameraPaused = true
            it.unbindAll()
        }
    }

    /**
     * On the first resume cameraPaused is false, so the camera is first started by the posted
     * initCameraOnDisplay, not here.
     */
    override fun onResume() {
        super.onResume()
        if (cameraPaused) {
            startCamera()
        }
    }

    /**
     * Releases the executor, the display listener, the countdown and pending handler work when the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        countDownTimer.cancel()
        uiHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs from the post in loadData, when the preview is attached and has a display. It records
     * that display's id for displayListener, then starts the camera.
     */
    private fun initCameraOnDisplay() {
        lastDisplayId = (findCachedViewById(R.id.home_camera_previewView) as PreviewView).display.displayId
        startCamera()
    }

    /**
     * Shows the latest burst shot in the single-result image, reading photoUri when it runs.
     */
    private inner class ShowCapturedImageTask : Runnable {
        override fun run() {
            (findCachedViewById(R.id.home_camera_image_show) as ImageView).setImageURI(photoUri)
        }
    }

    /**
     * Shows photoUri in the result image, hides the capture controls and shows the result panel,
     * from which the shot can be saved or discarded.
     */
    private inner class TakePictureRunnable : Runnable {
        override fun run() {
            (findCachedViewById(R.id.home_camera_image_show) as ImageView).setImageURI(photoUri)
            (findCachedViewById(R.id.home_camera_image_back) as ImageView).visibility = View.GONE
            (findCachedViewById(R.id.home_camera_image_proportion) as TextView).visibility = View.GONE
            (findCachedViewById(R.id.home_camera_image_switch) as ImageView).visibility = View.GONE
            (findCachedViewById(R.id.home_camera_left_all) as LinearLayout).visibility = View.GONE
            (findCachedViewById(R.id.home_camera_image_take_picture) as ImageView).visibility = View.GONE
            (findCachedViewById(R.id.home_camera_complete_all) as RelativeLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Posted after a burst's last shot is saved: shows the saved toast and brings the capture
     * controls back.
     */
    private inner class SavedToAlbumTask : Runnable {
        override fun run() {
            ToastUtils.show("已保存到相册")
            showCameraControls()
        }
    }
}
