/*
 * Shows one of four sections of a stop screen (boarding, dropping, rest stop, bus route) by
 * switching views between a plain "normal" header and an expanded bold header with a body.
 * onCreateView inflates the layout and calls init, which binds the RecyclerViews, wires the four
 * normal headers to onClick, and fills the boarding and dropping lists from getBoarding and
 * getDropping. A header tap goes through onClick to one visibility method, which expands that
 * section and collapses the other three. Expanding boarding or dropping also builds a fresh
 * adapter from the list stored at init, so those lists must be set before any tap.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingAndDroppingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.util.common.getBoarding
import com.pelvemex.mba.tsoperator.util.common.getDropping
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Acts as the header click listener and as the row item listener; the same instance is passed as
 * `this` to every BoardingAndDroppingAdapter it creates.
 */
class BoardingAndDroppingFragment : Fragment(), View.OnClickListener, OnItemClickListener {
    private val TAG = BoardingAndDroppingFragment::class.java.simpleName
    private lateinit var ryBoarding: RecyclerView
    private lateinit var rvDropping: RecyclerView
    private lateinit var rvRestStop: RecyclerView
    /**
     * Holds only the adapter built most recently, because the dropping setup and both expand
     * methods overwrite it. It does not stay tied to the boarding list.
     */
    private lateinit var boardingAdapter: BoardingAndDroppingAdapter
    /**
     * Reassigned in each setup method, so every RecyclerView gets its own LinearLayoutManager. One
     * layout manager cannot be attached to two RecyclerViews at once.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Set in setBoardingAdapter to an empty list or to the getBoarding result. After init it is
     * always initialised, even when there is no data.
     */
    private lateinit var boardingList: List<StageDetail>
    private lateinit var droppingList: List<StageDetail>
    private lateinit var restStopList: MutableList<StageDetail>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_boarding_dropping, container, false)
        // Must run before the view is returned, because the click handlers and expand methods read
        // the lateinit fields that init assigns.
        init(root)
        return root
    }

    /**
     * The RecyclerViews are looked up first because the adapter setup calls below attach to them.
     */
    private fun init(root: View) {
        ryBoarding = root.findViewById(R.id.rvBoarding)
        rvDropping = root.findViewById(R.id.rvDropping)
        rvRestStop = root.findViewById(R.id.rvRestStop)
        clickListener(root)
        setBoardingAdapter()
        setDroppingAdapter()
        // The no-rest-stop message is set every time, whatever data is present.
        root.findViewById<TextView>(R.id.tvNoRestStop)
            .setText(getString(R.string.noRestStopAvailable))
    }

    private fun clickListener(root: View) {
        root.findViewById<TextView>(R.id.tvBoardingNormal).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvDroppingNormal).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvRestStopNormal).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvBusRouteNormal).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.tvBoardingNormal -> boardingVisibility()
            R.id.tvDroppingNormal -> droppingVisibility()
            R.id.tvRestStopNormal -> restStopVisibility()
            R.id.tvBusRouteNormal -> busRouteVisibility()
        }
    }

    private fun setBoardingAdapter() {
        // The empty list is a fallback. If getBoarding returns null, boardingList is still
        // initialised before it is handed to the adapter.
        boardingList = mutableListOf()
        getBoarding()?.let {
            boardingList = it
        }
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        ryBoarding.layoutManager = layoutManager
        // activity!! throws if the fragment is not attached. Here it runs from onCreateView, while
        // the fragment is attached.
        boardingAdapter = BoardingAndDroppingAdapter(activity!!.applicationContext,this,boardingList)
        ryBoarding.adapter = boardingAdapter

    }

    private fun setDroppingAdapter() {
        // Same fallback as boarding: a null from getDropping leaves an empty list, so the dropping
        // view starts with no rows.
        droppingList = mutableListOf()
        getDropping()?.let {
            droppingList = it
        }
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvDropping.layoutManager = layoutManager
        boardingAdapter = BoardingAndDroppingAdapter(activity!!.applicationContext,this,droppingList)
        rvDropping.adapter = boardingAdapter
    }

    private fun setRestStopAdapter() {
        restStopList = mutableListOf()
        restStopList.add(StageDetail())
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvRestStop.layoutManager = layoutManager
    }

    /**
     * Each visibility method follows one pattern. The tapped section's normal label is hidden, its
     * bold header and body are shown, the other three normal labels are shown, and the other bold
     * headers and bodies are hidden. For example, tapping the bus route header leaves three normal
     * labels plus the bus route bold header and body visible. requireView is safe to call because
     * the taps come from views inside this fragment's view.
     */
    private fun busRouteVisibility() {
        requireView().findViewById<LinearLayout>(R.id.layout_bus_route_bold).visible()
        requireView().findViewById<LinearLayout>(R.id.layout_bus_route_body).visible()
        requireView().findViewById<TextView>(R.id.tvDroppingNormal).visible()
        requireView().findViewById<TextView>(R.id.tvBoardingNormal).visible()
        requireView().findViewById<TextView>(R.id.tvRestStopNormal).visible()
        requireView().findViewById<TextView>(R.id.tvBusRouteNormal).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_boarding_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_boarding_body).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_dropping_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_dropping_body).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_rest_stop_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_rest_stop_body).gone()
    }

    /**
     * Only toggles visibility; it builds no adapter for rvRestStop.
     */
    private fun restStopVisibility() {
        requireView().findViewById<LinearLayout>(R.id.layout_rest_stop_bold).visible()
        requireView().findViewById<LinearLayout>(R.id.layout_rest_stop_body).visible()
        requireView().findViewById<TextView>(R.id.tvDroppingNormal).visible()
        requireView().findViewById<TextView>(R.id.tvBoardingNormal).visible()
        requireView().findViewById<TextView>(R.id.tvBusRouteNormal).visible()
        requireView().findViewById<TextView>(R.id.tvRestStopNormal).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_boarding_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_boarding_body).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_dropping_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_dropping_body).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_bus_route_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_bus_route_body).gone()
    }

    private fun droppingVisibility() {
        requireView().findViewById<LinearLayout>(R.id.layout_dropping_bold).visible()
        requireView().findViewById<LinearLayout>(R.id.layout_dropping_body).visible()
        requireView().findViewById<TextView>(R.id.tvBoardingNormal).visible()
        requireView().findViewById<TextView>(R.id.tvRestStopNormal).visible()
        requireView().findViewById<TextView>(R.id.tvBusRouteNormal).visible()
        requireView().findViewById<TextView>(R.id.tvDroppingNormal).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_boarding_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_boarding_body).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_rest_stop_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_rest_stop_body).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_bus_route_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_bus_route_body).gone()
        // Rebinds rvDropping from the droppingList stored at init and replaces the shared
        // boardingAdapter field. It does not fetch the data again.
        boardingAdapter = BoardingAndDroppingAdapter(activity!!.applicationContext,this,droppingList)
        rvDropping.adapter = boardingAdapter
    }

    private fun boardingVisibility() {
        requireView().findViewById<LinearLayout>(R.id.layout_boarding_bold).visible()
        requireView().findViewById<LinearLayout>(R.id.layout_boarding_body).visible()
        requireView().findViewById<TextView>(R.id.tvDroppingNormal).visible()
        requireView().findViewById<TextView>(R.id.tvRestStopNormal).visible()
        requireView().findViewById<TextView>(R.id.tvBusRouteNormal).visible()
        requireView().findViewById<TextView>(R.id.tvBoardingNormal).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_dropping_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_dropping_body).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_rest_stop_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_rest_stop_body).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_bus_route_bold).gone()
        requireView().findViewById<LinearLayout>(R.id.layout_bus_route_body).gone()
        // Rebinds ryBoarding with a new adapter over the boardingList from init, which makes
        // boardingAdapter point at the boarding data again.
        boardingAdapter = BoardingAndDroppingAdapter(activity!!.applicationContext,this,boardingList)
        ryBoarding.adapter = boardingAdapter
    }

    /**
     * Row taps from both adapters arrive here, and this method takes no action on them.
     */
    override fun onClick(view: View, position: Int) {
    }

}
