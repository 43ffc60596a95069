package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown

/**
 * The offer types as radio rows. A tap is reported to listener with the tag TAG. The type at
 * lastSelectedPosition starts chosen and is reported once to preselectListener when first shown.
 */
class OfferTypeAdapter(
    context: Context,
    listener: OnItemClickListener,
    list: List<OffersDropdown>?,
    lastSelectedPosition: Int,
    private val preselectListener: OnItemClickListener
) : RadioRowsAdapter<OffersDropdown>(context, listener, list, lastSelectedPosition, R.layout.item_radio_option, TAG) {

    companion object {
        const val TAG = "OfferTypeAdapter"
    }

    private var preselectReported = false

    override fun label(item: OffersDropdown) = item.name

    override fun bind(holder: ViewHolder, item: OffersDropdown, position: Int) {
        if (position == selectedPosition && !preselectReported) {
            preselectReported = true
            holder.rbOption.post { preselectListener.onClick(holder.rbOption, position) }
        }
    }
}
