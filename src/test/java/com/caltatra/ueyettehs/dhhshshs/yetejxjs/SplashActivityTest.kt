/*
 * Drives SplashActivity through its consent dialog and checks what it stores in DefinitionFactory
 * and when it opens HomeActivity. Agreeing records privacy_agreed and fills the key pairs from the
 * Backend, then jumps to Home three seconds later. Declining finishes without a jump, and a stored
 * consent skips the dialog. Agreement links come from the Backend, or from fixed values for one
 * channel. The idleFor and idleUntil helpers advance the main looper so delayed posts run on a
 * known clock.
 */
package com.caltatra.ueyettehs.dhhshshs.yetejxjs

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import app.location.service.locate.DefinitionFactory
import com.caltatra.ueyettehs.dhhshshs.HomeActivity
import com.caltatra.ueyettehs.dhhshshs.edit.HomeFragment
import com.caltatra.ueyettehs.dhhshshs.idleFor
import com.caltatra.ueyettehs.dhhshshs.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.backend.Backend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun consentLeadsToHomeWithItsFirstTab() {
        // Started before the activity so the requests it makes are answered.
        Backend.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Three seconds covers the delay before the jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // Only the first tab's fragment is visible when Home opens.
        val shown = home.supportFragmentManager.fragments.filter { it.isVisible }
        assertEquals(listOf(HomeFragment::class.java), shown.map { it.javaClass })
    }

    /**
     * Agreement link keys, checked together in the channel tests.
     */
    private val keys = listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")

    @Test
    fun agreeStoresConsentAndBothKeyPairsThenOpensHomeThreeSecondsLater() {
        Backend.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A zero idle runs only tasks already due, which is enough for the consent flag to be
        // written.
        idleFor(0)
        assertTrue(DefinitionFactory.getBoolean("privacy_agreed"))
        // Key pairs arrive asynchronously, so the test waits for both secrets before it checks the
        // ids.
        idleUntil { DefinitionFactory.getString("sk") != null && DefinitionFactory.getString("bd_sk") != null }
        assertEquals("standin-ak-0001", DefinitionFactory.getString("ak"))
        assertEquals("standin-bd-ak-0001", DefinitionFactory.getString("bd_ak"))
        // The 2900/100 split pins the delay: nothing has started at 2900 ms, and Home is open by
        // 3000 ms.
        idleFor(2900)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(100)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeFinishesWithNoJump() {
        // No Backend is started; declining needs none.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleFor(3000)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        // Declining stores no consent.
        assertFalse(DefinitionFactory.getBoolean("privacy_agreed"))
    }

    @Test
    fun secondStartSkipsTheDialogAndBackIsConsumed() {
        DefinitionFactory.put("privacy_agreed", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // onKeyDown returning true means back is consumed, and the activity keeps running until
        // the timed jump.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
        idleFor(3000)
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun destroyedBeforeTheJumpOpensNothing() {
        DefinitionFactory.put("privacy_agreed", true)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Destroyed well before the 3000 ms mark, so the pending jump must not start Home
        // afterwards.
        controller.pause().stop().destroy()
        idleFor(3000)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun otherChannelsStoreTheBackendsAgreementsOfTypes1278Only() {
        Backend.start()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // No dialog is clicked, so the links are fetched at start rather than on consent.
        idleUntil { keys.all { DefinitionFactory.getString(it) != null } }
        val base = "http://127.0.0.1:18923/page/"
        // Each key holds the page named after it without the _agreement suffix, for example
        // privacy_agreement holds privacy.html.
        assertEquals(listOf("privacy", "user", "sdk_list", "detailed_list").map { "$base$it.html" }, keys.map { DefinitionFactory.getString(it) })
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Scanning every value stored in app_data shows the extra page was dropped, not just kept
        // under another key.
        assertFalse(app.getSharedPreferences("app_data", 0).all.values.contains("${base}other.html"))
    }

    @Test
    fun baiduChannelStoresTheFixedAgreements() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The channel is set before build() so the activity reads it at start.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("UMENG_CHANNEL", "baidu")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Checked straight after setup, with no idling and no Backend, so these links are set
        // synchronously from fixed values.
        assertTrue(keys.all { DefinitionFactory.getString(it)!!.startsWith("https://h5.exampleco.example/protocol-config/hyxj/") })
    }
}
