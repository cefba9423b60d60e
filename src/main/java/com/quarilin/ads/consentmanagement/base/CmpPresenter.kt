package com.quarilin.ads.consentmanagement.base

import android.app.Activity
import android.content.Context

/**
 * A CMP implementation: decides whether the consent form is required and presents it
 */
interface CmpPresenter {

    suspend fun presentIfRequired(activity: Activity): CmpPresentationResult

    /**
     * Clears stored consent, so a later presentation asks again.
     */
    fun reset(context: Context)

    fun setDebugParameters(parameters: CmpDebugParameters)
}
