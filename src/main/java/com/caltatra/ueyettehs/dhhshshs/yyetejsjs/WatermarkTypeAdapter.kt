/*
 * Binds each watermark style to a grid cell, taking its icon and name from the item's type rather
 * than from the title stored in the item.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import com.alranex.uyeytesk.iuewooss.CameraConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.camera.haiyu.R

class WatermarkTypeAdapter : BaseQuickAdapter<CameraConfig, BaseViewHolder>(2131427399) {
    override fun convert(helper: BaseViewHolder, item: CameraConfig) {
        // Only types 4, 6 and 7 are handled; any other type, such as 1 or 15, sets nothing, so the
        // cell keeps the layout's defaults or a recycled cell's values.
        when (item.type) {
            4 -> {
                helper.setImageResource(R.id.iv_watermark_type_icon, 2131493148)
                helper.setText(R.id.tv_watermark_type_name,"会议记录")
            }
            7 -> {
                helper.setImageResource(R.id.iv_watermark_type_icon, 2131493150)
                helper.setText(R.id.tv_watermark_type_name,"专属日历")

            }
            6 -> {
                helper.setImageResource(R.id.iv_watermark_type_icon, 2131493152)
                helper.setText(R.id.tv_watermark_type_name,"时间水印")
            }
        }
    }
}
