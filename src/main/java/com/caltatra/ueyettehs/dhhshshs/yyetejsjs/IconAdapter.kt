/*
 * Shows each item as the image in iv_icon. Items are typed Any, but each one must be a drawable
 * resource id.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.camera.haiyu.R

/**
 * 图标适配器
 */
class IconAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.recycler_item_icon, null) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        // Any item that is not an Int makes this cast throw ClassCastException.
        setIconImage(holder, item as Int)
    }

    private fun setIconImage(holder: BaseViewHolder, resId: Int) {
        holder.setImageResource(R.id.iv_icon, resId)
    }

}
