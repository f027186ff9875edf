/*
 * Shows a bottom sheet grid of fifteen CameraConfig entries, three per row, in which at most one
 * entry is marked selected at a time. The items list is filled in the constructor and handed to an
 * ItemAdapter in onCreate. Taps flow from the adapter to onItemClick, which updates the select
 * flags and reports the choice through ItemSelectListener. The reset icon clears all flags and
 * reports onReset. Only the close icon dismisses the sheet, because cancelling by back press or
 * outside touch is turned off.
 */
package com.obvator.nvbvhsgd.uyetejshss

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alranex.uyeytesk.iuewooss.CameraConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xnhsegss.eyyweysh.hetetrxs.ItemAdapter
import com.zj.camera.haiyu.R

class ItemPickerSheet(context: Context) : BottomSheetDialog(context, 2131755724) {
    @JvmField
    var listener: ItemSelectListener? = null
    /**
     * Stays null until onCreate runs, so refresh and onResetClick do nothing to the adapter before
     * the sheet is shown.
     */
    var adapter: ItemAdapter? = null
    var items = mutableListOf<CameraConfig>()

    /**
     * Ids run from 1 to 15 in list order, and every entry starts unselected.
     */
    init {
        items.add(CameraConfig(1, false, "经典时间地点"))
        items.add(CameraConfig(2, false, "电子时钟"))
        items.add(CameraConfig(3, false, "考勤打卡"))
        items.add(CameraConfig(4, false, "会议记录"))
        items.add(CameraConfig(5, false, "假日生活"))
        items.add(CameraConfig(6, false, "时间水印"))
        items.add(CameraConfig(7, false, "专属日历"))
        items.add(CameraConfig(8, false, "爱心地点"))
        items.add(CameraConfig(9, false, "新闻风"))
        items.add(CameraConfig(10, false, "地点水印"))
        items.add(CameraConfig(11, false, "经纬度水印"))
        items.add(CameraConfig(12, false, "平安喜乐"))
        items.add(CameraConfig(13, false, "杂志风"))
        items.add(CameraConfig(14, false, "日记本"))
        items.add(CameraConfig(15, false, "会议时钟"))
    }

    fun onCloseClick(view: View) {
        dismiss()
    }

    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Clearing every flag before setting the tapped one keeps at most one entry selected;
        // tapping position 4 after position 2 leaves only id 5 marked.
        adapter.data.forEach { item ->
            (item as CameraConfig).select = false
        }
        val selected = adapter.data[position] as CameraConfig
        selected.select = true
        listener?.onItemSelected(selected)
        adapter.notifyDataSetChanged()
    }

    /**
     * The listener hears onReset before the flags are cleared and the grid is redrawn.
     */
    fun onResetClick(view: View) {
        listener?.onReset()
        adapter?.data?.forEach { item ->
            item.select = false
        }
        adapter?.notifyDataSetChanged()
    }

    fun refresh() {
        adapter?.notifyDataSetChanged()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(2131427491)
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_off)!!.setOnClickListener {
            onResetClick(it)
        }
        findViewById<ImageView>(R.id.iv_off_down)!!.setOnClickListener {
            onCloseClick(it)
        }
        val context = getContext()
        val layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler_view)!!.setLayoutManager(layoutManager)
        val itemAdapter = ItemAdapter(context)
        this.adapter = itemAdapter
        findViewById<RecyclerView>(R.id.recycler_view)!!.setAdapter(itemAdapter)
        itemAdapter.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }

        itemAdapter.setList(items)
    }

    fun setListener(listener: ItemSelectListener) {
        this.listener = listener
    }

    interface ItemSelectListener {
        fun onItemSelected(item: CameraConfig)
        fun onReset()
    }

}
