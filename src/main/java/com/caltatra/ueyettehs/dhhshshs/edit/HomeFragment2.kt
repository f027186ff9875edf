/*
 * Sets up a home screen whose tiles open other activities. Some open the camera activity directly,
 * some open CategoryActivity with a numeric type, and some open PhotoPickActivity or HelpActivity
 * after a storage permission request. prepareLoad wires these clicks through ClickHelper and looks
 * up each view with findCachedView. An "isFirst1" flag set in prepareLoad makes onResume call
 * DialogHelper.attach once per preparation. The view cache is emptied in onDestroyView.
 */
package com.caltatra.ueyettehs.dhhshshs.edit

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.dialog.service.locate.DialogHelper
import app.location.service.locate.ClickHelper
import app.location.service.locate.DefinitionFactory
import app.location.service.locate.StatusBarHelper
import app.permission.service.locate.PermissionHelper
import com.caltatra.ueyettehs.dhhshshs.camera.HelpActivity
import com.caltatra.ueyettehs.dhhshshs.camera.HomeCameraActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.app.photo.ui.base.BaseFragment
import com.cameraapp.core.ui.category.list.CategoryActivity
import com.zj.camera.haiyu.R

open class HomeFragment2 : BaseFragment() {
    /**
     * Holds views found in the current view hierarchy, keyed by id; findCachedView fills it and
     * onDestroyView empties it.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private val handler = Handler()
    private fun startTypeActivity(type: Int, freeze: Boolean) {
        // Passes the type on as the "type" extra; for example, the rl_home_fgzh tile sends 20.
        startActivity(Intent(requireActivity(), CategoryActivity::class.java).putExtra("type", type))
    }
    private fun startActivityByType(type: Int) {
        // Types 11 to 15 open PhotoPickActivity with the same number as its "type" extra, and 10
        // opens HelpActivity; any other value starts nothing. For example, rl_wz asks for storage
        // with 13, which ends in PhotoPickActivity with type 13.
        when (type) {
            11->{
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).apply {
                    putExtra("type",11)
                })
            }
            12->{
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).apply {
                    putExtra("type",12)
                })
            }
            13->{
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).apply {
                    putExtra("type",13)
                })
            }
            14->{
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).apply {
                    putExtra("type",14)
                })
            }
            15->{
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).apply {
                    putExtra("type",15)
                })
            }
            10->{
                startActivity(Intent(requireActivity(), HelpActivity::class.java))
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on this handler, so none runs
        // after destruction.
        handler.removeCallbacksAndMessages(null)
    }
    private fun openTypeActivityDefault(type: Int) {
       startTypeActivity(type, false)
    }
    @SuppressLint("CheckResult")
    private fun requestStoragePermission(type: Int) {
        // startActivityByType runs from PermissionHelper's callback, not directly, so these
        // screens open only by way of the storage request.
        PermissionHelper.requestPermissions(requireActivity(), true, PermissionHelper.storagePermissions(), 2) { startActivityByType(type) }
    }
    override fun getLayoutId(): Int = R.layout.fragment_home2
    override fun onResume() {
        super.onResume()
        // Only the first resume after prepareLoad fills the container
        if (DefinitionFactory.getBoolean("isFirst1")) {
            // Clearing the flag first keeps later resumes from attaching again until prepareLoad
            // sets it back to true.
            DefinitionFactory.put("isFirst1", false)
            DialogHelper.attach(requireActivity(), findCachedView(R.id.fl_a_container) as FrameLayout, 0, 2, null)
        }
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun prepareLoad() {
        StatusBarHelper.setStatusBarPadding(requireActivity(), findCachedView(R.id.home_camera_ll_bg) as RelativeLayout)
        DefinitionFactory.put("isFirst1", true)

        // Each lookup is cast to a concrete widget type, so each id must exist in fragment_home2
        // with that type; otherwise findCachedView's null or a wrong type makes the cast throw.
        ClickHelper.setOnClick(findCachedView(R.id.tv_take_photo) as TextView) {
            startActivity(Intent(requireActivity(), HomeCameraActivity::class.java))
        }
        // The tiles for types 2, 1, 20, 21 and 22 go straight to CategoryActivity with no
        // permission request.
        ClickHelper.setOnClick(findCachedView(R.id.home_camera_image_lzpxf) as RelativeLayout) {
            openTypeActivityDefault(2)
        }
        ClickHelper.setOnClick(findCachedView(R.id.home_camera_image_rxmh) as RelativeLayout) {
            openTypeActivityDefault(1)
        }
        ClickHelper.setOnClick(findCachedView(R.id.rl_home_fgzh) as RelativeLayout) {
            openTypeActivityDefault(20)
        }

        ClickHelper.setOnClick(findCachedView(R.id.rl_home_fgzh) as RelativeLayout) {
            openTypeActivityDefault(20)
        }
        ClickHelper.setOnClick(findCachedView(R.id.ll_tpzq) as LinearLayout) {
            openTypeActivityDefault(21)
        }
        ClickHelper.setOnClick(findCachedView(R.id.home_btn_rxtx) as LinearLayout) {
            openTypeActivityDefault(22)
        }
        ClickHelper.setOnClick(findCachedView(R.id.iv_take_photo) as ImageView) {
            startActivity(Intent(requireActivity(), HomeCameraActivity::class.java))
        }


        // From here on, each tile requests storage permission before startActivityByType opens the
        // screen for its type.
        ClickHelper.setOnClick(findCachedView(R.id.rl_cj) as RelativeLayout) {
            requestStoragePermission(11)
        }

        ClickHelper.setOnClick(findCachedView(R.id.rl_cj9) as RelativeLayout) {
            requestStoragePermission(12)
        }

        ClickHelper.setOnClick(findCachedView(R.id.rl_wz) as RelativeLayout) {
            requestStoragePermission(13)
        }

        ClickHelper.setOnClick(findCachedView(R.id.rl_tz) as RelativeLayout) {
            requestStoragePermission(14)
        }

        ClickHelper.setOnClick(findCachedView(R.id.rl_hb) as RelativeLayout) {
            requestStoragePermission(15)
        }

        ClickHelper.setOnClick(findCachedView(R.id.rl_pj) as RelativeLayout) {
            requestStoragePermission(10)
        }



    }
    override fun loadData() {

    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache means that after the view is recreated, findCachedView will not hand
        // back views from the destroyed hierarchy.
        viewCache.clear()
    }
    // Looks a view up by id and caches it; a missing view is not cached
    fun findCachedView(viewId: Int): View? {
        var cached = viewCache[viewId]
        if (cached == null) {
            // Before the view is created or after it is destroyed, view is null, so this returns
            // null.
            cached = view?.findViewById(viewId) ?: return null
            viewCache[viewId] = cached
        }
        return cached
    }

}
