/*
 * Collects a feedback message and an 11-digit phone contact, tags them with a numeric category
 * picked from a radio group, and hands a built FeedbackRequest to the view model. initData wires
 * every view: it reads the starting category from the intent, attaches listeners, and validates on
 * commit before anything is sent. The category is kept in feedbackType, which the radio listener
 * updates and the commit handler reads. initObservers closes the screen once the view model
 * reports a submit result. A separate dialog, created once and reused, copies a fixed contact
 * string to the clipboard.
 */
package com.camera.app.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.alranex.uyeytesk.iuewooss.FeedbackRequest
import com.app.photo.ui.base.BaseVmActivity
import com.presentation.state.viewmodel.FeedbackViewModel
import com.zj.camera.haiyu.R

import java.util.regex.Pattern

import framework.ui.view.setButtonColor
import org.koin.android.ext.android.get

import app.util.common.helper.AppInfo
import appkit.util.common.tools.DeviceUtils
import app.location.service.locate.StatusBarHelper
import appkit.util.common.tools.StringUtils
import app.location.service.locate.ToastUtils

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {
    /**
     * Category code that goes into the request; the radio listener sets 1, 2, 3 or 99, and the
     * intent extra can seed any other int.
     */
    private var feedbackType = 1
    /**
     * Created lazily on the first showDialog call and kept for reuse, so later calls rebuild the
     * content on the same Dialog.
     */
    private var dialog:Dialog?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }


    /**
     * Koin's get() resolves the view model from the container rather than constructing it here.
     */
    override fun createViewModel(): FeedbackViewModel {
        return get()
    }



    override fun initData(savedInstanceState: Bundle?) {
        // Defaults to 1 when the caller passes no extra.
        feedbackType = intent.getIntExtra("feedbackType",1)
        // Only the value 2 changes the starting UI, setting the title and checking and
        // highlighting rb_ts; any other value leaves the layout's defaults while still being sent
        // as is.
        if(feedbackType == 2){
            findViewById<TextView>(R.id.tv_title).text = "投诉"
            findViewById<RadioButton>(R.id.rb_ts).isChecked = true
            setButtonColor(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
            setButtonColor(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(com.zj.camera.haiyu.R.color.colorPrimary))
            setButtonColor(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
            setButtonColor(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
        }
        // Pads the top bar by the status bar height so content does not sit under it.
        StatusBarHelper.setStatusBarPadding(this,findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val etIdea = findViewById<EditText>(R.id.et_idea)
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Fires on every change while the length is at least 200, so each keystroke or
                // deletion at that length shows the toast again.
                if (findViewById<EditText>(R.id.et_idea).length() >= 200) {
                    //最大输入限制
                    ToastUtils.show("已达到最大输入限制")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        // Each branch stores the category code and recolours all four buttons, painting the
        // checked one colorPrimary and the rest darkTextColor, so exactly one looks selected.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_jy ->{
                    feedbackType = 1
                    setButtonColor(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(com.zj.camera.haiyu.R.color.colorPrimary))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                }
                R.id.rb_ts ->{
                    feedbackType = 2
                    setButtonColor(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(com.zj.camera.haiyu.R.color.colorPrimary))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                }
                R.id.rb_gz ->{
                    feedbackType = 3
                    setButtonColor(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(com.zj.camera.haiyu.R.color.colorPrimary))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                }
                R.id.rb_qt ->{
                    feedbackType = 99
                    setButtonColor(findViewById<RadioButton>(R.id.rb_jy),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_ts),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_gz),resources.getColor(com.zj.camera.haiyu.R.color.darkTextColor))
                    setButtonColor(findViewById<RadioButton>(R.id.rb_qt),resources.getColor(com.zj.camera.haiyu.R.color.colorPrimary))
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Checks run in order: the phone first, then the content. An empty message with a valid
        // phone shows the content toast, and an invalid phone shows the phone toast whatever the
        // message says.
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // Length and regex use the untrimmed text, so " 13812345678" (12 characters) fails
            // even though trimming would make it valid.
            if(findViewById<EditText>(R.id.et_phone).text
                    .toString().length==11 && isValidPhone(findViewById<EditText>(R.id.et_phone).text
                    .toString())){
                // trim with it <= ' ' strips leading and trailing spaces and control characters; a
                // message of only spaces becomes empty and is rejected.
                if(!StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text
                        .toString().trim { it <= ' ' }) && !StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text
                        .toString().trim { it <= ' ' }) && findViewById<EditText>(R.id.et_phone).text
                        .toString().length==11){
                    // Content and contact are trimmed again here, so the request never carries
                    // surrounding whitespace.
                    val request = FeedbackRequest()
                    request.appSource = "hyxj"
                    request.appVersion = AppInfo.version()
                    request.deviceId = DeviceUtils.getDeviceId()
                    request.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                    request.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                    request.feedbackType = feedbackType
                    // No result is handled here; the outcome comes back through getSubmitResult in
                    // initObservers.
                    mViewModel.submitFeedback(request)
                }else{
                    ToastUtils.show("反馈内容或者联系人不能为空")
                }
            }else{
                ToastUtils.show("请输入正确的手机号码")
            }

        }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showDialog()
        }
    }

    override fun initObservers() {
        // Every emitted result, success or failure alike, is shown as a toast and then closes the
        // activity.
        mViewModel.getSubmitResult().observe(this) {
            ToastUtils.show(it)
            finish()
        }
    }

    override fun initListeners() {

    }

    fun showDialog(){
        // Only allocates when dialog is null; the !! uses below rely on this assignment having
        // run.
        dialog ?: let {
            dialog = Dialog(this,com.zj.camera.haiyu.R.style.mdialog)
        }
        // Setting the content view inflates a fresh layout, so the click listeners below must be
        // attached again on each call.
        dialog!!.setContentView(com.zj.camera.haiyu.R.layout.dialog_add_qq)
        dialog!!.findViewById<View>(com.zj.camera.haiyu.R.id.btn_close).setOnClickListener {
            dialog!!.dismiss()
        }
        // The close button only dismisses, leaving the Dialog instance stored for the next
        // showDialog call.
        dialog!!.findViewById<View>(com.zj.camera.haiyu.R.id.btn_condition).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", "123456789")
            clipboard.setPrimaryClip(clip)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // Tapping outside the dialog also dismisses it, in addition to btn_close.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    /**
     * Returns false instead of throwing: a null argument makes matcher throw, the exception is
     * swallowed, and available stays false.
     */
    fun isValidPhone(phoneNumber: String?): Boolean {
        // Requires exactly 11 digits, with 1 first and 3 to 9 second: "13812345678" matches, and
        // "12345678901" fails at the second digit.
        val regex = "^1[3-9]\\d{9}$"
        var available = false
        try {
            val pattern: Pattern = Pattern.compile(regex)
            val matcher = pattern.matcher(phoneNumber)
            available = matcher.matches()
        } catch (e: Exception) {
        }
        return available
    }
}
