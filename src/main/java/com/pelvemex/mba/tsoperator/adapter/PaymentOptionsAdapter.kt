package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/** The payment gateways as radio rows, the first one chosen at the start; a choice is reported with the tag TAG. */
class PaymentOptionsAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<PayGayType>?
) : RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder>() {

    companion object {
        const val TAG = "PaymentOptionsAdapter"
    }

    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rbOption.text = list!![position].payGayTypeName.orEmpty()
        holder.rbOption.isChecked = position == selectedPosition
        holder.rbOption.tag = TAG
        holder.rbOption.setOnClickListener {
            val at = holder.adapterPosition
            selectedPosition = at
            notifyDataSetChanged()
            listener.onClick(it, at)
        }
    }

    override fun getItemCount(): Int = list?.size ?: 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbOption: RadioButton = view.findViewById(R.id.rbPaymentOption)
    }
}
