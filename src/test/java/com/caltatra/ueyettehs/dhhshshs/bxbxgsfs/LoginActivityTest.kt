/*
 * Walks LoginActivity through an SMS login against Backend. It requests a code for a phone number
 * and reads the code Backend issued. It first submits a different six-digit code and expects the
 * error toast with no login stored. It then submits the right code and expects the activity to
 * finish with result 200, DefinitionFactory to hold is_login, the phone and a token, and that
 * token to appear in Backend's users.json.
 */
package com.caltatra.ueyettehs.dhhshshs.bxbxgsfs

import android.widget.EditText
import app.location.service.locate.DefinitionFactory
import com.caltatra.ueyettehs.dhhshshs.idleUntil
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun smsCodeThenWrongCodeStaysAndRightCodeStoresTheLoginWithResult200() {
        Backend.start()
        val phone = "13912345678"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_login_phone).setText(phone)
        login.findViewById<android.view.View>(R.id.tv_get_code).performClick()
        // The code request runs off the main thread, so idleUntil keeps the looper running until
        // Backend has recorded a code for this phone.
        idleUntil { Backend.smsCode(phone) != null }
        val code = Backend.smsCode(phone)!!

        val codeField = login.findViewById<EditText>(R.id.et_login_code)
        // Picks a wrong code that can never equal the issued one: 111111 if the issued code is
        // 000000, otherwise 000000.
        codeField.setText(if (code == "000000") "111111" else "000000")
        login.findViewById<android.view.View>(R.id.tv_login).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(login.isFinishing)
        // A rejected code must leave no login flag stored.
        assertFalse(DefinitionFactory.getBoolean("is_login"))

        codeField.setText(code)
        login.findViewById<android.view.View>(R.id.tv_login).performClick()
        idleUntil { login.isFinishing }
        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(DefinitionFactory.getBoolean("is_login"))
        assertEquals(phone, DefinitionFactory.getString("login_phone"))
        // The token saved on the device must be one Backend stored for the user.
        assertTrue(Backend.read("users.json").contains(DefinitionFactory.getString("login_token")!!))
    }
}
