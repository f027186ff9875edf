/*
 * Signs the user in with an 11-digit mobile number and an SMS code. The send-code and login
 * buttons each read the phone field and check it against the same pattern. If it passes, they
 * launch a request on a main-thread scope owned by the activity. A successful login saves the
 * login flag, token and phone through DefinitionFactory, sets result 200 and closes the screen.
 * Any failure only shows a toast with the exception message or a fallback text. The scope is
 * cancelled in onDestroy, which cancels any request still pending.
 */
package com.caltatra.ueyettehs.dhhshshs.bxbxgsfs

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.auth.remote.session.AuthRepository
import app.location.service.locate.DefinitionFactory
import app.location.service.locate.StatusBarHelper
import app.location.service.locate.ToastUtils
import appkit.util.common.tools.DeviceUtils
import com.alranex.uyeytesk.iuewooss.ApiResult
import com.app.photo.ui.base.BaseActivity
import com.zj.camera.haiyu.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 手机号登录：获取短信验证码，验证码正确后保存登录信息并以结果 200 返回。
 */
class LoginActivity : BaseActivity() {

    private val scope = MainScope()
    private val repository = AuthRepository()

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_login_top))
        StatusBarHelper.setLightStatusBar(this)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            val phone = phone()
            // The pattern needs exactly 11 digits, a leading 1 and a second digit from 3 to 9:
            // "13812345678" passes, while "12812345678" and "1381234567" fail.
            if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) {
                ToastUtils.show("请输入正确的手机号码")
                return@setOnClickListener
            }
            scope.launch {
                when (val result = repository.getSMS(mapOf("appSource" to "hyxj"), phone, "login")) {
                    is ApiResult.Success -> ToastUtils.show("验证码已发送")
                    is ApiResult.Error -> ToastUtils.show(result.exception.message ?: "验证码发送失败")
                }
            }
        }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            val phone = phone()
            val code = findViewById<EditText>(R.id.et_login_code).text.toString().trim()
            if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) {
                ToastUtils.show("请输入正确的手机号码")
                return@setOnClickListener
            }
            // The code is only checked for being empty; its format is left to the server.
            if (code.isEmpty()) {
                ToastUtils.show("请输入验证码")
                return@setOnClickListener
            }
            val deviceInfo = mapOf<String, Any>("appSource" to "hyxj", "deviceId" to DeviceUtils.getDeviceId())
            scope.launch {
                when (val result = repository.login(deviceInfo, phone, code)) {
                    is ApiResult.Success -> {
                        DefinitionFactory.put("is_login", true)
                        // A success with no data or no token stores an empty string as the token,
                        // while is_login is still set to true.
                        DefinitionFactory.put("login_token", result.data?.token ?: "")
                        DefinitionFactory.put("login_phone", phone)
                        ToastUtils.show("登录成功")
                        // Only this path sets result 200; leaving by the back icon finishes with
                        // the default result.
                        setResult(200)
                        finish()
                    }
                    is ApiResult.Error -> ToastUtils.show(result.exception.message ?: "登录失败")
                }
            }
        }
    }

    private fun phone(): String {
        return findViewById<EditText>(R.id.et_login_phone).text.toString().trim()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
