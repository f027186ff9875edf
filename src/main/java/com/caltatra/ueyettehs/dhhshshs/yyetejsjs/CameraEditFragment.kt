/*
 * Builds an editing home screen whose entries and two grids send the user on to other activities.
 * The init block fills a sticker icon list and a watermark config list, and prepareLoad binds
 * click handlers and both grids to them. Tool entries and sticker taps call showEditDialog, which
 * asks for storage permissions and, through its callback, lets launchEditActivity map a numeric
 * edit type to an activity. Camera entries, watermark taps and the two "more" links start their
 * activities directly, with no permission request. The stored flag "isFirst2" is set true in
 * prepareLoad and cleared in onResume, which shows the privacy tip when it finds the flag true.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.annotation.SuppressLint
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alranex.uyeytesk.iuewooss.CameraConfig
import com.caltatra.ueyettehs.dhhshshs.camera.HelpActivity
import com.caltatra.ueyettehs.dhhshshs.camera.HomeCameraActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.app.photo.ui.base.BaseFragment
import com.zj.camera.haiyu.R
import app.location.service.locate.DefinitionFactory as SpUtils
import app.location.service.locate.StatusBarHelper
import app.location.service.locate.ClickHelper
import app.dialog.service.locate.DialogHelper
import app.permission.service.locate.PermissionHelper

class CameraEditFragment : BaseFragment() {

    private var stickerIconIds: MutableList<Int> = mutableListOf<Int>() // 贴纸列表
    /**
     * Watermark configs for watermarkAdapter, with itemType values 4, 7 and 6 in list order.
     */
    private val watermarkItems = mutableListOf<CameraConfig>()
    /**
     * Receives stickerIconIds through setNewInstance in prepareLoad.
     */
    var stickerAdapter = StickerIconAdapter()

    var watermarkAdapter = WatermarkTypeAdapter()

    init {
        // The list holds mipmap resource ids, and its order is the grid order. Four ids fill
        // exactly one row of the four-column grid set up in prepareLoad.
        stickerIconIds.add(com.zj.camera.haiyu.R.mipmap.a113)
        stickerIconIds.add(com.zj.camera.haiyu.R.mipmap.a2831)
        stickerIconIds.add(com.zj.camera.haiyu.R.mipmap.a116c)
        stickerIconIds.add(com.zj.camera.haiyu.R.mipmap.a2832)
        // The order of these additions is the order the watermark grid shows them.
        watermarkItems.add(
            CameraConfig(
                itemType = 4,
                isVip = false,
                stamperName = "\u4f1a\u8bae\u8bb0\u5f55"
            )
        )
        watermarkItems.add(
            CameraConfig(
                itemType = 7,
                isVip = false,
                stamperName = "\u4e13\u5c5e\u65e5\u5386"
            )
        )
        watermarkItems.add(
            CameraConfig(
                6,
                false,
                "\u65f6\u95f4\u6c34\u5370"
            )
        )
    }

    override fun getLayoutId(): Int {
        return com.zj.camera.haiyu.R.layout.fragment_edit_camera
    }

    override fun loadData() {

    }

    /**
     * A fragment switched with show and hide is not resumed again, so the refresh also runs here
     * whenever it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshState()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshState()
        // The flag is cleared before the tip is shown. A later resume then finds it false and
        // skips the tip, until prepareLoad sets it again.
        if (SpUtils.getBoolean("isFirst2")) {
            SpUtils.put("isFirst2",false)
            DialogHelper.showPrivacyTip(requireActivity(), requireView().findViewById(R.id.fl_a_container))
        }
    }

    private fun refreshState() {

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun prepareLoad() {
        // This runs on every prepareLoad call, so each setup of the view arms the privacy tip for
        // the next resume.
        SpUtils.put("isFirst2", true)
        refreshState()
        StatusBarHelper.setStatusBarPadding(requireActivity(),requireView().findViewById(R.id.edit_camera_top_all))
        // The four tool entries pass edit types 10, 11, 13 and 15, and stickers pass 14. Each of
        // them waits for the permission request in showEditDialog.
        ClickHelper.setOnClick(
            requireView().findViewById(com.zj.camera.haiyu.R.id.home_camera_image_Lengths),
            object : ClickHelper.OnClickListener {
                override fun onClick() {
                    showEditDialog(10)
                }
            })
        ClickHelper.setOnClick(requireView().findViewById(com.zj.camera.haiyu.R.id.ll_cj), object : ClickHelper.OnClickListener {
            override fun onClick() {
                showEditDialog(11)
            }
        })
        ClickHelper.setOnClick(requireView().findViewById(com.zj.camera.haiyu.R.id.ll_wz), object : ClickHelper.OnClickListener {
            override fun onClick() {
                showEditDialog(13)
            }
        })
        ClickHelper.setOnClick(requireView().findViewById(com.zj.camera.haiyu.R.id.ll_hb), object : ClickHelper.OnClickListener {
            override fun onClick() {
                showEditDialog(15)
            }
        })
        // Both this entry and the next open HomeCameraActivity at once, without any permission
        // request.
        ClickHelper.setOnClick(requireView().findViewById(R.id.ll_9gg), object : ClickHelper.OnClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(), HomeCameraActivity::class.java))
            }
        })
        ClickHelper.setOnClick(requireView().findViewById(R.id.fl_xksy), object : ClickHelper.OnClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(), HomeCameraActivity::class.java))
            }
        })

        // "edit_more_type" is 1 for the sticker list and 2 for the watermark list, as set in the
        // link further down.
        ClickHelper.setOnClick(requireView().findViewById(R.id.tv_jmtz_more), object : ClickHelper.OnClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(),StickerWatermarkActivity::class.java).putExtra("edit_more_type",1))
            }
        })

        // The grid is vertical with four columns, so the four stickers take one row.
        requireView().findViewById<RecyclerView>(R.id.recycler_jmtz_list)
            .layoutManager = GridLayoutManager(requireActivity(),4).apply { orientation =LinearLayoutManager.VERTICAL }
        requireView().findViewById<RecyclerView>(R.id.recycler_jmtz_list).adapter = stickerAdapter

        // Every sticker item leads to edit type 14, whatever position was tapped.
        stickerAdapter.setOnItemClickListener { adapter, view, position ->
            showEditDialog(14)
        }
        stickerAdapter.setNewInstance(stickerIconIds)

        ClickHelper.setOnClick(requireView().findViewById(R.id.tv_xksy_more), object : ClickHelper.OnClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(),StickerWatermarkActivity::class.java).putExtra("edit_more_type",2))
            }
        })

        // Three columns for the watermark list.
        requireView().findViewById<RecyclerView>(R.id.recycler_xksy_list).layoutManager = GridLayoutManager(requireActivity(), 3).apply { orientation =LinearLayoutManager.VERTICAL }
        // The three watermark items fill one row of the three-column grid.
        requireView().findViewById<RecyclerView>(R.id.recycler_xksy_list).adapter = watermarkAdapter

        // Every watermark item opens the camera screen, whatever position was tapped.
        watermarkAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(requireActivity(),HomeCameraActivity::class.java))
        }
        watermarkAdapter.setNewInstance(watermarkItems)
    }

    @SuppressLint("CheckResult")
    private fun showEditDialog(editType: Int) {
        PermissionHelper.requestPermissions(requireActivity(),true,PermissionHelper.storagePermissions(),2,{
            launchEditActivity(editType)
        })
    }
    /**
     * Type 10 opens HelpActivity with no extras. Types 11, 13, 14 and 15 open PhotoPickActivity
     * with the same number as the "type" extra, so a sticker tap sends type=14. Any other value
     * does nothing.
     */
    private fun launchEditActivity(editType: Int) {
        when (editType) {
            10 -> {
                startActivity(Intent(requireActivity(), HelpActivity::class.java))
            }
            11 -> {
                val intent = Intent(requireActivity(), PhotoPickActivity::class.java)
                intent.putExtra("type", 11)
                startActivity(intent)
            }
            13 -> {
                val intent = Intent(requireActivity(), PhotoPickActivity::class.java)
                intent.putExtra("type", 13)
                startActivity(intent)
            }
            14 -> {
                val intent = Intent(requireActivity(), PhotoPickActivity::class.java)
                intent.putExtra("type", 14)
                startActivity(intent)
            }
            15 -> {
                val intent = Intent(requireActivity(), PhotoPickActivity::class.java)
                intent.putExtra("type", 15)
                startActivity(intent)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
