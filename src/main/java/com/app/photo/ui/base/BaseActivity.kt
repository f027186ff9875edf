/*
 * Shared activity base. onCreate applies the theme, inflates getLayoutId, locks the screen to
 * portrait, registers with LocateHelper, styles the system bars and then calls initPage, which
 * runs initData before initListeners. onDestroy releases the LocateHelper registration made in
 * onCreate.
 */
package com.app.photo.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import app.location.service.locate.LocateHelper
import com.caltatra.ueyettehs.dhhshshs.edit.LoadingDialog
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Stays null until showLoading first runs, and dismissLoading sets it back to null so that the
     * next showLoading builds a fresh instance.
     */
    var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to run before super.onCreate so the theme is already in place when the
        // window and views are created.
        setTheme(getThemeResId())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        LocateHelper.getInstance().init(this)
        initImmersionBar()
        initPage(savedInstanceState)
    }

    abstract fun initData(savedInstanceState: Bundle?)
    abstract fun initListeners()

    abstract fun getLayoutId(): Int
    override fun getThemeResId(): Int {
        return 2131755016
    }
    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(2131034159)
            .init()
    }

    open fun initPage(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
        initListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocateHelper.getInstance().release(this)
    }

    /**
     * Reuses the current dialog if there is one and creates one otherwise; either way it shows
     * resId on the activity's fragment manager.
     */
    fun showLoading(@StringRes resId: Int) {
        if (loadingDialog != null) {
            loadingDialog?.show(supportFragmentManager, resId, false)
        } else {
            loadingDialog = LoadingDialog.newInstance()
            loadingDialog?.show(supportFragmentManager, resId, false)
        }
    }

    fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

}
