package app.widget.common.dialog

import android.app.Dialog
import android.content.Context

/**
 * 普通弹窗。
 */
open class CommonDialog(context: Context) : Dialog(context)
