/*
 * Generic base for coupon and offer lists: subclasses supply each item's code and description, and
 * this class handles binding and selection. selectedPosition holds the single applied row; a tap
 * on the applied row clears it to -1, and a tap on any other row moves it there. Every tap redraws
 * all rows, then sets a tag on the button saying whether it applies or removes, and reports the
 * row to the listener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener

/**
 * Rows of offers with an Apply button. The applied row's button reads Remove. A tap is reported
 * with the view's tag set to R.string.APPLY_OFFER or R.string.REMOVE_OFFER.
 */
abstract class CouponRowsAdapter<T>(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<T>,
    private var selectedPosition: Int
) : RecyclerView.Adapter<CouponRowsAdapter.ViewHolder>() {

    /**
     * When this returns null or empty, the code view is hidden.
     */
    abstract fun code(item: T): String?

    abstract fun description(item: T): String?

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_offer_coupon, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.tvCouponCode.text = code(item).orEmpty()
        holder.tvCouponCode.visibility = if (code(item).isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.tvDescription.text = description(item).orEmpty()
        // -1 matches no row, so with that value every button reads Apply.
        val applied = position == selectedPosition
        holder.btnApply.text = context.getString(if (applied) R.string.remove else R.string.apply)
        holder.btnApply.setOnClickListener {
            val at = holder.adapterPosition
            // The tap is ignored when the row has no adapter position, which happens while it is
            // being removed or before layout has run.
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            val removing = at == selectedPosition
            // E.g. with row 2 applied, tapping row 2 sets -1 and reports REMOVE_OFFER, while
            // tapping row 4 sets 4 and reports APPLY_OFFER; so at most one row is applied.
            selectedPosition = if (removing) -1 else at
            // All rows are redrawn so that the row applied before switches its label back to
            // Apply.
            notifyDataSetChanged()
            // The tag is set just before the listener call, because the listener reads it to
            // decide whether to apply or remove.
            it.tag = context.getString(if (removing) R.string.REMOVE_OFFER else R.string.APPLY_OFFER)
            listener.onClick(it, at)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCouponCode: TextView = view.findViewById(R.id.tvCouponCode)
        val tvDescription: TextView = view.findViewById(R.id.tvCouponDescription)
        val btnApply: Button = view.findViewById(R.id.btnApplyCoupon)
    }
}
