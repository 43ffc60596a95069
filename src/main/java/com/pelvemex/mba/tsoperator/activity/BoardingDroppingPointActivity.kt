/*
 * Lets the user pick a boarding or dropping stage from shared lists, narrow them by typed text,
 * and return the choice to the calling screen. init reads the selection type from the launch
 * intent, sets the tv_back label and binds the matching list to the adapter. That label text then
 * serves as the mode flag that search and item clicks test. Each search replaces originList or
 * destinationList with the filtered result, so click positions index the list last handed to the
 * adapter. A click saves the id and name to preferences and finishes with RESULT_OK and the
 * selection extras.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingDroppingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.boardingList
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.droppingList
import kotlinx.android.synthetic.main.activity_city.*

class BoardingDroppingPointActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener {

    // Stays null when the selection type matches neither mode, so search then skips the filterList
    // call.
    private var cityAdapter: BoardingDroppingAdapter? = null
    private val TAG = "CityActivity"

    private var originList: List<StageDetail> = ArrayList()
    private var destinationList: List<StageDetail> = ArrayList()
    // Rebuilt as a new list on every search, so the previous result, which originList or
    // destinationList may still hold, is never changed in place.
    private var filterdNames: MutableList<StageDetail> = ArrayList()

    // Unfiltered source for search; it keeps every stage even after originList or destinationList
    // has been narrowed.
    private var cityList: List<StageDetail> = ArrayList()
    private lateinit var layoutManagerCity: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)
        init()

        // Runs on every edit; empty text matches every named stage because contains("") is true,
        // which restores the full list.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                search(s.toString())

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

    }

    // Does nothing when no colour response is saved; Color.parseColor throws
    // IllegalArgumentException on a malformed colour string.
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            val hexCode = (appColorResponse.navBgColor)
            val view = toolbar

            changeColorCode(hexCode, view, 3, (appColorResponse.textTitleColor))

            val placeholderHexCode = (appColorResponse.textFieldPlaceholderColor)
            val backView = tv_back
            changeColorCode(placeholderHexCode, backView, 0, (appColorResponse.textFieldPlaceholderColor))
            val color = Color.parseColor((appColorResponse.textFieldPlaceholderColor))
            toolbar_image_back.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        }
    }

    private fun search(text: String) {
        filterdNames = ArrayList()
        for (s in cityList) {
            Log.d("$TAG text ", "${s.name}   ${text}")

            // Stages with a null name are left out of every result, even for empty text.
            if (s.name != null) {
                if (s.name!!.toLowerCase().contains(text.toLowerCase())) {
                    filterdNames.add(s)
                }
            }
        }
        // Keeps click positions aligned with the shown rows, e.g. boarding stages [Alpha, Beta,
        // Gamma] filtered by "gam" leave [Gamma], so tapping row 0 reads originList[0] = Gamma.
        if (tv_back.text == getString(R.string.selectBoarding)) originList = filterdNames else destinationList = filterdNames
        cityAdapter?.filterList(filterdNames)
    }

    private fun init() {


        destinationList = ArrayList()
        // A null shared list leaves the empty list set just above.
        droppingList?.let { destinationList = it }

        originList = ArrayList()
        boardingList?.let { originList = it }


        // toString() on an absent extra yields the text "null", so cityType is never null and a
        // missing type reaches the final else.
        val cityType = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)).toString()
        if (cityType != null && originList != null) {

            if (cityType == getString(R.string.SOURCE_SELECTION)) {
                tv_back.text = getString(R.string.selectBoarding)
                cityList = ArrayList()
                cityList = originList
                setBoardingDroppingAdapter()

            } else if (cityType == getString(R.string.DESTINATION_SELECTION)) {
                tv_back.text = getString(R.string.selectDropping)
                cityList = ArrayList()
                cityList = destinationList
                setBoardingDroppingAdapter()


            } else {
                // No adapter is attached in this case, so the list stays empty and searches change
                // nothing on screen.
                tv_back.text = getString(R.string.empty)
            }

        }
        clickListener()
        setColorTheme()
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }


    private fun setBoardingDroppingAdapter() {
        layoutManagerCity = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvCity.layoutManager = layoutManagerCity
        cityAdapter = BoardingDroppingAdapter(this, this, cityList)
        rvCity.adapter = cityAdapter
    }


    // Item clicks from the adapter; the branch follows the tv_back label. Example: name "Stop",
    // city "Town", time "10:00" gives cityDetail "Stop,Town - 10:00"; a null name or city becomes
    // empty, a null time becomes "null".
    override fun onClick(view: View, position: Int) {

        Log.d(TAG, "position $position")

        var cityId: String = ""
        var cityDetail: String = ""
        if (tv_back.text == getString(R.string.selectBoarding)) {
            cityId = originList[position].id.toString()
            var stageName: String = originList[position].name ?: ""
            var cityName: String = originList[position].city ?: ""
            var time: String = originList[position].time.toString()
            cityDetail = "${stageName},${cityName} - ${time}"
            ModelPreferencesManager.putString(
                "pref boarding id",
                originList[position].id.toString()
            )
            ModelPreferencesManager.putString("pref boarding", originList[position].name.toString())
        } else {
            cityId = destinationList[position].id.toString()
            var stageName: String = destinationList[position].name ?: ""
            var cityName: String = destinationList[position].city ?: ""
            var time: String = destinationList[position].time.toString()
            cityDetail = "${stageName},${cityName} - ${time}"
            ModelPreferencesManager.putString(
                "pref dropping id",
                destinationList[position].id.toString()
            )
            ModelPreferencesManager.putString(
                "pref dropping",
                destinationList[position].name.toString()
            )
        }

        val intent = Intent()
        // The label text itself is returned as the type, letting the caller tell boarding from
        // dropping.
        intent.putExtra(getString(R.string.SELECTED_CITY_TYPE), tv_back.text)
        intent.putExtra(getString(R.string.SELECTED_CITY_DETAILS), cityDetail)
        intent.putExtra(getString(R.string.SELECTED_CITY_ID), cityId)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }


    // Handles plain view clicks; btn_back is the only view registered here.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }
}
