/*
 * A runtime permission flow. requestPermissions checks the current state and can explain first in
 * a dialog. ask then registers a one-off launcher with the activity's result registry and starts
 * the system request. onGranted runs at once when everything is already granted; otherwise it runs
 * later from the result callback.
 */
package app.permission.service.locate

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for permissions, then runs the action once they are all granted.
 */
object PermissionHelper {

    /**
     * Gives each registration a distinct key, so two pending requests never share a registry name.
     */
    private val nextKey = AtomicInteger()

    fun storagePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

    fun cameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    /**
     * All granted: onGranted runs at once. Otherwise, with explain, a short dialog (type 1 camera,
     * 2 storage) comes first and its confirm button asks; onGranted runs only if the answer grants
     * every permission.
     */
    fun requestPermissions(
        activity: FragmentActivity,
        explain: Boolean,
        permissions: Array<String>,
        type: Int,
        onGranted: () -> Unit
    ) {
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            onGranted()
            return
        }
        if (!explain) {
            ask(activity, permissions, onGranted)
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("权限申请")
            .setMessage(explainText(type))
            .setPositiveButton("去授权") { _, _ -> ask(activity, permissions, onGranted) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun explainText(type: Int): String = when (type) {
        1 -> "拍照需要使用相机权限，请允许后继续"
        2 -> "读取和保存图片需要存储权限，请允许后继续"
        else -> "该功能需要相关权限，请允许后继续"
    }

    private fun ask(activity: FragmentActivity, permissions: Array<String>, onGranted: () -> Unit) {
        // Declared before it is assigned so that the callback can unregister its own launcher.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // registry.register can be called at any time, unlike registerForActivityResult, but the
        // launcher must be unregistered; the callback does this on the first result.
        launcher = activity.activityResultRegistry.register(
            "permission_request_" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            // An empty result map counts as refused.
            if (result.isNotEmpty() && result.values.all { it }) {
                onGranted()
            }
        }
        launcher.launch(permissions)
    }
}
