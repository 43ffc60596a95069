package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/**
 * The payment methods ("1" Book Online, "2" Phone Booking, "3" Pay From Wallet) as radio rows; a
 * choice is reported with the tag TAG. Phone booking, and the wallet when it has a promotional part,
 * carry an info icon: it chooses the method too, then is reported with the tag
 * R.string.PHONEBOOKING_INFO or R.string.PROMOTIONAL_INFO.
 * With no last position the first method starts chosen while AppData.selectFirstOption is set.
 */
class PaymentMethodAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<PayGayType>,
    lastSelectedPosition: Int
) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    companion object {
        const val TAG = "PaymentMethodAdapter"
    }

    private var selectedPosition =
        if (lastSelectedPosition >= 0) lastSelectedPosition else if (AppData.selectFirstOption) 0 else -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_payment_method, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val method = list[position]
        holder.rbMethod.text = method.payGayTypeName.orEmpty()
        holder.rbMethod.isChecked = position == selectedPosition
        holder.rbMethod.setOnClickListener { choose(it, holder.adapterPosition, TAG) }
        val infoTag = when {
            method.payGayTypeId == "2" -> context.getString(R.string.PHONEBOOKING_INFO)
            method.payGayTypeId == "3" && AppData.isPromotionalWallet -> context.getString(R.string.PROMOTIONAL_INFO)
            else -> null
        }
        holder.imgInfo.visibility = if (infoTag == null) View.GONE else View.VISIBLE
        holder.imgInfo.setOnClickListener {
            choose(it, holder.adapterPosition, TAG)
            choose(it, holder.adapterPosition, infoTag)
        }
    }

    private fun choose(view: View, position: Int, tag: String?) {
        if (position == RecyclerView.NO_POSITION) return
        selectedPosition = position
        notifyDataSetChanged()
        view.tag = tag
        listener.onClick(view, position)
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbMethod: RadioButton = view.findViewById(R.id.rbPaymentMethod)
        val imgInfo: ImageView = view.findViewById(R.id.imgPaymentMethodInfo)
    }
}
