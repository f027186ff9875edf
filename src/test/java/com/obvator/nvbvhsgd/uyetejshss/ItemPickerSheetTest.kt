/*
 * Shows ItemPickerSheet over a Robolectric activity and taps entries of its three-column,
 * fifteen-entry grid through the RecyclerView's view holders. After each tap it checks what the
 * listener was told, which item has select set and which rows show the iv_config_selected mark. It
 * then checks that iv_off reports onReset and clears every select flag, that Back leaves the sheet
 * showing and that iv_off_down dismisses it. The main looper is advanced after showing and after
 * each tap so that posted work finishes before views are read.
 */
package com.obvator.nvbvhsgd.uyetejshss

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alranex.uyeytesk.iuewooss.CameraConfig
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ItemPickerSheetTest {
    @Test
    fun fifteenEntriesTapMarksOneResetClearsAndOnlyTheCloseIconDismisses() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val told = mutableListOf<String>()
        val sheet = ItemPickerSheet(host)
        sheet.setListener(object : ItemPickerSheet.ItemSelectListener {
            override fun onItemSelected(item: CameraConfig) { told += item.stamperName }
            override fun onReset() { told += "reset" }
        })
        sheet.show()
        // Advancing the main looper lets the sheet lay out its grid, so view holders exist for the
        // lookups below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = sheet.findViewById<RecyclerView>(R.id.recycler_view)!!
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(15, list.adapter!!.itemCount)
        fun tap(i: Int) {
            list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        tap(2)
        tap(9)
        // Two taps give two names in order, but only position 9 stays selected: a new tap replaces
        // the earlier choice.
        assertEquals(listOf("考勤打卡", "地点水印"), told)
        assertEquals(listOf(9), sheet.items.indices.filter { sheet.items[it].select })
        val marked = (0 until 15).filter { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_config_selected).visibility == View.VISIBLE }
        assertEquals(listOf(9), marked)

        sheet.findViewById<View>(R.id.iv_off)!!.performClick()
        assertEquals("reset", told.last())
        assertTrue(sheet.items.none { it.select })
        sheet.onBackPressed()
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.iv_off_down)!!.performClick()
        assertFalse(sheet.isShowing)
    }
}
