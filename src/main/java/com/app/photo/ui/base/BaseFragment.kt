/*
 * Fragment base that inflates getLayoutId and holds back work until the first onResume where the
 * fragment is not hidden. It then runs prepareLoad and then loadData once for each view lifetime.
 */
package com.app.photo.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    private var isDataLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    abstract fun getLayoutId(): Int

    abstract fun loadData()

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flag means a rebuilt view loads again on its next visible resume.
        isDataLoaded = false
    }

    abstract fun prepareLoad()

    open fun lazyLoad() {
        prepareLoad()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        if (!isDataLoaded && !isHidden) {
            lazyLoad()
            isDataLoaded = true
        }
    }
}
