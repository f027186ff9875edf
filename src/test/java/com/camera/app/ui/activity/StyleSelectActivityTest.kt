/*
 * Robolectric tests for the style picker. It shows four styles in a two-column grid; the style
 * extra chooses which one starts marked, and save returns the pick. marks() reads whether each
 * item's selected indicator is visible at positions 0 to 3.
 */
package com.camera.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.caltatra.ueyettehs.dhhshshs.idleFor
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StyleSelectActivityTest {
    private fun open(style: Int?): StyleSelectActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), StyleSelectActivity::class.java)
        if (style != null) intent.putExtra("style", style)
        // visible() attaches the window so the grid lays out and holders exist for all four
        // positions.
        return Robolectric.buildActivity(StyleSelectActivity::class.java, intent).setup().visible().get()
    }

    private fun marks(a: StyleSelectActivity): List<Boolean> {
        val list = a.findViewById<RecyclerView>(R.id.rcv_style)
        return (0 until 4).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_style_selected).visibility == View.VISIBLE }
    }

    @Test
    fun fourStylesInTwoColumnsTapMarksOneAndSaveReturnsIt() {
        val a = open(3)
        val list = a.findViewById<RecyclerView>(R.id.rcv_style)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(4, list.adapter!!.itemCount)
        // Style 3 marks position 2, so the extra counts from one.
        assertEquals(listOf(false, false, true, false), marks(a))
        // a second tap on the marked one keeps it marked
        repeat(2) {
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            idleFor(100)
        }
        assertEquals(listOf(false, true, false, false), marks(a))
        a.findViewById<View>(R.id.tv_save).performClick()
        // Save finishes with result code 103, and selectStyle holds the one-based style: 2 for
        // position 1.
        assertEquals(103, shadowOf(a).resultCode)
        assertEquals(2, shadowOf(a).resultIntent.getIntExtra("selectStyle", 0))
    }

    @Test
    fun withNoExtraSaveReturnsStyle1AndBackReturnsNothing() {
        val a = open(null)
        a.findViewById<View>(R.id.tv_save).performClick()
        // Without the extra, save returns style 1; reading with default 0 means a missing value
        // would fail.
        assertEquals(1, shadowOf(a).resultIntent.getIntExtra("selectStyle", 0))
        val b = open(4)
        b.findViewById<View>(R.id.iv_back).performClick()
        // Back sets no result: the code stays RESULT_CANCELED and the result intent is null.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).resultCode)
        assertNull(shadowOf(b).resultIntent)
    }
}
