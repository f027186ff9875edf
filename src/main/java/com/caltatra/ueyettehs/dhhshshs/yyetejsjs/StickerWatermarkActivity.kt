/*
 * Shows one of two grids, chosen by the "edit_more_type" intent extra: 1 lists sticker icons
 * through StickerIconAdapter, and 2 lists watermark styles through WatermarkTypeAdapter. Both
 * lists are built in the initialiser, so they are complete before initData runs. Tapping a sticker
 * goes through a storage permission request and an AccessGate check before PhotoPickActivity
 * opens. Tapping a watermark opens HomeCameraActivity directly, and the back icon finishes the
 * activity.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alranex.uyeytesk.iuewooss.CameraConfig
import com.caltatra.ueyettehs.dhhshshs.camera.HomeCameraActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.app.photo.ui.base.BaseActivity
import com.zj.camera.haiyu.R
import app.location.service.locate.DefinitionFactory
import app.location.service.locate.StatusBarHelper
import app.permission.service.locate.PermissionHelper
import app.gate.access.check.AccessGate

class StickerWatermarkActivity : BaseActivity() {
    /**
     * Drawable resource ids, one per sticker; StickerIconAdapter sets each one directly as an
     * image resource.
     */
    private var stickerIds = mutableListOf<Int>()
    private var watermarkItems = mutableListOf<CameraConfig>()
    /**
     * Selects the grid: 1 for stickers, 2 for watermarks; initData overwrites it from the intent.
     */
    private var editMoreType = 1
    private val stickerAdapter = StickerIconAdapter()
    private val watermarkAdapter = WatermarkTypeAdapter()

    /**
     * Runs during construction, after the property initialisers above, so both lists exist before
     * initData; the 30 sticker ids are added in the order shown.
     */
    init {
        stickerIds.add(2131493091)
        stickerIds.add(2131493103)
        stickerIds.add(2131493115)
        stickerIds.add(2131493118)
        stickerIds.add(2131493120)
        stickerIds.add(2131493121)
        stickerIds.add(2131493122)
        stickerIds.add(2131493123)
        stickerIds.add(2131493124)
        stickerIds.add(2131493092)
        stickerIds.add(2131493093)
        stickerIds.add(2131493094)
        stickerIds.add(2131493095)
        stickerIds.add(2131493096)
        stickerIds.add(2131493097)
        stickerIds.add(2131493098)
        stickerIds.add(2131493099)
        stickerIds.add(2131493100)
        stickerIds.add(2131493101)
        stickerIds.add(2131493104)
        stickerIds.add(2131493105)
        stickerIds.add(2131493106)
        stickerIds.add(2131493107)
        stickerIds.add(2131493108)
        stickerIds.add(2131493109)
        stickerIds.add(2131493110)
        stickerIds.add(2131493111)
        stickerIds.add(2131493112)
        stickerIds.add(2131493113)
        stickerIds.add(2131493116)


        // Each style gets its own type from 1 to 15 and a second argument of false;
        // WatermarkTypeAdapter draws only types 4, 6 and 7.
        watermarkItems.add(CameraConfig(1, false, "经典时间地点"))
        watermarkItems.add(CameraConfig(2, false, "电子时钟"))
        watermarkItems.add(CameraConfig(3, false, "考勤打卡"))
        watermarkItems.add(CameraConfig(4, false, "会议记录"))
        watermarkItems.add(CameraConfig(5, false, "假日生活"))
        watermarkItems.add(CameraConfig(6, false, "时间水印"))
        watermarkItems.add(CameraConfig(7, false, "专属日历"))
        watermarkItems.add(CameraConfig(8, false, "爱心地点"))
        watermarkItems.add(CameraConfig(9, false, "新闻风"))
        watermarkItems.add(CameraConfig(10, false, "地点水印"))
        watermarkItems.add(CameraConfig(11, false, "经纬度水印"))
        watermarkItems.add(CameraConfig(12, false, "平安喜乐"))
        watermarkItems.add(CameraConfig(13, false, "杂志风"))
        watermarkItems.add(CameraConfig(14, false, "日记本"))
        watermarkItems.add(CameraConfig(15, false, "会议时钟"))
    }

    override fun getLayoutId(): Int {
        return 2131427362
    }

    override fun initData(savedInstanceState: Bundle?) {
        DefinitionFactory.put("isFirst2", true)
        StatusBarHelper.setStatusBarPadding(this, findViewById(R.id.rl_sticker_watermark_top))
        StatusBarHelper.setLightStatusBar(this)

        // A missing extra falls back to 1, while any value other than 1 or 2 matches neither
        // branch below and leaves the title, layout manager and adapter unset.
        editMoreType = intent.getIntExtra("edit_more_type", 1)
        findViewById<ImageView>(R.id.iv_sticker_watermark_back).setOnClickListener {
            onBackClicked()
        }

        when (editMoreType) {
            1 -> {
                findViewById<TextView>(R.id.tv_sticker_watermark_title).text = "精美贴纸"
                // With four columns, the 30 stickers fill 7 full rows plus a last row of 2.
                val layoutManager = GridLayoutManager(this, 4)
                layoutManager.orientation = GridLayoutManager.VERTICAL
                findViewById<RecyclerView>(R.id.recycler_sticker_watermark).layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.recycler_sticker_watermark).adapter = stickerAdapter
                // The lambda ignores its adapter, view and position, so every sticker starts the
                // same permission-then-edit flow.
                stickerAdapter.ぽぽㄖるㄖるㄖㄖ({ adapter, view, position ->
                    checkPermissionAndEdit()
                })
                stickerAdapter.夬るㄖ夬夬ぽ(stickerIds)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_sticker_watermark_title).text = "炫酷水印"
                // With three columns, the 15 watermark styles fill exactly 5 rows.
                val layoutManager = GridLayoutManager(this, 3)
                layoutManager.orientation = GridLayoutManager.VERTICAL
                findViewById<RecyclerView>(R.id.recycler_sticker_watermark).layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.recycler_sticker_watermark).adapter = watermarkAdapter
                // Position is ignored here too, and the camera screen gets no extras, so it is not
                // told which style was tapped.
                watermarkAdapter.ぽぽㄖるㄖるㄖㄖ({ adapter, view, position ->
                    startActivity(Intent(this, HomeCameraActivity::class.java))
                })
                watermarkAdapter.夬るㄖ夬夬ぽ(watermarkItems)
            }
        }
    }

    override fun initListeners() {
    }

    private fun onBackClicked() {
        finish()
    }

    // Runs the permission check first, then opens the sticker editor
    @SuppressLint("CheckResult")
    private fun checkPermissionAndEdit() {
        // AccessGate.checkThenRun sits inside the permission callback, so startStickerEdit is
        // reached only from within that second callback.
        PermissionHelper.requestPermissions(this, true, PermissionHelper.storagePermissions(), 2) {
            AccessGate.checkThenRun(this) {
                startStickerEdit()
            }
        }
    }

    private fun startStickerEdit() {
        val intent = Intent(this, PhotoPickActivity::class.java)
        // The same "type" value of 14 is sent whichever sticker was tapped.
        intent.putExtra("type", 14)
        startActivity(intent)
    }
}
