package com.caltatra.ueyettehs.dhhshshs.camera

import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup

/**
 * Items of view type 2 span three of the grid's four columns; every other type takes one.
 */
class GridSpanLookup : GridSpanSizeLookup {
    override fun getSpanSize(
        gridLayoutManager: GridLayoutManager,
        viewType: Int,
        position: Int
    ): Int {
        if (viewType==1) {
            return 1
        }
        if (viewType==2) {
            return 3
        }
        return 1
    }


}
