/*
 * Checks HomeActivity's four bottom tabs and its double-back exit. assertTab requires exactly one
 * visible tab fragment in fl_container, of the expected class. It also requires that only that tab
 * is selected, with the selected colour and its on icon, while the others show the normal colour
 * and their off icons. The tab test visits each tab and then returns to one, expecting fragments
 * to be created once and afterwards only shown and hidden. The back test moves lastBackPressTime
 * back by hand instead of waiting.
 */
package com.caltatra.ueyettehs.dhhshshs

import android.widget.ImageView
import android.widget.TextView
import com.caltatra.ueyettehs.dhhshshs.edit.HomeFragment
import com.caltatra.ueyettehs.dhhshshs.edit.HomeFragment2
import com.caltatra.ueyettehs.dhhshshs.yyetejsjs.CameraEditFragment
import com.camera.app.ui.feedback.SettingsFragment
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * Colour resource ids that are compared through getColor.
     */
    private val selected = 2131034160
    private val normal = 2131034180
    /**
     * tabs, texts, icons, onIcons and offIcons are indexed alike, so index i describes tab i in
     * each list.
     */
    private val tabs = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_four)
    private val texts = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four)
    private val icons = listOf(R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four)
    /**
     * Drawable resource ids each tab is expected to show when selected (onIcons) and when not
     * (offIcons), matched against createdFromResId.
     */
    private val onIcons = listOf(2131493127, 2131493131, 2131493125, 2131493129)
    private val offIcons = listOf(2131493128, 2131493132, 2131493126, 2131493130)

    // ImmersionBar keeps a fragment of its own in the manager too
    private fun tabFragments(a: HomeActivity) = a.supportFragmentManager.fragments.filter { it.id == R.id.fl_container }

    private fun assertTab(a: HomeActivity, tab: Int, fragment: Class<*>) {
        // Hidden fragments are filtered out, so this passes only if exactly one tab fragment is
        // visible.
        assertEquals(listOf(fragment), tabFragments(a).filter { !it.isHidden }.map { it.javaClass })
        for (i in 0..3) {
            assertEquals(i == tab, a.findViewById<android.view.View>(tabs[i]).isSelected)
            assertEquals(a.getColor(if (i == tab) selected else normal), a.findViewById<TextView>(texts[i]).currentTextColor)
            // Robolectric records the resource id each drawable was loaded from, which tells the
            // on and off icons apart.
            val icon = shadowOf(a.findViewById<ImageView>(icons[i]).drawable).createdFromResId
            assertEquals(if (i == tab) onIcons[i] else offIcons[i], icon)
        }
    }

    @Test
    fun eachTabShowsItsFragmentCreatedOnceThenShownAndHidden() {
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(HomeFragment::class.java, a.supportFragmentManager.findFragmentById(R.id.fl_container)!!.javaClass)
        assertTrue(a.findViewById<android.view.View>(R.id.ll_one).isSelected)
        assertEquals(a.getColor(selected), a.findViewById<TextView>(R.id.tv_one).currentTextColor)
        val kinds = listOf(HomeFragment::class.java, HomeFragment2::class.java, CameraEditFragment::class.java, SettingsFragment::class.java)
        // The order 1, 2, 3, 0 leaves the home tab for last, so going back to an already created
        // fragment is covered as well.
        for (i in listOf(1, 2, 3, 0)) {
            click(a.findViewById(tabs[i]))
            assertTab(a, i, kinds[i])
        }
        val photo = tabFragments(a).single { it is HomeFragment2 }
        click(a.findViewById(R.id.ll_two))
        assertTab(a, 1, HomeFragment2::class.java)
        // The same HomeFragment2 instance after revisiting shows the tab reuses its fragment
        // rather than adding a new one.
        assertSame(photo, tabFragments(a).single { it is HomeFragment2 })
        // Four fragments, one per tab, none of them duplicated.
        assertEquals(4, tabFragments(a).size)
        // the selected tab ignores its click
        click(a.findViewById(R.id.ll_two))
        assertTab(a, 1, HomeFragment2::class.java)
        assertEquals(4, tabFragments(a).size)
    }

    @Test
    fun backShowsThePromptAndASecondBackWithinTwoSecondsFinishes() {
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        a.onBackPressed()
        // The first back press only shows the prompt toast.
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // a second back 2.5 s later falls outside the window: the prompt again
        a.lastBackPressTime -= 2500
        a.onBackPressed()
        // A second toast shows that the late press restarted the window instead of finishing.
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(a.isFinishing)
        // The last press is now 1.5 s old, inside the two-second window, so this press finishes
        // the activity.
        a.lastBackPressTime -= 1500
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
