/*
 * Binds each color entry to a list cell: the card background is the entry's color string parsed by
 * Color.parseColor, and the selection marker's visibility follows isSelected.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.graphics.Color
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.camera.haiyu.R
import app.common.core.base.ui.ColorItem as ColorCardEntry

class ColorCardAdapter : BaseQuickAdapter<ColorCardEntry, BaseViewHolder>(2131427514){
    override fun convert(helper: BaseViewHolder, item: ColorCardEntry) {
        helper.getView<CardView>(R.id.cv_color_card_base).setCardBackgroundColor(Color.parseColor(item.color))
        // isSelected must be non-null here, or the !! throws.
        helper.setVisible(R.id.iv_color_card_selected, item.isSelected!!)
    }
}
