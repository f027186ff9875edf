/*
 * An update prompt built on AlertDialog. init sets the texts and buttons, and onCreate replaces
 * the positive button's click handling once the buttons exist.
 */
package app.dialog.common.widget

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * 新版本弹窗：显示版本号和更新内容，"立即更新"打开下载地址。强制更新时不能取消，也不提供"以后再说"。
 */
class VersionDialog(
    private val activity: Activity,
    versionId: String,
    body: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : AlertDialog(activity) {

    init {
        setTitle("发现新版本 V$versionId")
        setMessage(body)
        // This empty handler only creates the button. Its real click listener is set in onCreate,
        // after AlertDialog has built its views.
        setButton(BUTTON_POSITIVE, "立即更新") { _, _ -> }
        if (!mustUpdate) {
            setButton(BUTTON_NEGATIVE, "以后再说") { _, _ -> }
        }
        setCancelable(!mustUpdate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 强制更新时点击后弹窗保持显示
        getButton(BUTTON_POSITIVE).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!mustUpdate) {
                dismiss()
            }
        }
    }
}
