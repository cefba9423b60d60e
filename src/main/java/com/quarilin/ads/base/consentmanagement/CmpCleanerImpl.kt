package com.quarilin.ads.base.consentmanagement

import android.content.SharedPreferences

/**
 * Removes IAB TCF consent data stored under a policy version older than TCF v2.2's
 */
internal class CmpCleanerImpl {

    fun cleanUpIfNeeded(preferences: SharedPreferences) {
        // Nothing is removed if no policy version is stored or it is 4 or more.
        if (!preferences.contains(POLICY_VERSION_KEY) || preferences.getInt(POLICY_VERSION_KEY, 0) >= 4) return
        val editor = preferences.edit()
        preferences.all.keys.filter { it.startsWith("IABTCF_") }.forEach { editor.remove(it) }
        // Writes synchronously before returning.
        editor.commit()
    }

    private companion object {
        private const val POLICY_VERSION_KEY = "IABTCF_PolicyVersion"
    }
}
