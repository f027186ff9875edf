package com.caltatra.ueyettehs.dhhshshs.camera

import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup

/**
 * Position 2 spans three of the grid's four columns; every other position takes one.
 */
class GridSpanLookup : GridSpanSizeLookup {
    override fun getSpanSize(
        gridLayoutManager: GridLayoutManager,
        position: Int,
        childCount: Int
    ): Int {
        if (position==1) {
            return 1
        }
        if (position==2) {
            return 3
        }
        return 1
    }


}
