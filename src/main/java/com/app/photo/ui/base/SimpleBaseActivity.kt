/*
 * Follows the same onCreate order as BaseActivity: theme before super.onCreate, then the layout,
 * the portrait lock, LocateHelper registration, system bar styling, and finally initData followed
 * by initListeners. It has no loading dialog, and it sets the status bar color where BaseActivity
 * sets the navigation bar color. onDestroy releases the LocateHelper registration.
 */
package com.app.photo.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.location.service.locate.LocateHelper
import com.gyf.immersionbar.ImmersionBar

abstract class SimpleBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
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
            .statusBarColor(2131034188)
            .init()
    }

    /**
     * A subclass that overrides this must still make sure initData and initListeners get called,
     * either directly or through super.
     */
    open fun initPage(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
        initListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocateHelper.getInstance().release(this)
    }

}
