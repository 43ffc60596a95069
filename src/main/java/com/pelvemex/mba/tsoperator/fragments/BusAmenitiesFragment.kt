/*
 * Lists the bus amenities returned by getBusAmenities in a vertical RecyclerView, or shows the
 * no-amenities layout when there are none.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusAmenitiesAdapter
import com.pelvemex.mba.tsoperator.pojo.available_routes.BusAmenity
import com.pelvemex.mba.tsoperator.util.common.getBusAmenities
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class BusAmenitiesFragment : Fragment() {
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var busAmenitiesList: List<BusAmenity>
    private lateinit var busAmenitiesAdapter: BusAmenitiesAdapter
    private val TAG = BusAmenitiesFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_bus_amenities, container, false)
        setBusAmenitiesAdapter(rootView)
        return rootView
    }

    /**
     * The list and the empty-state layout are toggled as a pair so that only one of them is
     * visible at a time.
     */
    private fun setBusAmenitiesAdapter(root: View) {
        busAmenitiesList = ArrayList()

        // A null result from getBusAmenities leaves the empty list in place, which leads to the
        // empty-state branch below.
        if ((getBusAmenities()) != null) {
            busAmenitiesList = getBusAmenities()!!
        }

        if (busAmenitiesList.isNotEmpty()) {
            root.findViewById<RecyclerView>(R.id.rvBusAmenities).visible()
            root.findViewById<LinearLayout>(R.id.layout_no_amenities).gone()

            // The layout manager and adapter are set up only when there is something to show.
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

            root.findViewById<RecyclerView>(R.id.rvBusAmenities).layoutManager = layoutManager
            busAmenitiesAdapter =
                BusAmenitiesAdapter(activity!!.applicationContext, busAmenitiesList)
            root.findViewById<RecyclerView>(R.id.rvBusAmenities).adapter = busAmenitiesAdapter
        } else {
            // With an empty list, the RecyclerView gets no adapter and is simply hidden behind the
            // no-amenities layout.
            root.findViewById<RecyclerView>(R.id.rvBusAmenities).gone()
            root.findViewById<LinearLayout>(R.id.layout_no_amenities).visible()
        }
    }

}
