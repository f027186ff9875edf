/*
 * Shows four style tiles in a fixed two-column grid and returns the style number the user picks to
 * the calling screen. The tile matching the incoming "style" extra starts selected. Tapping a tile
 * updates both the tiles' selection flags and selectedIndex. Save then reads selectedIndex to send
 * the result.
 */
package com.camera.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.location.service.locate.StatusBarHelper
import app.location.service.locate.model.StyleItem
import com.app.photo.ui.base.BaseActivity
import com.zj.camera.haiyu.R

class StyleSelectActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_style_select2
    }

    override fun initListeners() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val topRl = findViewById<RelativeLayout>(R.id.rl_style_top)
        StatusBarHelper.setStatusBarPadding(this, topRl)
        StatusBarHelper.setLightStatusBar(this, true)
        // With the default 0 no tile matches, so indexOfFirst gives -1 and selectedIndex falls
        // back to 0; with 3 the third tile (index 2) starts selected.
        val lastStyle = intent.getIntExtra("style", 0)
        styleItems = arrayListOf(
            StyleItem(1, R.mipmap.img_style_handwritten, lastStyle == 1),
            StyleItem(2, R.mipmap.img_style_scroll, lastStyle == 2),
            StyleItem(3, R.mipmap.img_style_retro, lastStyle == 3),
            StyleItem(4, R.mipmap.img_style_ancient, lastStyle == 4),
        )
        // Start from the preselected style so saving without a click returns it
        selectedIndex = styleItems.indexOfFirst { it.isSelected }.coerceAtLeast(0)
        // Turning off vertical scrolling keeps the four tiles as two fixed rows.
        val gridLayoutManager = object : GridLayoutManager(this, 2, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_style).layoutManager = gridLayoutManager
        adapter = StyleAdapter()
        findViewById<RecyclerView>(R.id.rcv_style).adapter = adapter
        adapter?.setNewData(styleItems)
        // The lambda's adapter parameter shadows the field, so the field is reached through
        // this.adapter.
        adapter?.setOnItemClickListener { adapter, view, position ->
            this.selectedIndex = position
            styleItems.forEach { it.isSelected = false }
            // Every flag was just cleared, so this always sets true, leaving exactly one tile
            // selected even when the same tile is tapped twice.
            styleItems[position].isSelected = !styleItems[position].isSelected
            this.adapter?.notifyDataSetChanged()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val intent = Intent()
            intent.putExtra("selectStyle", styleItems[selectedIndex].style)
            // The caller must check for result code 103 to read selectStyle.
            setResult(103, intent)
            finish()
        }

    }

    /**
     * Set in initData; reading it earlier throws.
     */
    lateinit var styleItems: ArrayList<StyleItem>

    var selectedIndex = 0

    var adapter: StyleAdapter? = null
}
