package com.quarilin.ads.consentmanagement.base

/**
 * Test device parameters: [isEeaTestDevice] simulates a device in the EEA
 */
data class CmpDebugParameters(val isEeaTestDevice: Boolean)
