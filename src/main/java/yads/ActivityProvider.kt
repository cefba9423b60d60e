/*
 * Reaches into ActivityThread by reflection: takes its current instance, scans the mActivities
 * records and returns the activity of the first one not flagged paused, or null.
 */
package yads

import android.app.Activity

/**
 * Finds the app's resumed activity, or null, in the process's ActivityThread records
 */
internal object ActivityProvider {

    fun currentActivity(): Activity? {
        val threadClass = Class.forName("android.app.ActivityThread")
        val thread = threadClass.getMethod("currentActivityThread").invoke(null) ?: return null
        val records = field(threadClass, "mActivities").get(thread) as Map<*, *>
        // With several unpaused records, the map's order picks the result.
        return records.values.firstOrNull { !field(it!!.javaClass, "paused").getBoolean(it) }
            ?.let { field(it.javaClass, "activity").get(it) as Activity? }
    }

    private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
}
