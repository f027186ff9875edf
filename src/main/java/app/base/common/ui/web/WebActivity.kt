/*
 * Shows one web page under a title bar. initData reads the "url" and "title" extras that
 * BeanDefinition.openPage puts, and the back icon finishes the activity.
 */
package app.base.common.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.location.service.locate.StatusBarHelper
import com.app.photo.ui.base.BaseActivity
import com.zj.camera.haiyu.R

/**
 * 网页页面：标题栏显示 title，WebView 打开 url。
 */
class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_web_top))
        StatusBarHelper.setLightStatusBar(this)
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra("title")
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        // A missing url extra loads an empty string instead of passing null.
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

}
