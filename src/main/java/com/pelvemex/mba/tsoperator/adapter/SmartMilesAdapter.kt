/*
 * Lists smart-miles point transactions, one card per CustomerSmartTransaction, showing PNR, travel
 * date, message, points, a colored status label and an optional expiry date. onBindViewHolder
 * picks the label color by comparing the status, ignoring case, with four string resources. It
 * hides the card when the status is null or matches none of them. A transfer icon appears only for
 * entries that are both transferable and completed, and tapping it starts SmartMilesOtpActivity
 * with the entry's id and points as extras.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.SmartMilesOtpActivity
import com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response.CustomerSmartTransaction
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import java.io.Serializable

class SmartMilesAdapter(
    val context: Context,
    val customerSmartTransactionList: List<CustomerSmartTransaction>
) : RecyclerView.Adapter<SmartMilesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.child_smart_miles_point, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A null PNR, date or message becomes an empty string, so the view never shows the text
        // null.
        holder.pnrNumber.text = customerSmartTransactionList[position].pnrNumber ?: ""
        holder.date.text = customerSmartTransactionList[position].travelDate ?: ""
        holder.tvTransactionDescription.text =
            customerSmartTransactionList[position].transactionMessage ?: ""
        // Points are shown with toString and no number formatting.
        holder.tvPoints.text = customerSmartTransactionList[position].points.toString()

        // The listener captures position at bind time, so the extras come from the entry this row
        // held when it was last bound.
        holder.ivTransferPoints.setOnClickListener {

            var intent = Intent(context, SmartMilesOtpActivity::class.java)
            // Both extras go through the Serializable overload of putExtra under the keys "id" and
            // "points".
            intent.putExtra("id", customerSmartTransactionList[position].id as Serializable?)
            intent.putExtra("points", customerSmartTransactionList[position].points as Serializable?)
            context.startActivity(intent)
        }


        // Rows are recycled, so the card is made visible first. Without this, a row hidden for an
        // earlier item would stay hidden for a valid one.
        holder.cardView.visible()
        // A null status hides the whole card and skips the label, transfer icon and expiry
        // handling below.
        if (customerSmartTransactionList[position].status != null) {
            // The status is compared, ignoring case, with the text of the pending resource, then
            // expired, added and completed in that order. The first match sets the label's
            // background color.
            if (customerSmartTransactionList[position].status.equals(
                    context.getString(R.string.pending),
                    true
                )
            ) {
                holder.pointsStatus.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPending
                    )
                )
            } else if (customerSmartTransactionList[position].status.equals(
                    context.getString(R.string.expired),
                    true
                )
            ) {
                holder.pointsStatus.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorExpired
                    )
                )
            } else if (customerSmartTransactionList[position].status.equals(
                    context.getString(R.string.added),
                    true
                )
            ) {
                holder.pointsStatus.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAdded
                    )
                )
            } else if (customerSmartTransactionList[position].status.equals(
                    context.getString(R.string.completed),
                    true
                )
            ) {
                holder.pointsStatus.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorCompleted
                    )
                )
            } else {
                // An unrecognized status hides the card, but the label text, transfer icon and
                // expiry below are still set on the hidden views.
                holder.cardView.gone()
            }
            holder.pointsStatus.text = customerSmartTransactionList[position].status.toString()

            // Writing transferable == true treats null the same as false. For example,
            // transferable true with status "Completed" shows the icon, while transferable true
            // with status "Added" hides it.
            if (customerSmartTransactionList[position].transferable == true
                && customerSmartTransactionList[position].status.equals(
                    context.getString(R.string.completed),
                    true
                )
            ) {
                holder.ivTransferPoints.visible()
            } else {
                holder.ivTransferPoints.gone()
            }

            // isNullOrEmpty covers both a null and an empty date. The date string goes unchanged
            // into the expiryDateBrackets format resource.
            if (!customerSmartTransactionList[position].expiryDate.isNullOrEmpty()) {
                holder.tvExpiryDate.visible()
                holder.tvExpiryDate.text = context.getString(
                    R.string.expiryDateBrackets,
                    customerSmartTransactionList[position].expiryDate.toString()
                )
            } else {
                holder.tvExpiryDate.gone()
            }
        } else {
            holder.cardView.gone()
        }
    }

    override fun getItemCount(): Int {
        return customerSmartTransactionList.size
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind reuses them instead of
     * searching the view tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pnrNumber = itemView.findViewById<TextView>(R.id.pnrNumber)
        val date = itemView.findViewById<TextView>(com.pelvemex.mba.canarapintotravel.R.id.date)
        val cardView = itemView.findViewById<CardView>(R.id.cardView)
        val pointsStatus = itemView.findViewById<TextView>(R.id.pointsStatus)
        val tvTransactionDescription = itemView.findViewById<TextView>(R.id.tvTransactionDescription)
        val ivTransferPoints = itemView.findViewById<ImageView>(R.id.ivTransferPoints)
        val tvPoints = itemView.findViewById<TextView>(R.id.tvPoints)
        val tvExpiryDate = itemView.findViewById<TextView>(R.id.expiryDate)
    }

}
