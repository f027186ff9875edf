/*
 * Starts HomeActivity with a chosen channel and checks where each entry on its home and photo tabs
 * leads: feedback, category screens by type, the camera, the picker by type, and help. home()
 * writes the channel into the app's metadata before building the activity, so each call sets it
 * again before its screen is created. The last test follows one category into CategoryActivity,
 * then switches to the second tab to open and close help.
 */
package com.caltatra.ueyettehs.dhhshshs.edit

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.permission.service.locate.PermissionHelper
import com.camera.app.ui.feedback.FeedbackActivity
import com.cameraapp.core.ui.category.list.CategoryActivity
import com.caltatra.ueyettehs.dhhshshs.HomeActivity
import com.caltatra.ueyettehs.dhhshshs.assertOpens
import com.caltatra.ueyettehs.dhhshshs.camera.HelpActivity
import com.caltatra.ueyettehs.dhhshshs.camera.HomeCameraActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.caltatra.ueyettehs.dhhshshs.click
import com.caltatra.ueyettehs.dhhshshs.openTabFillingItsSlotOncePerLoad
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun grant() = shadowOf(app).grantPermissions(*PermissionHelper.storagePermissions())

    private fun home(channel: String = "official"): HomeActivity {
        // The channel is written into the package info the activity reads, so it must be set
        // before build(). The default channel hides the record row.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("UMENG_CHANNEL", channel)
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    @Test
    fun homeTabEntriesOpenFeedbackCategoriesAndThePicker() {
        val a = home()
        val v = a.supportFragmentManager.fragments.single { it is HomeFragment }.requireView()
        assertEquals(View.GONE, v.findViewById<View>(R.id.tv_record).visibility)
        // assertOpens returns the started intent, read here for feedbackType 2. The -1 default
        // makes a missing extra fail.
        assertEquals(2, assertOpens(a, v.findViewById(R.id.im_report), FeedbackActivity::class.java).getIntExtra("feedbackType", -1))
        // Two entries share type 22; tv_mhl opens type 1, which the last test follows into the
        // picker.
        val categories = listOf(R.id.im_make to 22, R.id.tv_rxtx to 22, R.id.tv_mhl to 1, R.id.tv_tppf to 23, R.id.tv_znbm to 3)
        for ((id, type) in categories) assertOpens(a, v.findViewById(id), CategoryActivity::class.java, "type" to type)
        for ((id, type) in listOf(R.id.tv_tt to 14, R.id.tv_hb to 15)) assertOpens(a, v.findViewById(id), PhotoPickActivity::class.java, "type" to type)
        // a baidu channel shows the record row
        val baidu = home("baidu").supportFragmentManager.fragments.single { it is HomeFragment }.requireView()
        assertEquals(View.VISIBLE, baidu.findViewById<View>(R.id.tv_record).visibility)
    }

    @Test
    fun photoTabEntriesOpenTheCameraCategoriesPickerAndHelpAndFillTheAdOncePerLoad() {
        // Switches to the ll_two tab and returns the activity together with that tab's view.
        val (a, v) = openTabFillingItsSlotOncePerLoad(R.id.ll_two, HomeFragment2::class.java)

        for (id in listOf(R.id.tv_take_photo, R.id.iv_take_photo)) assertOpens(a, v.findViewById(id), HomeCameraActivity::class.java)
        val categories = listOf(R.id.home_camera_image_lzpxf to 2, R.id.home_camera_image_rxmh to 1, R.id.rl_home_fgzh to 20, R.id.ll_tpzq to 21, R.id.home_btn_rxtx to 22)
        for ((id, type) in categories) assertOpens(a, v.findViewById(id), CategoryActivity::class.java, "type" to type)
        // These tool types match the picker's routes: 11 and 12 crop, and 13 to 15 edit.
        val tools = listOf(R.id.rl_cj to 11, R.id.rl_cj9 to 12, R.id.rl_wz to 13, R.id.rl_tz to 14, R.id.rl_hb to 15)
        for ((id, type) in tools) assertOpens(a, v.findViewById(id), PhotoPickActivity::class.java, "type" to type)
        assertOpens(a, v.findViewById(R.id.rl_pj), HelpActivity::class.java)
    }

    @Test
    fun categoryOpensThePickerWithItsTypeAndHelpCloses() {
        val a = home()
        val v = a.supportFragmentManager.fragments.single { it is HomeFragment }.requireView()
        val intent = assertOpens(a, v.findViewById(R.id.tv_mhl), CategoryActivity::class.java)
        // The intent from the home entry is reused, so CategoryActivity receives type 1.
        val category = Robolectric.buildActivity(CategoryActivity::class.java, intent).setup().get()
        assertEquals("人像漫画", category.findViewById<TextView>(R.id.tv_category_title).text)
        // Start passes the category's type on to the picker unchanged.
        assertOpens(category, category.findViewById(R.id.tv_category_start), PhotoPickActivity::class.java, "type" to 1)

        // The tab switch must come before HomeFragment2 is looked up.
        click(a.findViewById(R.id.ll_two))
        val photo = a.supportFragmentManager.fragments.single { it is HomeFragment2 }.requireView()
        val help = Robolectric.buildActivity(HelpActivity::class.java, assertOpens(a, photo.findViewById(R.id.rl_pj), HelpActivity::class.java)).setup().get()
        // Back closes help by finishing it.
        click(help.findViewById(R.id.help_back))
        assertTrue(help.isFinishing)
    }
}
