/*
 * Binds each sticker to a grid cell, where the item itself is a drawable resource id passed
 * straight to the cell's image view.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.camera.haiyu.R

class StickerIconAdapter : BaseQuickAdapter<Int, BaseViewHolder>(2131427398) {
    override fun convert(helper: BaseViewHolder, item: Int) {
        setIconImage(helper, item)
    }

    private fun setIconImage(helper: BaseViewHolder, id: Int) {
        helper.setImageResource(R.id.iv_sticker_icon, id)
    }
}
