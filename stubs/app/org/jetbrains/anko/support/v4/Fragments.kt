// Stand-in for the Anko library (org.jetbrains.anko.support.v4), which Maven Central does not
// serve: starting an activity from a fragment with extras, the one call this app makes.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(requireActivity(), T::class.java)
    for ((key, value) in params) {
        when (value) {
            is Int -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has an unsupported type")
        }
    }
    startActivity(intent)
}
