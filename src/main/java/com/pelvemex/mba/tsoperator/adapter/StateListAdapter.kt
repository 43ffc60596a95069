/*
 * Shows the states as single-choice radio rows, keeping the choice in each State's selected flag
 * rather than in the adapter. Bind only reads the flag. A tap rewrites every flag, rebinds all
 * rows and reports the tapped position, with the view tagged by the caller's tag.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.state_list.State

/** The states as radio rows (id stateRB, tagged with tag); the selected state starts checked. */
class StateListAdapter(
    private val tag: String,
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<State>
) : RecyclerView.Adapter<StateListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_state_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val state = list[position]
        holder.stateRB.text = state.name.orEmpty()
        holder.stateRB.isChecked = state.selected
        holder.stateRB.tag = tag
        holder.stateRB.setOnClickListener {
            val picked = holder.adapterPosition
            // Every flag is set, not just the new one, so at most one stays true. Tapping index 3
            // in a list of 5 leaves only index 3 selected and clears the earlier choice.
            list.forEachIndexed { i, s -> s.selected = i == picked }
            notifyDataSetChanged()
            listener.onClick(it, picked)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val stateRB: RadioButton = view.findViewById(R.id.stateRB)
    }
}
