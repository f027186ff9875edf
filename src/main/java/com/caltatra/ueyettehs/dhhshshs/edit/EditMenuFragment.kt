/*
 * Shows an edit menu whose four tap targets each send a type code through a storage-permission
 * request before a screen opens. loadData binds the taps to openGated with codes 10, 12, 14 and
 * 13. openGated hands startEditActivity to PermissionHelper as its callback, and startEditActivity
 * turns the code into an Intent. Code 10 opens HelpActivity, and the other codes open
 * PhotoPickActivity with the code in the "type" extra.
 */
package com.caltatra.ueyettehs.dhhshshs.edit

import android.annotation.SuppressLint
import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.location.service.locate.ClickHelper
import app.permission.service.locate.PermissionHelper
import com.caltatra.ueyettehs.dhhshshs.camera.HelpActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.app.photo.ui.base.BaseFragment
import com.zj.camera.haiyu.R

open class EditMenuFragment : BaseFragment() {
    override fun getLayoutId() = 2131427464

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun prepareLoad() {

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * requireView throws while the fragment has no view, so this must run only after the view has
     * been created.
     */
    override fun loadData() {
        // The splice row uses 10, the one code that startEditActivity sends to HelpActivity
        // instead of the picker.
        ClickHelper.setOnClick(requireView().findViewById<ConstraintLayout>(R.id.cl_splice)) {
            openGated(10)
        }

        ClickHelper.setOnClick(requireView().findViewById<AppCompatImageView>(R.id.im_cute)) {
            openGated(12)
        }

        ClickHelper.setOnClick(requireView().findViewById<AppCompatImageView>(R.id.im_decal)) {
            openGated(14)
        }

        ClickHelper.setOnClick(requireView().findViewById<AppCompatImageView>(R.id.im_text)) {
            openGated(13)
        }
    }

    /**
     * startEditActivity is the callback of PermissionHelper.requestPermissions, so a screen opens
     * only when that helper calls back, with the same editType.
     */
    @SuppressLint("CheckResult")
    fun openGated(editType: Int) {
        PermissionHelper.requestPermissions(
            requireActivity(),
            true,
            PermissionHelper.storagePermissions(),
            2
        ) {
            startEditActivity(editType)
        }
    }


    /**
     * Codes 11 to 15 other than 10 build the same PhotoPickActivity Intent with the code as an Int
     * "type" extra, so an im_cute tap arrives there as 12. A code outside 10 to 15 matches no
     * branch, and nothing starts.
     */
    fun startEditActivity(editType: Int) {
        when (editType) {
            11 -> {
                val i = Intent(requireActivity(), PhotoPickActivity::class.java)
                i.putExtra("type", editType)
                startActivity(i)
            }
            10 -> {
                startActivity(Intent(requireActivity(), HelpActivity::class.java))
            }
            12 -> {
                val i = Intent(requireActivity(), PhotoPickActivity::class.java)
                i.putExtra("type", editType)
                startActivity(i)
            }
            13 -> {
                val i = Intent(requireActivity(), PhotoPickActivity::class.java)
                i.putExtra("type", editType)
                startActivity(i)
            }
            14 -> {
                val i = Intent(requireActivity(), PhotoPickActivity::class.java)
                i.putExtra("type", editType)
                startActivity(i)
            }
            15 -> {
                val i = Intent(requireActivity(), PhotoPickActivity::class.java)
                i.putExtra("type", editType)
                startActivity(i)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
