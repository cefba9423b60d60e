package com.quarilin.ads.base.consentmanagement

import android.content.Context

import com.quarilin.ads.consentmanagement.base.CmpDebugParameters
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult

/**
 * The class provides an API for requesting consents and managing them
 */
internal class ConsentManager internal constructor(
    /**
     * A wrapper class with a CMP implementation. Used to present the CMP form by request
     */
    private val cmpWrapper: CmpWrapper = CmpWrapperProvider.wrapper
) {

    /**
     * Presents the consent form if it's required to be shown in the app
     *
     * @param context a context will be used to present the CMP form
     * @return an object of the enum with a result of the CMP form presentation
     */
    suspend fun presentConsentFormIfRequired(context: Context): CmpPresentationResult =
        cmpWrapper.requestCmpConsentIfRequired(context)

    /**
     * Resets the previous CMP consent choice
     *
     * @param context a context will be used to reset the CMP consent choice
     */
    suspend fun resetConsentStatus(context: Context) {
        // The wrapper switches to the main thread itself, so callers may invoke this from any
        // dispatcher.
        cmpWrapper.reset(context)
    }

    /**
     * Sets Test device EEA parameters to simulate consents behaviour.
     * Suspends the running coroutine until the parameters are set.
     *
     * @param parameters instance of [CmpDebugParameters]
     */
    suspend fun setDebugParameters(parameters: CmpDebugParameters) {
        // This may create the presenter on first use, so it can throw
        // CmpDependencyNotFoundException when no CMP implementation is available.
        cmpWrapper.setDebugParameters(parameters)
    }
}
