package app.runtime.common.state

object AppRuntime {

    /** Whether the app is on its way out. */
    @Volatile
    private var exiting = false

    fun setExiting(exiting: Boolean) {
        this.exiting = exiting
    }
}
