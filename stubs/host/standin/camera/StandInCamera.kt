// Stand-in for the camera device (stubs/host: compiled with the tests only). There is no camera under
// Robolectric: this adds a back and a front camera to Robolectric's CameraManager and configures CameraX
// (camera-camera2) so that each still capture makes a stand-in image reader emit a JPEG of the reader's
// size (left half LEFT_COLOR, right half RIGHT_COLOR, EXIF orientation from the capture rotation). The
// app's CameraX code runs unchanged on top of it.
package standin.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.media.ImageReader
import android.os.Looper
import android.os.SystemClock
import android.util.Size
import android.view.Surface
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImageReaderProxyProvider
import androidx.camera.core.UseCase
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.CameraControlInternal
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ForwardingCameraControl
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.CameraXConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.exifinterface.media.ExifInterface
import com.google.common.util.concurrent.ListenableFuture
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

object StandInCamera {
    /** Colour of the left half of every captured picture (before any mirroring). */
    const val LEFT_COLOR = 0xFFFF0000.toInt()

    /** Colour of the right half of every captured picture. */
    const val RIGHT_COLOR = 0xFF0000FF.toInt()

    const val BACK_ID = "0"
    const val FRONT_ID = "1"

    /** Still pictures taken since [install]. */
    @Volatile
    var captures = 0
        private set

    private val readers = mutableListOf<StandInReader>()

    /** Adds the two cameras and configures CameraX's process camera provider to use them. */
    fun install(context: Context) {
        shutdownProvider()
        captures = 0
        synchronized(readers) { readers.clear() }
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).addCamera(BACK_ID, characteristics(CameraMetadata.LENS_FACING_BACK, 90))
        shadowOf(manager).addCamera(FRONT_ID, characteristics(CameraMetadata.LENS_FACING_FRONT, 270))

        val base = Camera2Config.defaultConfig()
        val baseCameraFactory = base.getCameraFactoryProvider(null)!!
        val baseConfigFactory = base.getUseCaseConfigFactoryProvider(null)!!
        val config = CameraXConfig.Builder.fromConfig(base)
            .setCameraFactoryProvider { ctx, threadConfig, limiter, timeout, xConfig, calculator ->
                StandInCameraFactory(baseCameraFactory.newInstance(ctx, threadConfig, limiter, timeout, xConfig, calculator))
            }
            .setUseCaseConfigFactoryProvider { ctx -> StandInUseCaseConfigFactory(baseConfigFactory.newInstance(ctx)) }
            .build()
        ProcessCameraProvider.configureInstance(config)
    }

    /** Shuts CameraX down so that the next test can install again. */
    fun uninstall() {
        shutdownProvider()
        synchronized(readers) { readers.clear() }
    }

    /** Runs the main looper (and lets CameraX's threads work) until [done] holds or the time is up. */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return true
    }

    private fun shutdownProvider() {
        val future = ProcessCameraProvider.shutdown()
        idleUntil(10000) { future.isDone }
        future.get(1, TimeUnit.SECONDS)
    }

    private fun characteristics(facing: Int, sensorOrientation: Int): CameraCharacteristics {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadow.set(
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
        )
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 320, 240))
        // Android's internal (HAL) format codes: 0x21 BLOB (JPEG), 0x22 PRIVATE, 0x23 YUV_420_888.
        val map = StreamConfigurationMapBuilder.newBuilder()
        for (format in intArrayOf(0x21, 0x22, 0x23)) {
            map.addOutputSize(format, Size(320, 240))
            map.addOutputSize(format, Size(160, 120))
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        return characteristics
    }

    /** Finds the reader whose surface the capture targets (else the newest open one) and makes it emit. */
    internal fun capture(captureConfig: CaptureConfig) {
        val surfaces = captureConfig.surfaces.mapNotNull { s -> if (s.surface.isDone) s.surface.get() else null }
        val reader = synchronized(readers) {
            readers.lastOrNull { !it.closed && it.getSurface() in surfaces } ?: readers.lastOrNull { !it.closed }
        }
        captureConfig.cameraCaptureCallbacks.forEach { it.onCaptureStarted(captureConfig.id) }
        reader?.emit(captureConfig.implementationOptions.retrieveOption(CaptureConfig.OPTION_ROTATION, 0) ?: 0)
        captures++
        captureConfig.cameraCaptureCallbacks.forEach {
            // The callbacks get an empty capture result, where Camera2 would pass the camera's
            // real capture metadata.
            it.onCaptureCompleted(captureConfig.id, CameraCaptureResult.EmptyCameraCaptureResult.create())
        }
    }

    internal fun newReader(width: Int, height: Int, format: Int, maxImages: Int): ImageReaderProxy {
        val reader = StandInReader(width, height, format, maxImages)
        synchronized(readers) { readers.add(reader) }
        return reader
    }

    /** A plain JPEG of the given size: left half LEFT_COLOR, right half RIGHT_COLOR, EXIF orientation set. */
    internal fun jpeg(width: Int, height: Int, rotation: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) {
            for (x in 0 until width) {
                image.setRGB(x, y, if (x < width / 2) LEFT_COLOR else RIGHT_COLOR)
            }
        }
        val file = File.createTempFile("standin", ".jpg")
        try {
            ImageIO.write(image, "jpg", file)
            val exif = ExifInterface(file.path)
            val orientation = when ((rotation % 360 + 360) % 360) {
                90 -> ExifInterface.ORIENTATION_ROTATE_90
                180 -> ExifInterface.ORIENTATION_ROTATE_180
                270 -> ExifInterface.ORIENTATION_ROTATE_270
                else -> ExifInterface.ORIENTATION_NORMAL
            }
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            exif.saveAttributes()
            return file.readBytes()
        } finally {
            file.delete()
        }
    }
}

