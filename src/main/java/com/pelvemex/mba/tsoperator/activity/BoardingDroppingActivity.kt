/*
 * Fills the boarding/dropping picker from its launch intent: the route and bus details go into the
 * header, and the journey date is stored under a key that depends on whether this is the return
 * leg. The stage details read by getBoarding and getDropping are copied into Stage lists and
 * handed through bundles to a two-page pager. The pages talk back through FragmentListener:
 * sendData moves the pager, and selectedPoint writes the chosen name into the boarding or dropping
 * field. Theme colours come from the stored app colour response when one exists.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getBoarding
import com.pelvemex.mba.tsoperator.util.common.getDropping
import kotlinx.android.synthetic.main.activity_boarding_dropping.*

/**
 * Picks the boarding and then the dropping point of the service chosen on the seat screen: two
 * pages, boarding points first. The points are the stages the seat screen stored.
 */
class BoardingDroppingActivity : AppCompatActivity(), FragmentListener {

    // True on the return leg; it picks the preference key for the date and is passed to both
    // pages.
    private var isRound = false
    private var source = ""
    private var destination = ""
    // Empty when the intent lacks it, and in that case stages without their own date get an empty
    // travel date too.
    private var journeyDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boarding_dropping)
        isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        source = intent.getStringExtra(getString(R.string.SOURCE)).orEmpty()
        destination = intent.getStringExtra(getString(R.string.DESTINATION)).orEmpty()
        journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE)).orEmpty()
        // The return leg keeps its date under its own key, so storing it does not overwrite the
        // outbound date.
        ModelPreferencesManager.putString(if (isRound) "pref journey date day return" else "pref journey date day", journeyDate)

        tv_back.text = "$source - $destination"
        // Missing or empty details are dropped before joining, so no empty slot appears; e.g. name
        // "A", type "B", time "C" and no duration give "A  |  B  |  C".
        tvBusDetails.text = listOf(
            intent.getStringExtra(getString(R.string.BUS_NAME)),
            intent.getStringExtra(getString(R.string.BUS_TYPE)),
            intent.getStringExtra(getString(R.string.DEPARTURE_TIME)),
            intent.getStringExtra(getString(R.string.DURATION))
        ).filterNot { it.isNullOrEmpty() }.joinToString("  |  ")
        btn_back.setOnClickListener { onBackPressed() }

        val boardingBundle = Bundle()
        boardingBundle.putBoolean("isRound", isRound)
        // Each stage is copied into a Stage whose id is made a String, so a null id stays null.
        boardingBundle.putSerializable("boardingPointsList", toStages(getBoarding()))
        val droppingBundle = Bundle()
        droppingBundle.putBoolean("isRound", isRound)
        // Only the dropping page receives source and destination.
        droppingBundle.putString("source", source)
        droppingBundle.putString("destination", destination)
        droppingBundle.putSerializable("droppingPointsList", toStages(getDropping()))

        // Index 0 is boarding and 1 is dropping; titles and the positions passed to sendData
        // depend on this order.
        val pages = listOf<Fragment>(
            BoardingPointFragment.newInstance(boardingBundle),
            DroppingPointFragment.newInstance(droppingBundle)
        )
        val titles = listOf(getString(R.string.boardingPoint), getString(R.string.droppingPoint))
        // With this behaviour only the page on screen is resumed, and the other page is at most
        // started.
        viewpagerPoints.adapter = object : FragmentPagerAdapter(
            supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
            override fun getPageTitle(position: Int) = titles[position]
        }
        // The tab labels come from getPageTitle, so tabs and pages stay in the same order.
        tabsPoints.setupWithViewPager(viewpagerPoints)
        setColorTheme()
    }

    private fun setColorTheme() {
        // Does nothing when no colour response is stored, which leaves the layout's own colours.
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, tabsPoints, 51, it.iconsAndButtonsColor)
            toolbar_image_back.setColorFilter(Color.parseColor(it.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
        }
    }

    /** A stage without its own travel date is on the journey date. */
    private fun toStages(stageDetails: List<StageDetail>): ArrayList<Stage> {
        val stages = ArrayList<Stage>()
        for (detail in stageDetails) {
            val stage = Stage()
            stage.id = detail.id?.toString()
            stage.name = detail.name
            stage.city = detail.city
            stage.latitude = detail.latitude
            stage.longitude = detail.longitude
            stage.time = detail.time
            stage.travelDate = detail.travelDate ?: journeyDate
            stages.add(stage)
        }
        return stages
    }

    // A page calls this to switch the pager to the given index: 0 for boarding, 1 for dropping.
    override fun sendData(position: Int) {
        viewpagerPoints.currentItem = position
    }

    override fun selectedPoint(name: String, tag: String) {
        // Any tag other than BoardingPointFragment.TAG is treated as a dropping point.
        if (tag == BoardingPointFragment.TAG) {
            tvBoardingPoint.text = name
        } else {
            tvDroppingPoint.text = name
        }
    }
}
