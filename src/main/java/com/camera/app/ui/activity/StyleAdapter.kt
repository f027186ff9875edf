/*
 * Binds each StyleItem's drawable into its cell and shows the check mark only for the selected
 * item.
 */
package com.camera.app.ui.activity

import android.view.View
import android.widget.ImageView
import app.location.service.locate.model.StyleItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.camera.haiyu.R

/**
 * 风格列表：每项显示预览图，选中的一项显示选中标记。
 */
class StyleAdapter : BaseQuickAdapter<StyleItem, BaseViewHolder>(R.layout.item_style) {

    override fun convert(holder: BaseViewHolder, item: StyleItem) {
        holder.getView<ImageView>(R.id.iv_style_image).setImageResource(item.image)
        // Both states are written on every bind, because a recycled cell would otherwise keep the
        // previous item's mark.
        holder.getView<ImageView>(R.id.iv_style_selected).visibility = if (item.isSelected) View.VISIBLE else View.GONE
    }
}
