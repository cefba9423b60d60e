package com.quarilin.ads.base.consentmanagement

import android.app.Activity
import android.content.Context

import com.quarilin.ads.consentmanagement.base.CmpDebugParameters
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult
import com.quarilin.ads.consentmanagement.base.CmpPresenter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import yads.ActivityProvider
import yads.SharedPreferencesProvider

/**
 * A wrapper class making the operation with CMP safe and easy:
 * - Ensures that all CMP calls are performed on the main thread
 * - Automatically creates all the CMP dependencies when needed
 */
class CmpWrapper internal constructor(
    /**
     * Used to create a proper CmpPresenter by request
     */
    private val cmpPresenterFactory: CmpPresenterFactory = CmpPresenterFactory(),
    /**
     * Used to clean up the previously asked consents if needed
     */
    private val cmpCleaner: CmpCleanerImpl = CmpCleanerImpl()
) {

    /**
     * Cached after the first successful creation so that every call shares one presenter. It is
     * read and written only inside Main.immediate blocks, so access stays on the main thread.
     */
    private var presenter: CmpPresenter? = null

    /**
     * Presents a CMP form if it's needed in the app.
     * Suspends the running coroutine until presentation finishes
     *
     * @param context a context with the CMP form will be shown in
     * @return a result of the CMP form presentation
     */
    suspend fun requestCmpConsentIfRequired(context: Context): CmpPresentationResult {
        // Checks the app's default preferences off the main thread before presenting
        withContext(Dispatchers.IO) {
            val applicationContext = context.applicationContext
            // Resolves the app's default preferences file, e.g. package "com.example.app" gives
            // "com.example.app_preferences".
            val defaultPreferences = SharedPreferencesProvider.get(
                applicationContext,
                "${applicationContext.packageName}$DEFAULT_PREFERENCES_POSTFIX"
            )
            // Runs to completion before the presentation step below, so any stale consent data is
            // cleared before the form decides whether it is required.
            cmpCleaner.cleanUpIfNeeded(defaultPreferences)
        }
        return withContext(Dispatchers.Main.immediate) {
            // With no activity to show the form in, the call reports NOT_REQUIRED instead of
            // failing.
            val activity = resolveActivity(context) ?: return@withContext CmpPresentationResult.NOT_REQUIRED
            // A missing CMP dependency surfaces here as CmpDependencyNotFoundException, thrown
            // from the caller's coroutine.
            val cmpPresenter = presenter ?: initializePresenter().also { presenter = it }
            cmpPresenter.presentIfRequired(activity)
        }
    }

    /**
     * Resets the previous CMP consent choice
     *
     * @param context a context will be used to reset the CMP consent choice
     */
    suspend fun reset(context: Context) {
        withContext(Dispatchers.Main.immediate) {
            val cmpPresenter = presenter ?: initializePresenter().also { presenter = it }
            cmpPresenter.reset(context.applicationContext)
        }
    }

    /**
     * Sets Test device EEA parameters to simulate consents behaviour.
     * Suspends the running coroutine until the parameters are set.
     *
     * @param parameters instance of CmpDebugParameters
     */
    suspend fun setDebugParameters(parameters: CmpDebugParameters) {
        withContext(Dispatchers.Main.immediate) {
            val cmpPresenter = presenter ?: initializePresenter().also { presenter = it }
            cmpPresenter.setDebugParameters(parameters)
        }
    }

    private fun resolveActivity(context: Context? = null): Activity? {
        return if (context is Activity) {
            context
        } else {
            // A non-activity context, such as the application context, falls back to the current
            // activity, which may be null.
            ActivityProvider.currentActivity()
        }
    }

    private fun initializePresenter(): CmpPresenter =
        cmpPresenterFactory.makePresenter() ?: throw CmpDependencyNotFoundException()

    private companion object {
        private const val DEFAULT_PREFERENCES_POSTFIX = "_preferences"
    }
}
