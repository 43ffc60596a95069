/*
 * Renders wallet transactions as rows showing the number, type, payment type, a reformatted date,
 * the amount, the running balance and a description. Amount and balance are both prefixed with
 * AppData.currencyType. onBindViewHolder passes the raw date to getServerDateFormat and hands that
 * result, with the same date, to inputFormatToEDMY for display. The transaction type then picks
 * the amount color and a tinted icon. All binding sits in one try block, whose catch falls back to
 * showing the raw date string.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import java.text.DecimalFormat

class TransactionDataAdapter(private val context: Context, private var transactionDataList: List<TransactionData>):
    RecyclerView.Adapter<TransactionDataAdapter.ViewHolder>() {

    private var TAG = "TransactionDataAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_wallet_transactions_new, parent, false))
    }

    override fun getItemCount(): Int {
        return transactionDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transData = transactionDataList[position]

        // The pattern 0.00 always gives two decimals and no grouping. For example, 12.5 becomes
        // "12.50", 1234 becomes "1234.00", and a null amount becomes "0.00" through the ?:
        // fallback.
        val decimalFormat = DecimalFormat("0.00")

        try {
            // The !! throws when transactionDate is null. That exception, like any thrown by the
            // date helpers, jumps to the catch and skips every assignment after the failing step.
            val dateFormat = getServerDateFormat(transData.transactionDate!!)
            Log.d(TAG, "dateFormat=> $dateFormat")

            holder.transactionNumber.text = context.getString(R.string.transactionNumber) + ": " + transData.transactionNumber
            holder.transactionType.text = transData.transactionType
            // toString on a null payment type shows the text null.
            holder.paymentType.text = transData.paymentTransactionType.toString()
            holder.transactionDate.text = inputFormatToEDMY(transData.transactionDate!!,
                dateFormat)
            // For example, an amount of 150 shows as the currency type, a space, and 150.00.
            holder.amount.text = AppData.currencyType + " "+decimalFormat.format(transData.amount?.toDouble() ?: 0.00)
            holder.balance.text = context.getString(R.string.bal) + ": " + AppData.currencyType + " "+decimalFormat.format(transData.balanceAmount?.toDouble() ?: 0.00)
            holder.description.text = context.getString(R.string.desc) + ": " + transData.description

            // toString turns a null type into the text null, which matches no branch. Matching
            // ignores case, so "credit" and "Credit" both take this branch. Types other than the
            // four leave the amount color and icon as this bind found them.
            if(transData.transactionType.toString().equals("CREDIT", true)) {
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.walletCredit))
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wallet_credit))
                // The icon's drawable is wrapped with DrawableCompat so that setTint also works on
                // older API levels. The wrap must come after setImageDrawable so the new icon is
                // the drawable that gets tinted.
                val wrappedDrawable: Drawable = DrawableCompat.wrap(holder.icon.drawable)
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.walletCredit))
                changeColorCode("#01875", holder.icon, 1001, "")
            } else if(transData.transactionType.toString().equals("DEBIT", true)) {
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.walletDebit))
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wallet_debit))
                val wrappedDrawable: Drawable = DrawableCompat.wrap(holder.icon.drawable)
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.walletDebit))
            } else if(transData.transactionType.toString().equals("EXPIRE", true)) {
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.walletExpire))
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wallet_expired))
                val wrappedDrawable: Drawable = DrawableCompat.wrap(holder.icon.drawable)
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.walletExpire))
            } else if(transData.transactionType.toString().equals("PENDING", true)) {
                holder.amount.setTextColor(ContextCompat.getColor(context, R.color.walletPending))
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_wallet_pending))
                val wrappedDrawable: Drawable = DrawableCompat.wrap(holder.icon.drawable)
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.walletPending))
            }

        } catch (e: java.lang.Exception) {
            Log.d(TAG, "exceptionMessage ${e.message}")
            holder.transactionDate.text = transData.transactionDate
        }
    }

    /**
     * Looks up the eight row views once per inflated layout, so each bind reuses them.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {

        var transactionNumber: TextView = itemView.findViewById(R.id.transactionNumber)
        var transactionType: TextView = itemView.findViewById(R.id.transactionType)
        var paymentType: TextView = itemView.findViewById(R.id.paymentType)
        var transactionDate: TextView = itemView.findViewById(R.id.date)
        var amount: TextView = itemView.findViewById(R.id.amount)
        var balance: TextView = itemView.findViewById(R.id.balance)
        var description: TextView = itemView.findViewById(R.id.description)
        var icon: ImageView = itemView.findViewById(R.id.icon)
    }
}
