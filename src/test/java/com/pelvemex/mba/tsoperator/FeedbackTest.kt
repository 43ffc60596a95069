/*
 * Exercises trip rating and written feedback against the in-memory backend. rate() opens the
 * rating screen for a PNR, waits until its four questions are listed, sets the stars by list
 * position and submits. It leaves the caller to read the resulting toast. The tests then check the
 * saved rating JSON or that nothing was stored. The feedback test fills the form, picks a
 * department in the spinner, and checks the confirmation dialog and the stored department id and
 * message.
 */
package com.pelvemex.mba.tsoperator

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.RateServiceActivity
import com.pelvemex.mba.tsoperator.activity.WriteFeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class FeedbackTest : AccountCase() {

    /**
     * Stars apply to questions in list order; passing fewer than four values leaves the remaining
     * rows untouched.
     */
    private fun rate(pnr: String, vararg stars: Float): RateServiceActivity {
        val screen = launch<RateServiceActivity>(Intent(app, RateServiceActivity::class.java).putExtra(app.getString(R.string.PNR_NUMBER), pnr))
        val list = screen.findViewById<RecyclerView>(R.id.rvRateList)
        // The questions load asynchronously, so the RatingBars are set only once all four rows
        // exist.
        idleUntil { list.adapter?.itemCount == 4 }
        texts(screen)
        stars.forEachIndexed { i, s -> list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<RatingBar>(R.id.ratingBar).rating = s }
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        idleUntil { toast() != null }
        return screen
    }

    @Test
    fun aCompletedTripIsRatedQuestionByQuestion() {
        startApp()
        val screen = rate("SAH2050", 5f, 4f, 3f, 5f)
        assertEquals("Thank you for rating your trip", toast())
        assertEquals(HomeActivity::class.java.name, startedBy(screen).component!!.className)
        val saved = backend.data.getAsJsonArray("ratings")[0].asJsonObject
        assertEquals("SAH2050", saved["pnrNumber"].asString)
        // The stars 5, 4, 3 and 5 are stored against the four questions in the order they were
        // listed.
        assertEquals("""{"punctuality":5.0,"cleanliness":4.0,"staff":3.0,"comfort":5.0}""", saved["ratings"].toString())
    }

    @Test
    fun anUpcomingTripCantBeRated() {
        startApp()
        rate("SAH2101", 5f)
        assertEquals("Only a completed trip can be rated", toast())
        // The refusal stores nothing, so the ratings array is never created.
        assertEquals(null, backend.data.getAsJsonArray("ratings"))
    }

    @Test
    fun feedbackIsSentToTheChosenDepartment() {
        startApp()
        val screen = launch<WriteFeedbackActivity>()
        screen.findViewById<TextView>(R.id.etUsername).text = "Asha Rao"
        screen.findViewById<TextView>(R.id.etEmailAddress).text = "asha@example.com"
        screen.findViewById<TextView>(R.id.etMobileNumber).text = "9876543210"
        screen.findViewById<TextView>(R.id.etFeedback).text = "The AC was too cold at night."
        texts(screen)
        // Spinner position 2 is sent as department id "3". Passing false selects it without
        // animation.
        screen.findViewById<Spinner>(R.id.spinnerFeedbackOn).setSelection(2, false)
        texts(screen)
        settle()
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.feedbackMessage), dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        val sent = backend.data.getAsJsonArray("feedbacks")[0].asJsonObject
        assertEquals(listOf("3", "The AC was too cold at night."), listOf(sent["deptId"].asString, sent["message"].asString))
    }
}
