/*
 * Binds each color item to a swatch: the card is tinted with the item's color string, and the
 * check icon shows only for selected items.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.graphics.Color
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.camera.haiyu.R
import app.common.core.base.ui.ColorItem as ColorCardData

class ColorCardAdapter2 : BaseQuickAdapter<ColorCardData, BaseViewHolder>(R.layout.recycler_item_colors2, null) {


    override fun convert(holder: BaseViewHolder, item: ColorCardData) {
        holder.getView<CardView>(R.id.cv_color1)
            .setCardBackgroundColor(Color.parseColor(item.color))
        // isSelected must not be null here, or the !! throws.
        val isVisible = item.isSelected!!
        // When the item is not selected, setVisible hides the icon as INVISIBLE, so its space in
        // the layout is kept.
        holder.setVisible(R.id.iv_color1,isVisible)
    }
}
