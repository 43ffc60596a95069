package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown

/**
 * The offer types as radio rows. A tap is reported to listener with the tag TAG. The type at
 * lastSelectedPosition starts chosen and is reported once to preselectListener when first shown.
 */
class OfferTypeAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<OffersDropdown>?,
    private var lastSelectedPosition: Int,
    private val preselectListener: OnItemClickListener
) : RecyclerView.Adapter<OfferTypeAdapter.ViewHolder>() {

    companion object {
        const val TAG = "OfferTypeAdapter"
    }

    private var preselectReported = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_offer_type, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rbOfferType.text = list!![position].name.orEmpty()
        holder.rbOfferType.isChecked = position == lastSelectedPosition
        holder.rbOfferType.tag = TAG
        holder.rbOfferType.setOnClickListener {
            val at = holder.adapterPosition
            lastSelectedPosition = at
            notifyDataSetChanged()
            listener.onClick(it, at)
        }
        if (position == lastSelectedPosition && !preselectReported) {
            preselectReported = true
            holder.rbOfferType.post { preselectListener.onClick(holder.rbOfferType, position) }
        }
    }

    override fun getItemCount(): Int = list?.size ?: 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbOfferType: RadioButton = view.findViewById(R.id.rbOfferType)
    }
}
