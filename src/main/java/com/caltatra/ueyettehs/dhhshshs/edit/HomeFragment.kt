/*
 * Home screen fragment that connects the buttons in its layout to other screens. prepareLoad sets
 * a first-run flag, shows or hides the record entry based on the build channel, and attaches click
 * handlers through ClickHelper. Most buttons run openTypeList only after AccessGate.checkThenRun
 * invokes its callback, which opens CategoryActivity. The tv_tt and tv_hb buttons go through
 * openFeature instead, and dispatchFeature picks the target screen once the storage-permission
 * callback runs. Views are looked up with requireView, so prepareLoad must run after the
 * fragment's view exists.
 */
package com.caltatra.ueyettehs.dhhshshs.edit

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.app.photo.ui.base.BaseFragment
import com.caltatra.ueyettehs.dhhshshs.camera.HelpActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.cameraapp.core.ui.category.list.CategoryActivity
import com.camera.app.ui.feedback.FeedbackActivity
import com.zj.camera.haiyu.R

import app.location.service.locate.ClickHelper
import app.location.service.locate.ChannelUtil.getChannel
import app.location.service.locate.DefinitionFactory
import app.permission.service.locate.PermissionHelper

import app.gate.access.check.AccessGate

import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    /**
     * Nothing is loaded here; all setup happens in prepareLoad.
     */
    override fun loadData() {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens CategoryActivity and passes the caller's type unchanged as the "type" extra, so the
     * category screen receives exactly the number the button chose.
     */
    fun startTypedActivity(type: Int, withCheck: Boolean) {
        startActivity(Intent(requireActivity(), CategoryActivity::class.java).putExtra("type", type))
    }

    private fun dispatchFeature(feature: Int) {
        // Codes 11 to 15 open PhotoPickActivity with the same number as the "type" extra, and 10
        // opens HelpActivity. Any other code does nothing. For example, feature 14 starts
        // PhotoPickActivity with type 14.
        when (feature) {

            11 -> {
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).also {
                    it.putExtra("type", 11)
                })
            }
            12 -> {
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).also {
                    it.putExtra("type", 12)
                })
            }
            13 -> {
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).also {
                    it.putExtra("type", 13)
                })
            }
            14 -> {
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).also {
                    it.putExtra("type", 14)
                })
            }
            15 -> {
                startActivity(Intent(requireActivity(), PhotoPickActivity::class.java).also {
                    it.putExtra("type", 15)
                })
            }
            10 -> {
                startActivity(Intent(requireActivity(), HelpActivity::class.java))
            }

            else -> Unit
        }
    }

    /**
     * Always passes false as withCheck.
     */
    private fun openTypeList(type: Int) {
        startTypedActivity(type, false)
    }

    @SuppressLint("CheckResult")
    private fun openFeature(feature: Int) {
        // dispatchFeature runs only inside the callback handed to PermissionHelper.requestPermissions,
        // so no screen opens unless it invokes that callback. The feature code passes through
        // unchanged as the "type" extra.
        PermissionHelper.requestPermissions(requireActivity(), true, PermissionHelper.storagePermissions(), 2) { dispatchFeature(feature) }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun prepareLoad() {
        // Writes true on every call to prepareLoad, not only the first time.
        DefinitionFactory.put("isFirst1", true)
        // The record entry is shown only for baidu channel builds
        val fromBaidu = getChannel(requireActivity()).contains("baidu")
        // Both branches set visibility explicitly, so the entry's state never depends on the
        // layout's default.
        if (fromBaidu) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_record).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_record).visibility = View.GONE
        }

        // Anko's startActivity turns the pair into an extra, so FeedbackActivity gets feedbackType
        // = 2. This button is not gated by AccessGate.
        ClickHelper.setOnClick(requireView().findViewById<AppCompatTextView>(R.id.im_report), object : ClickHelper.OnClickListener {
            override fun onClick() {
                startActivity<FeedbackActivity>("feedbackType" to 2)
            }
        })

        // im_make and tv_rxtx both lead to the same category list, type 22.
        ClickHelper.setOnClick(requireView().findViewById<AppCompatImageView>(R.id.im_make), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // openTypeList runs only if checkThenRun invokes this lambda, so a blocked check
                // opens nothing.
                AccessGate.checkThenRun(requireActivity()) {
                    openTypeList(22)
                }
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<AppCompatTextView>(R.id.tv_rxtx), object : ClickHelper.OnClickListener {
            override fun onClick() {
                AccessGate.checkThenRun(requireActivity()) {
                    openTypeList(22)
                }
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<AppCompatTextView>(R.id.tv_mhl), object : ClickHelper.OnClickListener {
            override fun onClick() {
                AccessGate.checkThenRun(requireActivity()) {
                    // Type 1 reaches CategoryActivity as its "type" extra.
                    openTypeList(1)
                }
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<AppCompatTextView>(R.id.tv_tppf), object : ClickHelper.OnClickListener {
            override fun onClick() {
                AccessGate.checkThenRun(requireActivity()) {
                    // Type 23 reaches CategoryActivity as its "type" extra.
                    openTypeList(23)
                }
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<AppCompatTextView>(R.id.tv_znbm), object : ClickHelper.OnClickListener {
            override fun onClick() {
                AccessGate.checkThenRun(requireActivity()) {
                    // Type 3 reaches CategoryActivity as its "type" extra.
                    openTypeList(3)
                }
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<AppCompatTextView>(R.id.tv_tt), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Skips AccessGate. It waits for the permission callback, then dispatchFeature
                // opens PhotoPickActivity with type 14.
                openFeature(14)
            }
        })

        ClickHelper.setOnClick(requireView().findViewById<AppCompatTextView>(R.id.tv_hb), object : ClickHelper.OnClickListener {
            override fun onClick() {
                // Same path as tv_tt, but PhotoPickActivity receives type 15.
                openFeature(15)
            }
        })

    }

}
