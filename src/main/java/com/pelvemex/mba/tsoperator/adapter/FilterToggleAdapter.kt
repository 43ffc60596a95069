/*
 * Base for the filter toggle lists. Subclasses supply each item's label and icon and read and
 * write its selected flag; this class inflates, colours and handles taps. Selection lives on the
 * items and not in the adapter, so a rebind always redraws from the item's state. A tap flips that
 * state, asks for the row to be redrawn, and then calls the listener, so the listener sees the new
 * state.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener

/**
 * Toggle rows of the filter screen: a label and an icon, coloured by the item's selected state. A
 * tap flips the state, redraws the row and reports it tagged with [tag].
 */
abstract class FilterToggleAdapter<T>(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val tag: String,
    private val items: List<T>
) : RecyclerView.Adapter<FilterToggleAdapter.ViewHolder>() {

    /**
     * This returns the row text, and null is allowed. icon returns a drawable resource id.
     */
    abstract fun label(item: T): String?
    abstract fun icon(item: T): Int
    abstract fun isSelected(item: T): Boolean
    abstract fun setSelected(item: T, selected: Boolean)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_by, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val selected = isSelected(item)
        holder.tvFilterTime.text = label(item)
        // With an icon of 0 the ImageView is left untouched, so a recycled row keeps its previous
        // item's image.
        if (icon(item) != 0) holder.imgFilter.setImageResource(icon(item))
        val colour = ContextCompat.getColor(context, if (selected) R.color.colorWhite else R.color.colorBlackShadow)
        holder.tvFilterTime.setTextColor(colour)
        holder.imgFilter.setColorFilter(colour)
        holder.layoutFilterBy.setBackgroundColor(
            ContextCompat.getColor(context, if (selected) R.color.colorSelected else R.color.colorDimShadow5)
        )
        holder.itemView.tag = tag
        holder.itemView.setOnClickListener {
            // The flip uses the selected value captured at bind time. notifyItemChanged rebinds
            // this row, so the next tap reads the fresh state.
            setSelected(items[holder.adapterPosition], !selected)
            notifyItemChanged(holder.adapterPosition)
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutFilterBy: LinearLayout = view.findViewById(R.id.layoutFilterBy)
        val imgFilter: ImageView = view.findViewById(R.id.imgFilter)
        val tvFilterTime: TextView = view.findViewById(R.id.tvFilterTime)
    }
}
