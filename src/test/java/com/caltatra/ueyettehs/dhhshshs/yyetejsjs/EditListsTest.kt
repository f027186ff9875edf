/*
 * Robolectric tests for the edit tab and the sticker and watermark list screen. Most checks tap a
 * view and use the shared assertOpens helper to assert that a given activity starts with given
 * extras. The other checks read a RecyclerView grid's item count, span count and bound items.
 * Every test runs with the storage permission set already granted.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.app.Application
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.permission.service.locate.PermissionHelper
import com.caltatra.ueyettehs.dhhshshs.HomeActivity
import com.caltatra.ueyettehs.dhhshshs.assertOpens
import com.caltatra.ueyettehs.dhhshshs.camera.HelpActivity
import com.caltatra.ueyettehs.dhhshshs.camera.HomeCameraActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.caltatra.ueyettehs.dhhshshs.click
import com.caltatra.ueyettehs.dhhshshs.openTabFillingItsSlotOncePerLoad
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditListsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Runs before each test and grants the storage permission set, so screens that check for it
     * find it held.
     */
    @Before
    fun grant() = shadowOf(app).grantPermissions(*PermissionHelper.storagePermissions())

    /**
     * Checks both the adapter's item count and the grid's span count, then returns the same list
     * so callers can keep using it. The cast fails the test if the layout manager is not a
     * GridLayoutManager.
     */
    private fun grid(list: RecyclerView, items: Int, columns: Int): RecyclerView {
        assertEquals(items, list.adapter!!.itemCount)
        assertEquals(columns, (list.layoutManager as GridLayoutManager).spanCount)
        return list
    }

    /**
     * Finds only holders that are currently bound, so the position must already be laid out; the
     * !! fails the test otherwise.
     */
    private fun item(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun editTabEntriesOpenTheirScreensAndTheTipShowsOncePerLoad() {
        // The pair holds the hosting activity and the tab's root view, and every lookup below goes
        // through that view.
        val (a, v) = openTabFillingItsSlotOncePerLoad(R.id.ll_three, CameraEditFragment::class.java)

        assertOpens(a, v.findViewById(R.id.home_camera_image_Lengths), HelpActivity::class.java)
        // All three entries open the same picker activity and differ only in the type extra: 11,
        // 13 and 15.
        for ((id, type) in listOf(R.id.ll_cj to 11, R.id.ll_wz to 13, R.id.ll_hb to 15)) {
            assertOpens(a, v.findViewById(id), PhotoPickActivity::class.java, "type" to type)
        }
        assertOpens(a, v.findViewById(R.id.ll_9gg), HomeCameraActivity::class.java)
        assertOpens(a, v.findViewById(R.id.fl_xksy), HomeCameraActivity::class.java)
        assertOpens(a, v.findViewById(R.id.tv_jmtz_more), StickerWatermarkActivity::class.java, "edit_more_type" to 1)
        assertOpens(a, v.findViewById(R.id.tv_xksy_more), StickerWatermarkActivity::class.java, "edit_more_type" to 2)

        val stickers = grid(v.findViewById(R.id.recycler_jmtz_list), 4, 4)
        // The fourth sticker tile (position 3) opens the picker with type 14, a value none of the
        // three entries above uses.
        assertOpens(a, item(stickers, 3), PhotoPickActivity::class.java, "type" to 14)
        val marks = grid(v.findViewById(R.id.recycler_xksy_list), 3, 3)
        val shown = (0..2).map {
            val row = item(marks, it)
            // createdFromResId gives the resource the icon drawable was built from, so icons are
            // compared by resource rather than by pixels.
            shadowOf(row.findViewById<ImageView>(R.id.iv_watermark_type_icon).drawable).createdFromResId to
                row.findViewById<TextView>(R.id.tv_watermark_type_name).text.toString()
        }
        assertEquals(listOf(2131493148 to "会议记录", 2131493150 to "专属日历", 2131493152 to "时间水印"), shown)
        assertOpens(a, item(marks, 2), HomeCameraActivity::class.java)
    }

    private fun list(type: Int): Pair<StickerWatermarkActivity, RecyclerView> {
        val intent = Intent(app, StickerWatermarkActivity::class.java).putExtra("edit_more_type", type)
        val a = Robolectric.buildActivity(StickerWatermarkActivity::class.java, intent).setup().get()
        return a to a.findViewById(R.id.recycler_sticker_watermark)
    }

    @Test
    fun stickerListOpensThePickerAndWatermarkListTheCamera() {
        // Type 1 gives the sticker list with 30 items in 4 columns; type 2 gives the watermark
        // list with 15 items in 3 columns.
        val (stickers, stickerList) = list(1)
        assertEquals("精美贴纸", stickers.findViewById<TextView>(R.id.tv_sticker_watermark_title).text)
        grid(stickerList, 30, 4)
        assertEquals(2131493091, shadowOf(item(stickerList, 0).findViewById<ImageView>(R.id.iv_sticker_icon).drawable).createdFromResId)
        assertOpens(stickers, item(stickerList, 5), PhotoPickActivity::class.java, "type" to 14)

        val (marks, markList) = list(2)
        assertEquals("炫酷水印", marks.findViewById<TextView>(R.id.tv_sticker_watermark_title).text)
        grid(markList, 15, 3)
        assertOpens(marks, item(markList, 0), HomeCameraActivity::class.java)
    }
}
