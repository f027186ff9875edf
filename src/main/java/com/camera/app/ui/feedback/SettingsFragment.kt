/*
 * Drives a settings screen: prepareLoad stores two flags, calls initAccountSdk, shows the
 * installed version and wires a click handler on each row. The update row asks the view model for
 * the "version_message_info" config, and the observer set in initObservers parses the returned
 * JSON into VersionInfo and then shows either a VersionDialog or a toast. Login state comes from
 * LoginState and the DefinitionFactory key store, and the header is redrawn by updateLoginState
 * after logout or a successful return from LoginActivity. The account-deletion and revoke flows
 * both end by posting exitRunnable, which wipes stored user data and finishes every activity in
 * the task.
 */
package com.camera.app.ui.feedback

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.alranex.uyeytesk.iuewooss.ConfigRequest
import com.alranex.uyeytesk.iuewooss.ConfigResult
import com.alranex.uyeytesk.iuewooss.VersionInfo
import com.caltatra.ueyettehs.dhhshshs.bxbxgsfs.LoginActivity
import com.app.photo.ui.base.BaseVmFragment
import com.google.gson.Gson
import com.vvrerwwa.vvggsas.iuyeyeshs.SettingsViewModel
import app.base.common.ui.web.BeanDefinition
import app.dialog.common.widget.ConfirmDialog
import app.dialog.common.widget.VersionDialog
import app.runtime.common.state.AppRuntime
import app.user.common.login.LoginState
import app.util.common.helper.AppInfo
import app.location.service.locate.ChannelUtil
import app.location.service.locate.ClickHelper
import app.util.common.helper.ConfigCache
import app.location.service.locate.DefinitionFactory
import com.faerqwr.rqwrwe.cxarerw.AppHolder
import app.location.service.locate.StatusBarHelper
import app.location.service.locate.ToastUtils
import app.util.common.helper.UserManager
import app.util.common.helper.VersionCompare
import kotlinx.android.synthetic.main.fragment_settings.*
import org.jetbrains.anko.support.v4.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 设置页面
 */
class SettingsFragment: BaseVmFragment<SettingsViewModel>() {

    /**
     * Created on the first tap of rl_delete and reused after that; type 0 is the first of two
     * confirmation steps before the exit.
     */
    private var accountDeleteDialog:ConfirmDialog?=null

    /**
     * Second deletion step (type 1), created on the first call of showAccountDeleteConfirmDialog
     * and kept for reuse.
     */
    private var accountDeleteConfirmDialog:ConfirmDialog?=null

    /**
     * Replaced by a new dialog each time a config result reports a newer version.
     */
    private var versionDialog:VersionDialog?=null

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int {
        return 2131427476
    }

