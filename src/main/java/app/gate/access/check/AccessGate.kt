package app.gate.access.check

import android.app.Activity

object AccessGate {

    /** No check is known for this gate, so the block runs. */
    fun checkThenRun(activity: Activity, block: () -> Unit) {
        block()
    }
}
