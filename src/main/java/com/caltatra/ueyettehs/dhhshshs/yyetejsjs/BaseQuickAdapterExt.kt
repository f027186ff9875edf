/*
 * Thin extension wrappers over BaseQuickAdapter: one forwards item clicks to a lambda, one
 * replaces the list through setList, one returns the current data.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

fun BaseQuickAdapter<*, *>.ぽぽㄖるㄖるㄖㄖ(listener: (BaseQuickAdapter<*, *>, View, Int) -> Unit) {
    setOnItemClickListener { adapter, view, position -> listener(adapter, view, position) }
}

fun <T> BaseQuickAdapter<T, *>.夬るㄖ夬夬ぽ(list: Collection<T>?) {
    setList(list)
}

fun BaseQuickAdapter<*, *>.ぽるるる(): List<Any?> = data
