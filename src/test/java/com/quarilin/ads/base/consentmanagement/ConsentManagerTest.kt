/*
 * Robolectric tests of ConsentManager that check the presentation result, the consent stored under
 * IABTCF_ keys and how many dialogs were shown. A test may resume an activity and turn on the EEA
 * debug flag before presenting. The await helper runs each suspend call while pumping the main
 * looper. It also presses the positive button of any alert that is showing, so every form that
 * appears ends in consent and stores "1".
 */
package com.quarilin.ads.base.consentmanagement

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import com.quarilin.ads.consentmanagement.base.CmpDebugParameters
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult.NOT_REQUIRED
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult.OBTAINED

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Named as Android's default preferences file, which is where the IABTCF_ keys checked below
     * are read.
     */
    private val preferences = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)

    /** Runs [block] as an app's coroutine, idling the main looper and consenting on a shown form */
    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        // Unconfined starts the block on this thread, so result is set once the block finishes on
        // whatever thread resumes it.
        CoroutineScope(Dispatchers.Unconfined).launch { result = runCatching { block() } }
        // 2,000 rounds of about 5 ms sleep give roughly ten seconds before the timeout error.
        repeat(2_000) {
            ShadowLooper.idleMainLooper()
            val form = ShadowAlertDialog.getLatestAlertDialog()
            if (form?.isShowing == true) form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // As soon as the coroutine has finished, this returns the block's value or rethrows
            // what the block threw.
            result?.let { return it.getOrThrow() }
            Thread.sleep(5)
        }
        error("timed out")
    }

    /**
     * Counts every dialog shown so far in the test, so repeated presentations add up.
     */
    private fun forms() = ShadowDialog.getShownDialogs().size

    private fun choice() = preferences.getString("IABTCF_PurposeConsents", null)

    private fun resumeActivity() = Robolectric.buildActivity(Activity::class.java).setup()

    private fun ConsentManager.simulateEea() = await { setDebugParameters(CmpDebugParameters(isEeaTestDevice = true)) }

    private fun ConsentManager.present() = await { presentConsentFormIfRequired(app) }

    @Test
    fun presentsFormOnceAfterClearingStaleConsent() {
        resumeActivity()
        // Policy version 2 is below 4. The test expects the old consent to be dropped, the form to
        // show, and the stored choice to become "1" with version 4.
        preferences.edit().putInt("IABTCF_PolicyVersion", 2).putString("IABTCF_PurposeConsents", "0").commit()
        val manager = ConsentManager()
        manager.simulateEea()

        assertEquals(OBTAINED, manager.present())
        assertEquals("1", choice())
        assertEquals(4, preferences.getInt("IABTCF_PolicyVersion", 0))
        // The current policy version keeps the choice
        assertEquals(NOT_REQUIRED, manager.present())
        assertEquals(1, forms())
    }

    @Test
    fun withoutActivityFormIsNotRequired() {
        // No activity is resumed here, so even with the EEA flag on the result must be
        // NOT_REQUIRED and no dialog may appear.
        val manager = ConsentManager(CmpWrapper())
        manager.simulateEea()

        assertEquals(NOT_REQUIRED, manager.present())
        assertEquals(0, forms())
    }

    @Test
    fun debugParametersEnableFormOnSameManager() {
        resumeActivity()
        val manager = ConsentManager(CmpWrapper())

        // Without the EEA flag no form is needed. The same manager must show one once the flag is
        // set.
        assertEquals(NOT_REQUIRED, manager.present())
        assertEquals(0, forms())
        manager.simulateEea()
        assertEquals(OBTAINED, manager.present())
    }

    @Test
    fun resetRemovesChoiceSoFormShowsAgain() {
        resumeActivity()
        val manager = ConsentManager(CmpWrapper())
        await { manager.resetConsentStatus(app) } // makes the presenter itself
        manager.simulateEea()
        manager.present()

        // This second reset must clear the stored choice, so the next presentation shows a second
        // form.
        await { manager.resetConsentStatus(app) }
        assertEquals(null, choice())
        assertEquals(OBTAINED, manager.present())
        assertEquals(2, forms())
    }
}
