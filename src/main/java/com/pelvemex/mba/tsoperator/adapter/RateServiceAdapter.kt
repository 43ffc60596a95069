/*
 * Shows a question and a rating bar for each RateService item. Rating changes go to a separate
 * listener by adapter position, and storing the rating is left to that listener; taps on the row
 * go to onItemClickListener. The bar is filled from the item's stored rating, converted to float.
 * If the stored value is not updated, a rebind shows the old rating and not the user's.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.listener.OnRatingBarChangeListener
import com.pelvemex.mba.tsoperator.pojo.rate_service.RateService

/** One rating bar per feedback question; each change is reported with its position. */
class RateServiceAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val onRatingBarChangeListener: OnRatingBarChangeListener,
    private val rateServiceList: List<RateService>
) : RecyclerView.Adapter<RateServiceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_rate_service, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvQuestion.text = rateServiceList[position].question.orEmpty()
        // The listener is cleared before rating is set. The callback ignores fromUser, so without
        // this, filling in the stored value would be reported as a user change.
        holder.ratingBar.onRatingBarChangeListener = null
        holder.ratingBar.rating = rateServiceList[position].rating.toFloat()
        holder.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            onRatingBarChangeListener.onRatingBarChange(holder.adapterPosition, rating)
        }
        holder.itemView.setOnClickListener { onItemClickListener.onClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = rateServiceList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvQuestion: TextView = view.findViewById(R.id.tvQuestion)
        val ratingBar: RatingBar = view.findViewById(R.id.ratingBar)
    }
}