/** Wraps Camera2's factory so that each camera gets the capturing control. */
private class StandInCameraFactory(private val base: CameraFactory) : CameraFactory {
    override fun getCamera(cameraId: String): CameraInternal = StandInCameraInternal(base.getCamera(cameraId))
    override fun getAvailableCameraIds(): Set<String> = base.availableCameraIds
    override fun getCameraCoordinator() = base.cameraCoordinator
    override fun getCameraManager(): Any? = base.cameraManager
    override fun getCameraPresenceSource() = base.cameraPresenceSource
    override fun onCameraIdsUpdated(cameraIds: List<String>) = base.onCameraIdsUpdated(cameraIds)
    override fun shutdown() = base.shutdown()
}

/** The Camera2 camera with its still captures answered by the stand-in reader. */
private class StandInCameraInternal(private val base: CameraInternal) : CameraInternal {
    private val control = object : ForwardingCameraControl(base.cameraControlInternal) {
        override fun submitStillCaptureRequests(
            captureConfigs: List<CaptureConfig>,
            captureMode: Int,
            flashType: Int
        ): ListenableFuture<List<Void?>> {
            // Unlike Camera2's control, which sends the requests to the camera and completes when
            // they finish, this answers each config at once through StandInCamera.capture. It
            // returns an already successful future of nulls, whatever the capture mode or flash
            // type.
            captureConfigs.forEach { StandInCamera.capture(it) }
            return Futures.immediateFuture(captureConfigs.map { null })
        }
    }

    override fun open() = base.open()
    override fun close() = base.close()
    override fun setActiveResumingMode(enabled: Boolean) = base.setActiveResumingMode(enabled)
    override fun isFrontFacing(): Boolean = base.isFrontFacing
    override fun release(): ListenableFuture<Void> = base.release()
    override fun getCameraState() = base.cameraState
    override fun attachUseCases(useCases: Collection<UseCase>) = base.attachUseCases(useCases)
    override fun detachUseCases(useCases: Collection<UseCase>) = base.detachUseCases(useCases)
    override fun onRemoved() = base.onRemoved()
    override fun getCameraControlInternal(): CameraControlInternal = control
    override fun getCameraInfoInternal(): CameraInfoInternal = base.cameraInfoInternal
    override fun getCameraControl(): CameraControl = control
    override fun getCameraInfo(): CameraInfo = base.cameraInfo
    override fun getHasTransform(): Boolean = base.hasTransform
    override fun setPrimary(isPrimary: Boolean) = base.setPrimary(isPrimary)
    override fun getExtendedConfig(): CameraConfig = base.extendedConfig
    override fun setExtendedConfig(cameraConfig: CameraConfig?) = base.setExtendedConfig(cameraConfig)
    override fun isUseCasesCombinationSupported(vararg useCases: UseCase): Boolean =
        base.isUseCasesCombinationSupported(*useCases)
    override fun isUseCasesCombinationSupportedByFramework(vararg useCases: UseCase): Boolean =
        base.isUseCasesCombinationSupportedByFramework(*useCases)
    override fun isUseCasesCombinationSupported(withStreamSharing: Boolean, vararg useCases: UseCase): Boolean =
        base.isUseCasesCombinationSupported(withStreamSharing, *useCases)
    override fun onUseCaseActive(useCase: UseCase) = base.onUseCaseActive(useCase)
    override fun onUseCaseInactive(useCase: UseCase) = base.onUseCaseInactive(useCase)
    override fun onUseCaseUpdated(useCase: UseCase) = base.onUseCaseUpdated(useCase)
    override fun onUseCaseReset(useCase: UseCase) = base.onUseCaseReset(useCase)
}

