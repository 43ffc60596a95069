/*
 * Lets the user pick an origin or destination city from a searchable list and hands the choice
 * back to the calling activity. On creation, init loads the stored origin and destination lists,
 * sorts them by name, copies the one named by the selection-type extra into cityList and binds the
 * adapter. A text watcher filters cityList into filterdNames after each edit. The item
 * onClick(view, position) reads from filterdNames when it is non-empty, otherwise from the sorted
 * source list, and returns type, name and id through setResult before finishing. The header text
 * tv_back also serves as the mode flag that onClick checks.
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
import com.pelvemex.mba.tsoperator.adapter.CityAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.destination_pair.CityModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import kotlinx.android.synthetic.main.activity_city.*

class CityActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener {
    private val TAG = CityActivity::class.java.simpleName
    private lateinit var layoutManagerCity: RecyclerView.LayoutManager
    private var cityAdapter: CityAdapter? = null
    private var originList: MutableList<Origin> = ArrayList()
    private var destinationList: MutableList<Destination> = ArrayList()
    private var cityList: MutableList<CityModel> = ArrayList()
    // Stays empty until the first search. onClick treats an empty list as no active filter and
    // indexes the full origin or destination list instead.
    private var filterdNames = mutableListOf<CityModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)
        init()
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs after every edit, including clearing the field. An empty query matches
                // every named city, because contains("") is true.
                search(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    // Does nothing when no color response is stored. Color.parseColor throws
    // IllegalArgumentException if the placeholder color string is not a valid color.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let { appColorResponse ->
            changeColorCode(appColorResponse.navBgColor, toolbar, 3, appColorResponse.textTitleColor)
            changeColorCode(appColorResponse.textFieldPlaceholderColor, tv_back, 0, appColorResponse.textFieldPlaceholderColor)
            changeColorCode(appColorResponse.viewBgColor, main_layout, 4, appColorResponse.textFieldPlaceholderColor)
            val color = Color.parseColor(appColorResponse.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        }
    }

    private fun search(text: String) {
        // Replaced with a new list on each call rather than cleared, and then rebuilt from the
        // whole cityList.
        filterdNames = ArrayList()

        for (item in cityList) {
            Log.d(TAG + " text ", item.name + "   " + text)
            //if the existing elements contains the search input
            if (item.name != null) {
                // Case-insensitive substring match: the query "mex" keeps a city named "Mexico".
                // Cities with a null name are skipped.
                if (item.name!!.toLowerCase().contains(text.toLowerCase())) {
                    //adding the element to filtered list
                    filterdNames.add(item)
                }
            }
        }

        //calling a method of the adapter class and passing the filtered list
        cityAdapter?.filterList(filterdNames)
    }

    private fun init() {

        if (ModelPreferencesManager.getOriginCity() != null) {
            originList = ModelPreferencesManager.getOriginCity()!!
            // Sorting here keeps cityList in the same order as originList, so a row position in
            // onClick points at the same city in both lists.
            originList.sortWith(compareBy { it.name })
        }

        if (ModelPreferencesManager.getDestinationCity() != null) {
            destinationList = ModelPreferencesManager.getDestinationCity()!!
            destinationList.sortWith(compareBy { it.name })
        }

        // If the extra is missing, toString yields "null", which matches neither type. The else
        // branch then shows an empty header and binds no adapter.
        val selectionType = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)).toString()
        if (selectionType == getString(R.string.SOURCE_SELECTION)) {
            tv_back.text = getString(R.string.selectSource)
            cityList = ArrayList()
            for (i in originList.indices) {
                val cityModel = CityModel()
                cityModel.id = originList[i].id.toString()
                cityModel.name = originList[i].name
                cityList.add(cityModel)
            }
            setCityAdapter()
        } else if (selectionType == getString(R.string.DESTINATION_SELECTION)) {
            tv_back.text = getString(R.string.selectDestination)
            cityList = ArrayList()
            // With no destinations, no adapter is set, so cityAdapter stays null and search has
            // nothing to update.
            if (destinationList.isNotEmpty()) {
                for (i in destinationList.indices) {
                    val cityModel = CityModel()
                    cityModel.id = destinationList[i].id.toString()
                    cityModel.name = destinationList[i].name
                    cityList.add(cityModel)
                }
                setCityAdapter()
            }
        } else {
            tv_back.text = getString(R.string.empty)
        }
        // Runs in every branch, so the back button and theme work even when no list is shown.
        clickListener()
        setColorTheme()
    }


    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }

    private fun setCityAdapter() {
        layoutManagerCity = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvCity.layoutManager = layoutManagerCity
        cityAdapter = CityAdapter(this, this, cityList)
        rvCity.adapter = cityAdapter
    }

    // Here position indexes whichever list the adapter currently shows: the filtered list after a
    // search with matches, otherwise the full sorted list.
    override fun onClick(view: View, position: Int) {
        try {
            val name: String
            val cityId: String
            // Any header other than selectSource, including an empty one, falls through to the
            // destination list.
            if (tv_back.text == getString(R.string.selectSource)) {
                if (filterdNames.isEmpty()) {
                    name = originList[position].name!!
                    cityId = originList[position].id.toString()
                } else {
                    name = filterdNames[position].name!!
                    cityId = filterdNames[position].id.toString()

                }
            } else {
                if (filterdNames.isEmpty()) {
                    name = destinationList[position].name!!
                    cityId = destinationList[position].id.toString()
                } else {
                    name = filterdNames[position].name!!
                    cityId = filterdNames[position].id.toString()
                }
            }
            val returnIntent = Intent()
            // The returned type is the header text, so the caller tells source from destination by
            // that string.
            returnIntent.putExtra(getString(R.string.SELECTED_CITY_TYPE), tv_back.text)
            returnIntent.putExtra(getString(R.string.SELECTED_CITY_NAME), name)
            returnIntent.putExtra(getString(R.string.SELECTED_CITY_ID), cityId)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

    }

    // Only btn_back is handled. It behaves like the system back key, so no result intent is set.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

}
