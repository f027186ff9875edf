/*
 * Robolectric tests for the settings tab of HomeActivity, run against the local backend stub.
 * Setup starts the stub and saves its config.json, so checkUpdate's rewrites can be undone after
 * each test. It also stores a switch flag and a privacy URL in DefinitionFactory, then opens the
 * home screen and taps ll_four. next() takes started activities one at a time from the shadow's
 * queue. Update checks wait for the view model to publish a new config result, and account
 * clearing is checked against a 3 second delay.
 */
package com.camera.app.ui.feedback

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import app.base.common.ui.web.WebActivity
import app.location.service.locate.DefinitionFactory
import app.util.common.helper.AppInfo
import com.caltatra.ueyettehs.dhhshshs.HomeActivity
import com.caltatra.ueyettehs.dhhshshs.bxbxgsfs.LoginActivity
import com.caltatra.ueyettehs.dhhshshs.click
import com.caltatra.ueyettehs.dhhshshs.idleFor
import com.caltatra.ueyettehs.dhhshshs.idleUntil
import com.google.gson.Gson
import com.zj.camera.haiyu.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private lateinit var home: HomeActivity
    private lateinit var seedConfig: String

    @Before
    fun openSettingsTab() {
        Backend.start()
        // Kept so restoreConfig can write it back; otherwise later tests would read the last
        // rewritten config.
        seedConfig = Backend.read("config.json")
        // person_p set to true makes the switch show as checked, and privacy_agreement points the
        // privacy page at the stub.
        DefinitionFactory.put("person_p", true)
        DefinitionFactory.put("privacy_agreement", "http://127.0.0.1:18923/page/privacy.html")
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        click(home.findViewById(R.id.ll_four))
    }

    @After
    fun restoreConfig() = Backend.write("config.json", seedConfig)

    private fun <T : View> view(id: Int): T = home.findViewById(id)

    /**
     * Pops the next started activity and returns null when none is queued.
     */
    private fun next(): Intent = shadowOf(home).nextStartedActivity

    @Test
    fun showsVersionKeepsTheSwitchAndRowsOpenTheirPages() {
        assertEquals("V ${AppInfo.version()}", view<TextView>(R.id.tv_version).text.toString())
        assertTrue(view<CheckBox>(R.id.cb_switch).isChecked)
        view<CheckBox>(R.id.cb_switch).performClick()
        // Unchecking stores false; reading with default true means a missing key would also fail
        // the check.
        assertFalse(DefinitionFactory.getBoolean("person_p", true))

        click(view(R.id.rl_about))
        // Starts the about screen from the captured intent to check its version text and app name.
        val about = Robolectric.buildActivity(AboutActivity::class.java, next()).setup().get()
        assertEquals("版本 V${AppInfo.version()}", about.findViewById<TextView>(R.id.tv_about_version).text.toString())
        assertEquals(about.getString(R.string.app_name), about.findViewById<TextView>(R.id.tv_about_name).text.toString())

        click(view(R.id.rl_ys))
        val web = Robolectric.buildActivity(WebActivity::class.java, next()).setup().get()
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.tv_web_title).text.toString())
        assertEquals("http://127.0.0.1:18923/page/privacy.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        // These three rows are checked only by the title extra they pass; their targets are not
        // started.
        val rows = mapOf(R.id.rl_xy to "用户协议", R.id.rl_sdk to "第三方SDK列表", R.id.rl_detailed to "收集个人信息明示清单")
        for ((row, title) in rows) {
            click(view(row))
            assertEquals(title, next().getStringExtra("title"))
        }
        click(view(R.id.rl_fb))
        assertEquals(FeedbackActivity::class.java.name, next().component!!.className)
    }

    private fun checkUpdate(status: Int, info: Map<String, Any>) {
        // Encodes twice, so configValue is a JSON string holding the info object, not a nested
        // object.
        val value = Gson().toJson(Gson().toJson(info))
        Backend.write("config.json", """{"version_message_info":{"status":$status,"configValue":$value}}""")
        // single() fails unless exactly one SettingsFragment is attached.
        val settings = home.supportFragmentManager.fragments.single { it is SettingsFragment } as SettingsFragment
        val before = settings.mViewModel.configResult.value
        click(view(R.id.rl_update))
        // Waits on identity: a new configResult object, even one with equal contents, shows the
        // answer arrived.
        idleUntil { settings.mViewModel.configResult.value !== before }
    }

    @Test
    fun updateCheckAnswersEachVersionCase() {
        // A higher versionId shows a cancelable dialog with the body as its message, and its
        // positive button opens the download URL.
        checkUpdate(1, mapOf("versionId" to "99.0.0", "versionBody" to "新功能", "downloadUrl" to "http://127.0.0.1:18923/page/download.html", "mustUpdate" to false))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("新功能", shadowOf(dialog).message.toString())
        assertTrue(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("http://127.0.0.1:18923/page/download.html", next().dataString)

        // Setting mustUpdate to true makes the dialog not cancelable.
        checkUpdate(1, mapOf("versionId" to "99.0.1", "versionBody" to "必须更新", "downloadUrl" to "http://x/d", "mustUpdate" to true))
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable)

        val shownDialog = ShadowAlertDialog.getLatestAlertDialog()
        // A versionId equal to the app's version shows the up-to-date toast instead of a dialog.
        checkUpdate(1, mapOf("versionId" to AppInfo.version(), "versionBody" to "", "downloadUrl" to "", "mustUpdate" to false))
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        checkUpdate(0, mapOf("versionId" to "99.0.2"))
        // Status 0 adds one toast, the second in this test.
        assertEquals(2, ShadowToast.shownToastCount())
        checkUpdate(1, mapOf("versionBody" to "没有版本号"))
        // A missing versionId adds no toast and no dialog: the latest dialog is still the one from
        // the mustUpdate case.
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(shownDialog === ShadowAlertDialog.getLatestAlertDialog())
    }

    private fun confirmLatest() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idleFor(0) lets work posted by the click run before the next check.
        idleFor(0)
    }

    private fun assertClearedAfterThreeSeconds() {
        // Clearing runs on a 3000 ms delay. At 2900 ms nothing has changed yet; at 3000 ms the
        // screen is finishing and the login data, switch flag and privacy URL are all cleared.
        idleFor(2900)
        assertTrue(DefinitionFactory.getBoolean("is_login"))
        assertFalse(home.isFinishing)
        idleFor(100)
        assertTrue(home.isFinishing)
        assertFalse(DefinitionFactory.getBoolean("is_login"))
        assertEquals("", DefinitionFactory.getString("login_token"))
        assertEquals("", DefinitionFactory.getString("login_phone"))
        assertFalse(DefinitionFactory.getBoolean("person_p", true))
        assertTrue(DefinitionFactory.getString("privacy_agreement").isNullOrEmpty())
    }

    private fun logIn() {
        // Stored login state that clearing and logout must remove.
        DefinitionFactory.put("is_login", true)
        DefinitionFactory.put("login_token", "t")
        DefinitionFactory.put("login_phone", "13812345678")
    }

    @Test
    fun deleteAccountAsksTwiceThenClearsTheStoredData() {
        logIn()
        // Delete asks through two separate dialogs, while revoke asks through one.
        click(view(R.id.rl_delete))
        val first = ShadowAlertDialog.getLatestAlertDialog()
        confirmLatest()
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        confirmLatest()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertClearedAfterThreeSeconds()
    }

    @Test
    fun revokeAsksOnceThenClearsTheStoredData() {
        logIn()
        click(view(R.id.rl_delete_user))
        confirmLatest()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertClearedAfterThreeSeconds()
    }

    @Test
    fun avatarOpensLoginAndResult200ShowsTheMaskedPhoneUntilLogout() {
        assertEquals("点击头像登录", view<TextView>(R.id.tv_phone).text.toString())
        assertEquals(View.GONE, view<View>(R.id.tv_logout).visibility)
        click(view(R.id.im_photo))
        val login = next()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        logIn()
        // Result code 200 from the login screen refreshes the header from the stored login data,
        // and the phone shows with its middle four digits masked.
        shadowOf(home).receiveResult(login, 200, null)
        idleFor(0)
        assertEquals("138****5678", view<TextView>(R.id.tv_phone).text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.tv_logout).visibility)
        click(view(R.id.tv_logout))
        assertFalse(DefinitionFactory.getBoolean("is_login"))
        assertEquals("", DefinitionFactory.getString("login_token"))
        assertEquals("点击头像登录", view<TextView>(R.id.tv_phone).text.toString())
        // Logout starts no other screen.
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