    override fun initObservers() {
        // Parsing happens before status is checked; a null configValue makes Gson return null,
        // which the versionId check below treats as no result.
        mViewModel.configResult.observe(this) { result: ConfigResult ->
            val versionInfo: VersionInfo? = Gson().fromJson(
                result.configValue,
                VersionInfo::class.java
            )
            // Status 1 is the only case that can show a dialog; any other status gets the same
            // "already latest" toast as an up-to-date version.
            when(result.status){
                1->{
                    // A result without versionId ends silently, with neither dialog nor toast.
                    if (versionInfo?.versionId==null){
                        return@observe
                    }

                    // A dialog is built only when VersionCompare.isNewer, given AppInfo.version()
                    // and the server versionId, returns true; otherwise the user is told they are
                    // on the latest version.
                    if (VersionCompare.isNewer(AppInfo.version(), versionInfo.versionId!!)){
                        // versionBody, downloadUrl and mustUpdate are read with !!, so each must
                        // be present in the JSON whenever a newer versionId is reported.
                        versionDialog= VersionDialog(requireActivity(), versionInfo.versionId!!, versionInfo.versionBody!!, versionInfo.downloadUrl!!,versionInfo.mustUpdate!!)
                        versionDialog!!.show()
                    }else{
                        ToastUtils.show("您已是最新版本")
                    }

                }
                else->{
                    ToastUtils.show("您已是最新版本")
                    return@observe
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // 100 matches the request code used to launch LoginActivity from the header, and only
            // a 200 result counts as a completed login that refreshes the header.
            if (requestCode == 100 && resultCode == 200) {
                updateLoginState()
            }
        } catch (e: Exception) {

        }
    }

    override fun prepareLoad() {
        DefinitionFactory.put("isFirst",true)
        DefinitionFactory.put("isFirst1",true)
        (AppHolder.getInstance() as AppHolder).initAccountSdk()
        StatusBarHelper.setStatusBarPadding(requireActivity(), rl_pro_top)
        StatusBarHelper.setLightStatusBar(requireActivity())
        // Shows the installed version with a "V " prefix, so version 2.3.0 is displayed as "V
        // 2.3.0".
        tv_version.text = "V ${AppInfo.version()}"
        // Runs before the other rows are wired, so tv_phone and tv_logout show the stored login
        // state as soon as the screen loads.
        setupLoginActions()
        ClickHelper.setOnClick(rl_about, object : ClickHelper.OnClickListener {
            override fun onClick() {
                startActivity<AboutActivity>()
            }
        })
        // The row is hidden before its click handler is attached below.
        rl_project.visibility=View.GONE
        // The switch mirrors "person_p" and writes every change straight back; exitRunnable later
        // resets the same key to false.
        cb_switch.isChecked = DefinitionFactory.getBoolean("person_p")
        cb_switch.setOnCheckedChangeListener { _, isChecked ->
            DefinitionFactory.put("person_p", isChecked)
        }

        ClickHelper.setOnClick(rl_project, object : ClickHelper.OnClickListener {
            override fun onClick() {}
        })
        ClickHelper.setOnClick(rl_ys, object : ClickHelper.OnClickListener {
            override fun onClick() {
                BeanDefinition.openPage(requireActivity(),"privacy_agreement","隐私政策",0)
            }
        })
        ClickHelper.setOnClick(rl_xy, object : ClickHelper.OnClickListener {
            override fun onClick() {
                BeanDefinition.openPage(requireActivity(),"user_agreement","用户协议",0)
            }
        })
        ClickHelper.setOnClick(rl_fb, object : ClickHelper.OnClickListener {
            override fun onClick() {
                startActivity<FeedbackActivity>()
            }
        })

        /**
         * 检查更新
         */
        ClickHelper.setOnClick(rl_update, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Each tap sends a fresh request, and the answer arrives later through
                // configResult, which is observed in initObservers.
                mViewModel.requestConfig(ConfigRequest().apply {
                    this.appSource="hyxj"
                    this.channelName = ChannelUtil.getChannel(requireActivity())
                    this.configKey= "version_message_info"
                })
            }
        })

        /**
         * 注销
         */
        ClickHelper.setOnClick(rl_delete, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Built once and kept, so repeated taps show the same dialog instance.
                if (accountDeleteDialog==null){
                    accountDeleteDialog= ConfirmDialog(requireActivity(),0)
                }
                // Confirming here does not act directly. It opens a second confirmation (type 1)
                // in showAccountDeleteConfirmDialog.
                accountDeleteDialog!!.setOnConfirm(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {
                        showAccountDeleteConfirmDialog()
                    }
                })
                accountDeleteDialog!!.show()
            }
        })

        /**
         * 撤销协议
         */
        ClickHelper.setOnClick(rl_delete_user, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Revoking uses dialog type 2 and, unlike account deletion, schedules the exit
                // after a single confirmation.
                if (revokeDialog==null){
                    revokeDialog= ConfirmDialog(requireActivity(), 2)
                }
                revokeDialog!!.setOnConfirm(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {
                        Toast.makeText(requireActivity(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                        // After 3000 ms, exitRunnable clears the stored login and user data and
                        // closes the app, matching the 3s in the toast.
                        exitHandler.postDelayed(exitRunnable, 3000)
                    }
                })
                revokeDialog!!.show()
            }
        })

        ClickHelper.setOnClick(rl_sdk, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // These two pages are opened without the trailing 0 argument that the privacy and
                // user agreement rows pass.
                BeanDefinition.openPage(requireActivity(),"sdk_list_agreement","第三方SDK列表")
            }
        })

        ClickHelper.setOnClick(rl_detailed, object : ClickHelper.OnClickListener {
            override fun onClick() {
                BeanDefinition.openPage(requireActivity(),"detailed_list_agreement","收集个人信息明示清单")
            }
        })
    }

    /**
     * 撤销
     */
    private var revokeDialog: ConfirmDialog?=null

    /**
     * 注销确认弹窗
     */
    fun showAccountDeleteConfirmDialog() {
        // Built on the first call and reused on later calls.
        if (accountDeleteConfirmDialog==null){
            accountDeleteConfirmDialog= ConfirmDialog(requireActivity(),1)
        }
        accountDeleteConfirmDialog!!.setOnConfirm(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // Same 3000 ms delayed exit as the revoke path, so the "3s" in the toast matches
                // the real delay.
                exitHandler.postDelayed(exitRunnable, 3000)
            }
        })
        accountDeleteConfirmDialog!!.show()
    }

    override fun loadData() {}

    /**
     * Both exit paths post exitRunnable here, and exitRunnable clears this handler before it does
     * anything else.
     */
    private var exitHandler = Handler(Looper.getMainLooper())

    /**
     * Clears stored user state, then finishes the task. The exiting flag is set before the stores
     * are wiped, and "person_p" is reset so consent must be given again.
     */
    private val exitRunnable = Runnable {

        // Drops any other pending exit post. If both confirmation flows were confirmed within the
        // same 3 s window, the wipe runs only once.
        exitHandler.removeCallbacksAndMessages(null)
        DefinitionFactory.put("permission",0L)
        //清除所有的用户数据
        AppRuntime.setExiting(true)
        DefinitionFactory.put("person_p",false)
        UserManager.get().clear()
        ConfigCache.get().clear()
        DefinitionFactory.put("is_login", false)
        // The same three login keys that a manual logout clears in setupLoginActions.
        DefinitionFactory.put("login_token", "")
        DefinitionFactory.put("login_phone", "")
        // If the fragment has been detached during the delay, activity is null and nothing is
        // finished, but the data above is still cleared.
        activity?.finishAffinity()
    }

    override fun createViewModel(): SettingsViewModel {
        return getViewModel(SettingsViewModel::class)
    }

    /**
     * 设置登录相关的点击事件
     */
    fun setupLoginActions() {
        // Draws the header from stored state before the click handlers below are attached.
        updateLoginState()

        ClickHelper.setOnClick(tv_logout, object : ClickHelper.OnClickListener {
            override fun onClick() {
                // A logout here only clears the three login keys and redraws the header; the
                // UserManager and ConfigCache wipes done by exitRunnable are not repeated.
                if (LoginState.isLoggedIn()) {
                    // 已登录，执行退出登录
                    DefinitionFactory.put("is_login", false)
                    DefinitionFactory.put("login_token", "")
                    DefinitionFactory.put("login_phone", "")
                    updateLoginState()
                } else {
                    // 未登录，跳转到登录界面
                    val intent = Intent(requireActivity(), LoginActivity::class.java)
                    startActivityForResult(intent, 100)
                }
            }
        })

        // Tapping the avatar opens login only while logged out; while logged in, the tap does
        // nothing.
        ClickHelper.setOnClick(im_photo, object : ClickHelper.OnClickListener {
            override fun onClick() {
                if (!LoginState.isLoggedIn()) {
                    val intent = Intent(requireActivity(), LoginActivity::class.java)
                    // Uses the same request code 100 that onActivityResult checks.
                    startActivityForResult(intent, 100)
                }
            }
        })
    }

    /**
     * 更新登录状态UI
     */
    private fun updateLoginState() {
        if (LoginState.isLoggedIn()) {
            tv_logout.visibility = View.VISIBLE
            val phone = DefinitionFactory.getString("login_phone")
            // When logged in but no phone is stored, tv_phone keeps its previous text, for example
            // the logged-out prompt from an earlier render.
            if (!phone.isNullOrEmpty()) {
                tv_phone.text = LoginState.maskPhone(DefinitionFactory.getString("login_phone"))
            }
        } else {
            // The logged-out prompt points the user to the avatar, whose handler in
            // setupLoginActions opens LoginActivity.
            tv_phone.text = "点击头像登录"
            tv_logout.visibility = View.GONE
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes anything still queued on mainHandler when the fragment is destroyed; exitHandler
        // is a separate handler and is cleared only by exitRunnable.
        mainHandler.removeCallbacksAndMessages(null)
    }

}
