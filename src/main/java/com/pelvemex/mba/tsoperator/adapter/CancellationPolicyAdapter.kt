/*
 * Shows a read-only list of cancellation rules; rows have no click handling and the list is never
 * replaced.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel

/**
 * One row per cancellation rule: the time before departure and the share of the fare deducted.
 */
class CancellationPolicyAdapter(
    private val context: Context,
    private val policyList: List<CancellationPolicyModel>
) : RecyclerView.Adapter<CancellationPolicyAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_cancellation_policy, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return policyList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The time limit is shown as given.
        holder.tvTimeLimit.text = policyList[position].timeLimit
        // The percentage gets a "%" suffix; e.g. "25" shows "25%", and a null value shows only
        // "%".
        holder.tvPercentage.text = "${policyList[position].percentage.orEmpty()}%"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTimeLimit: TextView = view.findViewById(R.id.tvTimeLimit)
        val tvPercentage: TextView = view.findViewById(R.id.tvPercentage)
    }
}
