/*
 * Lists saved travellers as checkable rows, and each row's tick both shows and writes back the
 * item's selected flag. Each bind first clears the old change listener, then sets the tick, then
 * installs a new listener that updates the item and calls onItemCheck or onItemUncheck. A tap on
 * the row itself goes separately to listener with the adapter position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList

/** The saved travellers with a tick box each; ticking and unticking go to checkListener. */
class ExistingTravellersAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<TravellersList>,
    private val checkListener: OnItemCheckListener
) : RecyclerView.Adapter<ExistingTravellersAdapter.ViewHolder>() {

    interface OnItemCheckListener {
        fun onItemCheck(travellersList: TravellersList)
        fun onItemUncheck(travellersList: TravellersList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_existing_traveller, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val traveller = list[position]
        // Title and name are joined by one space, and null or empty parts are dropped; e.g. title
        // "Mr" with a null name gives "Mr".
        holder.chkTraveller.text = listOf(traveller.title, traveller.name).filter { !it.isNullOrEmpty() }.joinToString(" ")
        holder.tvAge.text = context.getString(R.string.ageLabel, traveller.age.orEmpty())
        // The old listener is removed first so that a recycled holder's previous callback does not
        // fire when isChecked is set below. That callback would report a check for the wrong
        // traveller.
        holder.chkTraveller.setOnCheckedChangeListener(null)
        holder.chkTraveller.isChecked = traveller.selected
        holder.chkTraveller.setOnCheckedChangeListener { _, isChecked ->
            traveller.selected = isChecked
            if (isChecked) checkListener.onItemCheck(traveller) else checkListener.onItemUncheck(traveller)
        }
        holder.itemView.setOnClickListener { listener.onClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val chkTraveller: CheckBox = view.findViewById(R.id.chkExistingTraveller)
        val tvAge: TextView = view.findViewById(R.id.tvExistingTravellerAge)
    }
}
