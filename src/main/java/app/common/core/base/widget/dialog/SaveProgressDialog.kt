/*
 * A dialog showing dialog_save_progress that closes itself 1000 ms after each show().
 */
package app.common.core.base.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.zj.camera.haiyu.R

/**
 * 保存图片后显示的进度提示，1 秒后自动关闭。
 */
class SaveProgressDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_save_progress)
    }

    override fun show() {
        super.show()
        // The isShowing check skips dismiss when the dialog was already closed before the delay
        // ran out.
        window?.decorView?.postDelayed({ if (isShowing) dismiss() }, 1000)
    }
}
