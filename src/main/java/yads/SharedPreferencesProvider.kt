package yads

import android.content.Context
import android.content.SharedPreferences

/**
 * Gives the app's named preferences, in private mode
 */
internal object SharedPreferencesProvider {

    /**
     * The same name returns the same instance within a process.
     */
    fun get(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
