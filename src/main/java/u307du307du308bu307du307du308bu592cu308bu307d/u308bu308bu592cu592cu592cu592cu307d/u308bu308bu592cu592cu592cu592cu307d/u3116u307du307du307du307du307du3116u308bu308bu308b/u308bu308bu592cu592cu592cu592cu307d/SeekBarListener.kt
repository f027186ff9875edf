/*
 * Sets a SeekBar listener in builder style: the extension runs the block on a fresh
 * SeekBarListenerBuilder and installs it, and the builder forwards only progress changes to the
 * lambda it was given.
 */
package u307du307du308bu307du307du308bu592cu308bu307d.u308bu308bu592cu592cu592cu592cu307d.u308bu308bu592cu592cu592cu592cu307d.u3116u307du307du307du307du307du3116u308bu308bu308b.u308bu308bu592cu592cu592cu592cu307d

import android.widget.SeekBar

fun SeekBar.夬ㄖㄖるㄖ夬夬ㄖぽㄖ(init: SeekBarListenerBuilder.() -> Unit) {
    val builder = SeekBarListenerBuilder()
    builder.init()
    setOnSeekBarChangeListener(builder)
}

class SeekBarListenerBuilder : SeekBar.OnSeekBarChangeListener {
    private var progressChanged: ((SeekBar?, Int, Boolean) -> Unit)? = null

    fun るる夬夬夬夬ぽ(listener: (SeekBar?, Int, Boolean) -> Unit) {
        progressChanged = listener
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        progressChanged?.invoke(seekBar, progress, fromUser)
    }

    /**
     * The start and stop of a drag are ignored, and a builder with no lambda set ignores progress
     * too.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
