/*
 * Lets the user type a place, fetches autocomplete predictions off the main thread and lists them,
 * then starts an address lookup for the tapped row. Each text change that leaves three or more
 * characters runs a GetAutocompleteAsync task. Its doInBackground calls the companion's
 * autocomplete, which makes the HTTP request and parses the JSON. onPostExecute then runs on the
 * main thread and fills two parallel lists: placesData holds the short labels shown in the
 * ListView, and placesDataList holds the full descriptions. A tap uses the row position to read
 * placesDataList and hands that text to an AddressThread.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class SearchNearPlaces : AppCompatActivity() {
    private lateinit var editPlace: EditText
    private lateinit var listview:ListView
    lateinit var textCancel: TextView
    /**
     * Labels shown in the list. The list is replaced on each result rather than cleared, so an
     * adapter keeps the instance it was built with.
     */
    var placesData : MutableList<String> = ArrayList()
    /**
     * Full descriptions in the same order as placesData, so one row position indexes both lists.
     */
    var placesDataList : MutableList<String> = ArrayList()



    /**
     * Starts a new thread on every call; nothing here waits for it or stops it.
     */
    fun getAddressFromLocation(
        locationAddress: String, context: Context?
    ) {
        val thread =
            AddressThread(context, locationAddress,this@SearchNearPlaces)
        thread.start()
    }

    fun setColorTheme() {
        val colorResponse = ModelPreferencesManager.getAppColorResponse()
        // With no saved color response, the colors from the layout stay as they are.
        if (colorResponse != null) {
            val headerColor = colorResponse.sectionHeaderTextColor
            changeColorCode(
                headerColor,
                findViewById<TextView>(R.id.text_cancel),
                0,
                colorResponse.textTitleColor
            )

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_search_near_places)
        setColorTheme()

        this.editPlace = findViewById(R.id.autoCompleteTextView) as EditText
        this.listview = findViewById(R.id.item_listview) as ListView

        textCancel=findViewById(R.id.text_cancel)
        textCancel.setOnClickListener {
            finish()
        }
        editPlace.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Fewer than three characters clears the list instead of querying. For example,
                // "Mo" empties it and "Mon" starts a request.
                if (editPlace.text.toString().length > 2) {
                    val place = editPlace.text.toString()
                    // A new task starts for every qualifying change, so several can run at once;
                    // onPostExecute drops the results of the stale ones.
                    GetAutocompleteAsync(place).execute()
                }

                else{
                    placesData = ArrayList()
                    listview.adapter = ArrayAdapter<String>(this@SearchNearPlaces,android.R.layout.simple_list_item_1,placesData)
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
        // The clicked position is valid in placesDataList because onPostExecute fills both lists
        // together, one entry each per prediction.
        listview.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                getAddressFromLocation(placesDataList[position],applicationContext)
            }

    }

    inner class GetAutocompleteAsync(var name: String) :
        AsyncTask<String, String, ArrayList<String>>() {


        override fun onPostExecute(resultArrayList: ArrayList<String>?) {
            // A result for text that is no longer in the field is not shown.
            if (editPlace.text.toString() != name) return
            // Fresh lists are made each time, so results never pile up across searches.
            placesData = ArrayList()
            placesDataList = ArrayList()
            if (resultArrayList != null && resultArrayList.size > 0) {
                for (i in 0 until resultArrayList.size) {
                    placesDataList.add(resultArrayList[i])
                    val place = resultArrayList[i]
                    // Only the text before the first comma is shown. For example, "Av. Reforma
                    // 222, Juárez, CDMX" shows "Av. Reforma 222"; a description with no comma
                    // shows whole.
                    val placestring = place.substringBefore(",")
                    placesData.add(placestring)

                }
            }


            val adapter =
                ArrayAdapter<String>(this@SearchNearPlaces, R.layout.list_item, placesData)
            listview.adapter = adapter
        }

        override fun doInBackground(vararg params: String): ArrayList<String> {
            // Uses the text captured at construction, since execute() is called with no params.
            return autocomplete(name)

        }
    }

    companion object {

        private const val LOG_TAG = "PlacesAPI"


        /**
         * Declared as a getter, so the base URL is read from APIClient on each use.
         */
        private val PLACES_API_BASE get() = APIClient.BASE_URL + "place"
        private const val TYPE_AUTOCOMPLETE = "/autocomplete"
        private const val OUT_JSON = "/json"


        private const val API_KEY = "YOUR_PLACES_API_KEY"


        /**
         * Returns an empty list on a malformed URL or any I/O failure instead of throwing. It
         * blocks, so it is only called from doInBackground.
         */
        fun autocomplete(input: String): ArrayList<String> {
            var conn: HttpURLConnection? = null
            val jsonResults = StringBuilder()
            var resultList = ArrayList<String>()
            try {
                val urlString = "$PLACES_API_BASE$TYPE_AUTOCOMPLETE$OUT_JSON"
                val sb = StringBuilder(urlString)

                sb.append("?key=$API_KEY")
                // The input is URL-encoded as UTF-8; for example, "San Luis" becomes "San+Luis".
                sb.append("&input=" + URLEncoder.encode(input, "utf8"))
                val url = URL(sb.toString())
                conn =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                // The reader uses the platform default charset to decode the response.
                val `in` = InputStreamReader(conn.getInputStream())

                // Load the results into a StringBuilder
                val buff = CharArray(5 * 1024)
                var read = 0

                // Reads in chunks of up to 5120 chars until read returns -1 at end of stream.
                read = `in`.read(buff)
                while (read != -1) {
                    jsonResults.appendRange(buff, 0, read)
                    read = `in`.read(buff)
                }

            } catch (e: MalformedURLException) {
                return resultList
            } catch (e: IOException) {
                return resultList
            } finally {
                // Runs on success and before both early returns.
                conn?.disconnect()
            }

            try {
                // Create a JSON object hierarchy from the results
                val jsonObj = JSONObject(jsonResults.toString())
                val jsonarray = jsonObj.getJSONArray("predictions")

                // Extract the Place descriptions from the results
                resultList = ArrayList<String>(jsonarray.length())

                for (i in 0 until jsonarray.length()) {
                    resultList.add(jsonarray.getJSONObject(i).getString("description"))
                }
            } catch (e: JSONException) {
                Log.e(LOG_TAG, "Cannot process JSON results", e)
            }

            return resultList
        }
    }
}
