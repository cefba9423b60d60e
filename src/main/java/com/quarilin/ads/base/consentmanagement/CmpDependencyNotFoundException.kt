package com.quarilin.ads.base.consentmanagement

/**
 * Thrown when no CMP implementation is found on the classpath
 */
class CmpDependencyNotFoundException : IllegalStateException("No CMP implementation was found")
