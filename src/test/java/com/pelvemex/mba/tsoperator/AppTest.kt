package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.baseURL
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app under Robolectric against the backend replacement, started afresh for each test on a
 * free port; the app's base-URL setting points at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: BackendServer

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // On a device FirebaseInitProvider does this; Robolectric doesn't start content providers.
        FirebaseApp.initializeApp(app)
        backend = BackendServer().start()
        baseURL = backend.url
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until the condition holds, while backend calls come back. */
    fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    inline fun <reified T : Activity> launch(intent: Intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** The next activity the given one started, waiting for it. */
    fun startedBy(activity: Activity): Intent {
        var intent: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }


    fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The screen the launcher's splash opens by itself, once it has loaded the operator's settings. */
    fun afterSplash(): Intent = startedBy(launch<SplashActivity>(launcher()))

    /** The state a login leaves: the login reply stored in the preferences (Asha's, unless another token). */
    fun signIn(token: String = "tok-asha-1") = ModelPreferencesManager.putLoginResponse(
        Gson().fromJson("""{"code":200,"body":{"customer":${backend.customerByToken(token)}}}""", LoginModel::class.java))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun customer(field: String, value: String) = backend.data.getAsJsonArray("customers")
        .map { it.asJsonObject }.firstOrNull { it[field].asString == value }

    fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
}
