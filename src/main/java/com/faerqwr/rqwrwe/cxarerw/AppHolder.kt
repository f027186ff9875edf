package com.faerqwr.rqwrwe.cxarerw

import android.app.Application
import android.content.Context
import app.di.module.appModules
import app.location.service.locate.ChannelUtil
import com.amap.api.location.AMapLocationClient
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class AppHolder : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // A host that builds a new application in the same process (Robolectric, per test) would
        // otherwise find the earlier graph still started.
        stopKoin()
        startKoin {
            androidContext(this@AppHolder)
            modules(appModules)
        }
    }

    /**
     * The SDK set-up that must wait for the privacy consent: AMap's privacy calls and Umeng. The
     * Umeng app key is read from the manifest (UMENG_APPKEY).
     */
    fun initAccountSdk() {
        AMapLocationClient.updatePrivacyShow(this, true, true)
        AMapLocationClient.updatePrivacyAgree(this, true)
        val channel = ChannelUtil.getChannel(this)
        UMConfigure.preInit(this, null, channel)
        UMConfigure.init(this, null, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    companion object {
        private lateinit var instance: AppHolder

        fun appContext(): Context = instance

        fun getInstance(): Application = instance
    }
}
