/*
 * Binds CameraConfig rows: the stamper name, shown in the primary colour and with a check image
 * when the item is selected.
 */
package com.xnhsegss.eyyweysh.hetetrxs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alranex.uyeytesk.iuewooss.CameraConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.camera.haiyu.R

/**
 * 水印列表：每项显示名称，选中的一项显示选中标记并高亮名称。
 */
class ItemAdapter(context: Context) : BaseQuickAdapter<CameraConfig, BaseViewHolder>(R.layout.item_camera_config) {

    override fun convert(holder: BaseViewHolder, item: CameraConfig) {
        val name = holder.getView<TextView>(R.id.tv_config_name)
        name.text = item.stamperName
        // Colour and mark are both written for either state, because a recycled cell would
        // otherwise keep the last item's look.
        name.setTextColor(ContextCompat.getColor(context, if (item.select) R.color.colorPrimary else R.color.darkTextColor))
        holder.getView<ImageView>(R.id.iv_config_selected).visibility = if (item.select) View.VISIBLE else View.GONE
    }
}
