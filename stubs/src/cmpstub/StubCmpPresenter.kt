// Stand-in for a CMP SDK, for the tests only: a two-button dialog storing the choice under IABTCF_ keys.
package cmpstub

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

import com.quarilin.ads.consentmanagement.base.CmpDebugParameters
import com.quarilin.ads.consentmanagement.base.CmpPresentationResult
import com.quarilin.ads.consentmanagement.base.CmpPresenter

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

private const val CHOICE = "IABTCF_PurposeConsents"

class StubCmpPresenter : CmpPresenter {

    private var isEeaTestDevice = false

    override fun setDebugParameters(parameters: CmpDebugParameters) {
        isEeaTestDevice = parameters.isEeaTestDevice
    }

    override suspend fun presentIfRequired(activity: Activity): CmpPresentationResult {
        val preferences = preferences(activity)
        if (!isEeaTestDevice || preferences.contains(CHOICE)) return CmpPresentationResult.NOT_REQUIRED
        val choice = suspendCancellableCoroutine { continuation ->
            AlertDialog.Builder(activity).setMessage("Use your data for ads?").setCancelable(false)
                .setPositiveButton("Consent") { _, _ -> continuation.resume("1") }
                .setNegativeButton("Decline") { _, _ -> continuation.resume("0") }
                .show()
        }
        preferences.edit().putString(CHOICE, choice).putInt("IABTCF_PolicyVersion", 4).commit()
        return CmpPresentationResult.OBTAINED
    }

    override fun reset(context: Context) {
        val editor = preferences(context).edit()
        preferences(context).all.keys.filter { it.startsWith("IABTCF_") }.forEach { editor.remove(it) }
        editor.commit()
    }

    private fun preferences(context: Context) =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
}
