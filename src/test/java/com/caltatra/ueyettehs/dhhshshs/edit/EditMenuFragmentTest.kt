/*
 * Hosts EditMenuFragment in a BlankFragment activity and uses assertOpens to check that the splice
 * entry opens HelpActivity, while the cute, decal and text entries open PhotoPickActivity with
 * types 12, 14 and 13.
 */
package com.caltatra.ueyettehs.dhhshshs.edit

import androidx.test.core.app.ApplicationProvider
import app.permission.service.locate.PermissionHelper
import com.caltatra.ueyettehs.dhhshshs.assertOpens
import com.caltatra.ueyettehs.dhhshshs.camera.HelpActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.zj.camera.haiyu.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditMenuFragmentTest {
    @Test
    fun spliceOpensHelpAndTheOthersThePicker() {
        // Granted before the host starts, so the permission state is already set when the entries
        // are clicked.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(*PermissionHelper.storagePermissions())
        val host = Robolectric.buildActivity(BlankFragment::class.java).setup().get()
        val menu = EditMenuFragment()
        // commitNow attaches the fragment synchronously, so requireView does not throw on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, menu).commitNow()
        val v = menu.requireView()
        assertOpens(host, v.findViewById(R.id.cl_splice), HelpActivity::class.java)
        for ((id, type) in listOf(R.id.im_cute to 12, R.id.im_decal to 14, R.id.im_text to 13)) {
            assertOpens(host, v.findViewById(id), PhotoPickActivity::class.java, "type" to type)
        }
    }
}
