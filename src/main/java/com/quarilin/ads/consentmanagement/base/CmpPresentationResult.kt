package com.quarilin.ads.consentmanagement.base

/**
 * A result of the CMP form presentation
 */
enum class CmpPresentationResult {
    /**
     * No form was shown because none was required.
     */
    NOT_REQUIRED,

    /**
     * The form was shown and the user made a choice
     */
    OBTAINED
}
