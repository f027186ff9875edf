/*
 * Shows a splash screen that stores agreement page links, asks for privacy consent once, then
 * opens the home screen after a delay. initData first fills the agreement keys in
 * DefinitionFactory, either with fixed values for a matching channel or from a background server
 * request. It then checks the stored "privacy_agreed" flag. If the flag was already set, or once
 * the user agrees, proceed requests account values and posts a 3-second jump to HomeActivity,
 * while disagreeing closes the activity. onDestroy clears the shared handler so a pending jump
 * never fires after the splash is gone.
 */
package com.caltatra.ueyettehs.dhhshshs.yetejxjs

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import app.location.service.locate.ChannelUtil
import app.location.service.locate.DefinitionFactory
import app.datasource.remote.session.ApiServiceFactory
import app.ui.widget.dialog.privacy.PrivacyDialog
import app.widget.common.dialog.CommonDialog
import com.caltatra.ueyettehs.dhhshshs.HomeActivity
import com.app.photo.ui.base.BaseActivity
import com.faerqwr.rqwrwe.cxarerw.AppHolder
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.zj.camera.haiyu.R

class SplashActivity : BaseActivity() {

    /**
     * Holds the delayed jump; onDestroy removes everything posted here.
     */
    private val handler = Handler()
    private var splashDialog: CommonDialog? = null
    /**
     * CLEAR_TOP removes activities above an existing HomeActivity in the task, and finish drops
     * the splash from the back stack.
     */
    private val jumpRunnable = Runnable {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }


    override fun getLayoutId() = R.layout.activity_splash

    override fun initListeners() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The server path runs asynchronously, so its values may be stored after this method
        // returns.
        checkChannelAndLoadAgreements()
        // A true flag skips the dialog on every later launch.
        if (DefinitionFactory.getBoolean("privacy_agreed")) {
            proceed()
            return
        }
        PrivacyDialog.show(this, object : PrivacyDialog.Callback {
            override fun onAgree() {
                // Stored before the jump so the next launch takes the early path above.
                DefinitionFactory.put("privacy_agreed", true)
                (AppHolder.getInstance() as AppHolder).initAccountSdk()
                proceed()
            }
            override fun onDisagree() {
                finish()
            }
        })
    }

    // Baidu channel builds use fixed agreement pages; other channels load them from the server.
    private fun checkChannelAndLoadAgreements() {
        val channel = ChannelUtil.getChannel(this)
        if (channel.contains("baidu")) {
            DefinitionFactory.put("privacy_agreement", "https://h5.exampleco.example/protocol-config/hyxj/be3e16ae07ba4317b08cf3aedeec8007.html")
            DefinitionFactory.put("user_agreement", "https://h5.exampleco.example/protocol-config/hyxj/3a2057b9af784feba34085eb99527aba.html")
            DefinitionFactory.put("sdk_list_agreement", "https://h5.exampleco.example/protocol-config/hyxj/422d7ea39afe448898c771c2d5652ef5.html")
            DefinitionFactory.put("detailed_list_agreement", "https://h5.exampleco.example/protocol-config/hyxj/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // The scope is not tied to the activity, so the request keeps running after the splash
        // finishes.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = ApiServiceFactory(2).build()
                val response = service.getAgreementList()
                // Any other result leaves previously stored links unchanged.
                if (response.code == 200 && response.data != null) {
                    for (item in response.data!!) {
                        // A null item matches none of the checks, because the safe call yields
                        // null. For example, protocolType 7 stores its URL under
                        // sdk_list_agreement, and a later item with the same type overwrites it.
                        if (item?.protocolType == 1) {
                            DefinitionFactory.put("privacy_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 2) {
                            DefinitionFactory.put("user_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 7) {
                            DefinitionFactory.put("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 8) {
                            DefinitionFactory.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun proceed() {
        scheduleJump()
    }

    private fun scheduleJump() {
        // Runs on both paths, including after onAgree already called the app holder's
        // initAccountSdk.
        initAccountSdk()
        splashDialog?.dismiss()
        // Each call posts another jump, 3000 ms after scheduling.
        handler.postDelayed(jumpRunnable, 3000)
    }

    private fun initAccountSdk() {
        // Both requests pass the same arguments, but each overrides a different callback: the
        // first stores ak/sk from zijieInfro, and the second stores bd_ak/bd_sk.
        KeyInfro.getAcccount("hyxj", false, "exampleco", object : AccountCallBack() {
            override fun zijieInfro(ak: String, sk: String) {
                DefinitionFactory.put("ak", ak)
                DefinitionFactory.put("sk", sk)
            }
        })
        KeyInfro.getAcccount("hyxj", false, "exampleco", object : AccountCallBack() {
            override fun baiduInfro(bd_ak: String, bd_sk: String) {
                DefinitionFactory.put("bd_ak", bd_ak)
                DefinitionFactory.put("bd_sk", bd_sk)
            }
        })
    }

    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        // A null token removes all pending callbacks, including jumpRunnable.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed so the splash can't be left during the delay, while other keys get
        // default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
