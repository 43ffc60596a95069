/*
 * Binds a plain list of strings to a RecyclerView, one child_deals row per string. The adapter
 * keeps no selection or listener state, so each bind only sets the row's text.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R

/**
 * Shows one row per deal description in the deals dialog.
 */
class DealsAdapter(
    private val context: Context,
    private val descriptionList: List<String>
) : RecyclerView.Adapter<DealsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_deals, parent, false))
    }

    override fun getItemCount(): Int {
        return descriptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvDescription.text = descriptionList[position]
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDescription: TextView = view.findViewById(R.id.tvDescription)
    }
}
