package app.location.service.locate

import android.app.Activity

/**
 * Keeps the app's open activities: each registers in onCreate and leaves in onDestroy.
 */
class LocateHelper private constructor() {

    private val activities = mutableListOf<Activity>()

    fun init(activity: Activity) {
        activities.add(activity)
    }

    fun release(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val instance = LocateHelper()

        fun getInstance(): LocateHelper = instance
    }
}
