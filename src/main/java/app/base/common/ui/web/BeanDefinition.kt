/*
 * Opens WebActivity with "url" and "title" extras; the url is read from DefinitionFactory under
 * key, so a missing key sends null.
 */
package app.base.common.ui.web

import android.app.Activity
import android.content.Intent
import app.location.service.locate.DefinitionFactory

/**
 * 打开网页：地址取自 key 下保存的值，页面标题为 title。
 */
object BeanDefinition {
    /**
     * n 是调用方给出的页面编号，这里的网页页面不区分它。
     */
    fun openPage(activity: Activity, key: String, title: String, n: Int = 0) {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url", DefinitionFactory.getString(key))
        intent.putExtra("title", title)
        activity.startActivity(intent)
    }
}
