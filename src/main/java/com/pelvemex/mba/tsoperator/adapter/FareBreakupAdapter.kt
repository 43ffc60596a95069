/*
 * Renders the fare breakup as pairs of title and value text, and a null list counts as empty. The
 * typeface is chosen on every bind from the position, so a recycled holder that was bold is set
 * back to normal.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup

/** The fare breakup rows: title on the left, amount on the right. The last row is shown bold. */
class FareBreakupAdapter(
    private val context: Context,
    listener: OnItemClickListener,
    private val list: List<FareBreakup>?
) : RecyclerView.Adapter<FareBreakupAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fare_breakup, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! is reached only when getItemCount returned a positive size, and that needs a
        // non-null list.
        val row = list!![position]
        holder.tvTitle.text = row.title.orEmpty()
        holder.tvValue.text = row.value.orEmpty()
        // E.g. with 4 rows, itemCount - 1 is 3, so only position 3 gets BOLD.
        val style = if (position == itemCount - 1) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL
        holder.tvTitle.setTypeface(null, style)
        holder.tvValue.setTypeface(null, style)
    }

    override fun getItemCount(): Int = list?.size ?: 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvFareTitle)
        val tvValue: TextView = view.findViewById(R.id.tvFareValue)
    }
}
