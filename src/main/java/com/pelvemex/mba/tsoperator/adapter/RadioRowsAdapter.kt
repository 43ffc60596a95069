/*
 * Base for single-choice lists. Subclasses give each row's text and may add their own binding
 * through bind, while this class keeps the chosen index. The index starts from the constructor and
 * is protected, so subclasses can read it. A null list shows as empty.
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

/** Radio rows (R.id.rbOption in [layout]), the one at selectedPosition chosen; a choice is reported with the tag [tag]. */
abstract class RadioRowsAdapter<T>(
    protected val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<T>?,
    protected var selectedPosition: Int,
    private val layout: Int,
    private val tag: String
) : RecyclerView.Adapter<RadioRowsAdapter.ViewHolder>() {

    abstract fun label(item: T): String?

    open fun bind(holder: ViewHolder, item: T, position: Int) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is reached only when getItemCount is positive, and that needs a non-null list.
        val item = list!![position]
        holder.rbOption.text = label(item).orEmpty()
        holder.rbOption.isChecked = position == selectedPosition
        holder.rbOption.tag = tag
        holder.rbOption.setOnClickListener {
            val at = holder.adapterPosition
            // notifyDataSetChanged rebinds every row, so the button that was chosen before gets
            // unchecked. The listener is called after that and sees the new selectedPosition.
            selectedPosition = at
            notifyDataSetChanged()
            listener.onClick(it, at)
        }
        // bind runs last, so a subclass gets a row that is already filled in and can override any
        // part of it.
        bind(holder, item, position)
    }

    override fun getItemCount(): Int = list?.size ?: 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbOption: RadioButton = view.findViewById(R.id.rbOption)
    }
}
