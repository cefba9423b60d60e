package com.quarilin.ads.base.consentmanagement

/**
 * Holds the one CmpWrapper shared by every caller, made on first use
 */
object CmpWrapperProvider {
    /**
     * lazy is synchronized by default, so threads share one instance.
     */
    val wrapper: CmpWrapper by lazy { CmpWrapper() }
}
