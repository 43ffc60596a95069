package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start: launches the app from its launcher under Robolectric against the backend replacement,
 * follows the screens it opens by itself, prints what each shows and saves its screenshot under
 * target/screens/. Run with `mvn -B test -Dtest=AppStart`; -Dstart.loginType=... sets the operator's
 * login type in the replacement's data, -Dstart.backend=off stops the replacement first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        System.getProperty("start.loginType")?.let {
            backend.section("operator").addProperty("loginType", it)
        }
        if (System.getProperty("start.backend") == "off") backend.stop()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher
        ).setup().get()
        val screens = File("target/screens").apply { mkdirs() }
        for (step in 1..10) {
            val next = settle(activity)
            show(step, activity, screens)
            if (next == null) break
            activity = Robolectric.buildActivity(
                Class.forName(next.component!!.className).asSubclass(Activity::class.java), next
            ).setup().get()
        }
    }

    /** Lets the screen load; returns the next screen it opens, if any. */
    private fun settle(activity: Activity): Intent? {
        var next: Intent? = null
        try {
            idleUntil(8000) { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        } catch (e: IllegalStateException) {
            // It stays on this screen.
        }
        return next
    }

    private fun show(step: Int, activity: Activity, screens: File) {
        val name = activity.javaClass.simpleName
        println("== Screen $step: $name")
        val root = activity.window.decorView
        texts(root).forEach { println("   $it") }
        val shot = capture(root)
        // Dialogs open over this screen: printed, and drawn over the screenshot, dimmed behind.
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && shown.add(it) }
        if (dialogs.isNotEmpty()) Canvas(shot).drawColor(0x99000000.toInt())
        dialogs.forEach {
            val dialog = it.window!!.decorView
            println("   [dialog] " + texts(dialog).joinToString(" | "))
            dialog.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
            dialog.layout(0, 0, dialog.measuredWidth, dialog.measuredHeight)
            Canvas(shot).apply { translate(60f, (1920f - dialog.measuredHeight) / 2); dialog.draw(this) }
        }
        val file = File(screens, "%02d-%s.png".format(step, name))
        shot.compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        println("   screenshot: ${file.path}")
    }

    private val shown = HashSet<Dialog>()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Fields show their hint in brackets while empty.
        view is EditText || view is TextView && view.text.isEmpty() && !view.hint.isNullOrEmpty() ->
            listOf("[${(view as TextView).text.ifEmpty { view.hint ?: "" }}]")
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun capture(root: View): Bitmap {
        val width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        val height = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        root.measure(width, height)
        root.layout(0, 0, 1080, 1920)
        return Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }
}
