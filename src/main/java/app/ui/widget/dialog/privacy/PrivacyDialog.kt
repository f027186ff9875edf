/*
 * Builds an agreement dialog that cannot be cancelled. Its text view contains two clickable spans,
 * and each span opens a stored agreement page through BeanDefinition.openPage. The agree and
 * disagree buttons forward to Callback, and the method returns the dialog it shows.
 */
package app.ui.widget.dialog.privacy

import android.app.Activity
import android.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.base.common.ui.web.BeanDefinition
import app.location.service.locate.DefinitionModule.DpUtils

/**
 * 首次启动的隐私协议弹窗：《用户协议》《隐私政策》可点开查看；只能选择同意或不同意。
 */
object PrivacyDialog {

    fun show(activity: Activity, callback: Callback): AlertDialog {
        val text = "欢迎使用本应用！在使用前请阅读并同意《用户协议》和《隐私政策》。" +
            "我们会按照协议收集和使用必要的信息，用于为您提供拍照和图片编辑服务。"
        val content = SpannableString(text)
        link(activity, content, text, "《用户协议》", "user_agreement", "用户协议")
        link(activity, content, text, "《隐私政策》", "privacy_agreement", "隐私政策")
        val padding = DpUtils.dpToPx(20f)
        val textView = TextView(activity)
        textView.setPadding(padding, padding, padding, 0)
        textView.text = content
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setView(textView)
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ -> callback.onAgree() }
            .setNegativeButton("不同意") { _, _ -> callback.onDisagree() }
            .show()
    }

    private fun link(activity: Activity, content: SpannableString, text: String, word: String, key: String, title: String) {
        // word must occur in text, because indexOf returns -1 otherwise and setSpan would throw.
        // Only the first occurrence is linked.
        val start = text.indexOf(word)
        content.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // key is the DefinitionFactory key that holds the page URL, for example
                // "user_agreement".
                BeanDefinition.openPage(activity, key, title)
            }
        }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    interface Callback {
        fun onAgree()
        fun onDisagree()
    }
}
