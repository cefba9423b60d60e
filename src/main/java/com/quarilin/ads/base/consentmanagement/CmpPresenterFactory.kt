package com.quarilin.ads.base.consentmanagement

import com.quarilin.ads.consentmanagement.base.CmpPresenter

import java.util.ServiceLoader

/**
 * Creates the CMP implementation registered on the classpath, or null when there is none
 */
internal class CmpPresenterFactory {

    /**
     * Only the first implementation found is used when several are registered.
     */
    fun makePresenter(): CmpPresenter? =
        ServiceLoader.load(CmpPresenter::class.java, CmpPresenter::class.java.classLoader).firstOrNull()
}
