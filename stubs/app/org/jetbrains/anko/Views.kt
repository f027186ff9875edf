// Stand-in for the Anko library (org.jetbrains.anko), which Maven Central does not serve: only the
// view helpers this app calls.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes

inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById<T>(id) as T

/** Write-only: sets the image from a resource id (0 clears it). */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource is write-only")
    set(value) = setImageResource(value)