/** Camera2's use case defaults, with image capture reading from the stand-in reader. */
private class StandInUseCaseConfigFactory(private val base: UseCaseConfigFactory) : UseCaseConfigFactory {
    override fun getConfig(captureType: UseCaseConfigFactory.CaptureType, captureMode: Int): Config? {
        val config = base.getConfig(captureType, captureMode)
        if (captureType != UseCaseConfigFactory.CaptureType.IMAGE_CAPTURE) return config
        val options = if (config == null) MutableOptionsBundle.create() else MutableOptionsBundle.from(config)
        options.insertOption(
            ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER,
            ImageReaderProxyProvider { width, height, format, queueDepth, _ ->
                StandInCamera.newReader(width, height, format, queueDepth)
            }
        )
        return OptionsBundle.from(options)
    }
}

/** An image reader that hands out the JPEGs the stand-in camera "captures". */
private class StandInReader(
    private val width: Int,
    private val height: Int,
    private val format: Int,
    private val maxImages: Int
) : ImageReaderProxy {
    private val surfaceReader = ImageReader.newInstance(width, height, format, maxImages)
    private val images = ArrayDeque<ImageProxy>()
    private var listener: ImageReaderProxy.OnImageAvailableListener? = null
    private var executor: Executor? = null

    @Volatile
    var closed = false
        private set

    /**
     * Unlike Android's ImageReader, nothing is drawn into surfaceReader's surface. The JPEG is
     * queued directly, and the listener, if one is set, is called through its executor; without a
     * listener the image just waits in the queue.
     */
    fun emit(rotation: Int) {
        val image = StandInImage(StandInCamera.jpeg(width, height, rotation), width, height)
        synchronized(images) { images.add(image) }
        val l = listener ?: return
        val e = executor ?: return
        e.execute { l.onImageAvailable(this) }
    }

    override fun acquireLatestImage(): ImageProxy? = synchronized(images) {
        while (images.size > 1) images.poll()?.close()
        images.poll()
    }

    /**
     * Android's ImageReader throws IllegalStateException once maxImages images are acquired and
     * not yet closed, but this reader ignores maxImages, and emit queues images without bound.
     */
    override fun acquireNextImage(): ImageProxy? = synchronized(images) { images.poll() }

    /**
     * Only the flag and the surface reader are closed, and queued images and the listener stay,
     * whereas Android's ImageReader.close frees every image it produced.
     */
    override fun close() {
        closed = true
        surfaceReader.close()
    }

    override fun getHeight(): Int = height
    override fun getWidth(): Int = width
    override fun getImageFormat(): Int = format
    override fun getMaxImages(): Int = maxImages
    override fun getSurface(): Surface? = surfaceReader.surface

    override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) {
        this.listener = listener
        this.executor = executor
    }

    override fun clearOnImageAvailableListener() {
        listener = null
        executor = null
    }
}

/** One captured JPEG. */
private class StandInImage(bytes: ByteArray, private val width: Int, private val height: Int) : ImageProxy {
    private val jpegBuffer = ByteBuffer.wrap(bytes)
    private var cropRect = Rect(0, 0, width, height)
    private val captureTime = SystemClock.elapsedRealtimeNanos()
    private val plane = object : ImageProxy.PlaneProxy {
        override fun getRowStride(): Int = 0
        override fun getPixelStride(): Int = 0
        override fun getBuffer(): ByteBuffer = jpegBuffer
    }
    private val info = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp(): Long = captureTime
        // This is fixed at 0, whereas CameraX reports the rotation that turns the image upright;
        // this image carries the capture rotation only in its JPEG's EXIF orientation.
        override fun getRotationDegrees(): Int = 0
        override fun getSensorToBufferTransformMatrix(): Matrix = Matrix()
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }

    /**
     * The body is empty, so the image stays readable after close, while an ImageProxy backed by an
     * Android Image releases it on close so its planes can no longer be used.
     */
    override fun close() {}
    override fun getCropRect(): Rect = cropRect
    override fun setCropRect(rect: Rect?) {
        cropRect = rect ?: Rect(0, 0, width, height)
    }
    override fun getFormat(): Int = ImageFormat.JPEG
    override fun getHeight(): Int = height
    override fun getWidth(): Int = width
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(plane)
    override fun getImageInfo(): ImageInfo = info
    override fun getImage(): android.media.Image? = null
}
