/*
 * An AlertDialog whose title and message are chosen by type. The confirm button calls the listener
 * and the cancel button only closes.
 */
package app.dialog.common.widget

import android.app.Activity
import android.app.AlertDialog

/**
 * 确认弹窗。type 0：注销账号；1：注销的再次确认；2：撤销协议。确定时通知监听者。
 */
class ConfirmDialog(activity: Activity, type: Int) : AlertDialog(activity) {

    private var listener: OnConfirmListener? = null

    init {
        when (type) {
            0 -> {
                setTitle("注销账号")
                setMessage("注销后将清除您的登录信息和使用数据，确定要注销账号吗？")
            }
            1 -> {
                setTitle("再次确认")
                setMessage("账号注销后数据无法恢复，确定继续注销吗？")
            }
            else -> {
                setTitle("撤销协议")
                setMessage("撤销同意隐私协议后将清除您的数据，确定撤销吗？")
            }
        }
        setButton(BUTTON_POSITIVE, "确定") { _, _ -> listener?.onConfirm() }
        // The empty handler still makes AlertDialog show the button, which dismisses on click.
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> }
    }

    fun setOnConfirm(listener: OnConfirmListener) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
