/*
 * Builds the policies tab from getCancellationPolicies when its view is created. A non-empty list
 * fills a vertical RecyclerView through CancellationPolicyAdapter, and an empty one shows the
 * no-policies note instead.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CancellationPolicyAdapter
import com.pelvemex.mba.tsoperator.util.common.getCancellationPolicies
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * The policies tab of the bus info: the cancellation policies of the service on screen, or a
 * note when it has none.
 */
class BusPoliciesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_bus_policies, container, false)
        val rvBusPolicies = root.findViewById<RecyclerView>(R.id.rvBusPolicies)
        // Read once per view creation; policies changed afterwards show only when the view is
        // created again.
        val policies = getCancellationPolicies()
        // Each branch sets both views, so exactly one of the list and the note is visible whatever
        // the layout's defaults are.
        if (policies.isNotEmpty()) {
            rvBusPolicies.visible()
            root.findViewById<TextView>(R.id.tvNoPolicies).gone()
            rvBusPolicies.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // requireContext throws if the fragment is detached, but onCreateView only runs while
            // it is attached.
            rvBusPolicies.adapter = CancellationPolicyAdapter(requireContext(), policies)
        } else {
            rvBusPolicies.gone()
            root.findViewById<TextView>(R.id.tvNoPolicies).visible()
        }
        return root
    }
}
