package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/** The payment gateways as radio rows, the first one chosen at the start; a choice is reported with the tag TAG. */
class PaymentOptionsAdapter(
    context: Context,
    listener: OnItemClickListener,
    list: List<PayGayType>?
) : RadioRowsAdapter<PayGayType>(context, listener, list, 0, R.layout.item_radio_option, TAG) {

    companion object {
        const val TAG = "PaymentOptionsAdapter"
    }

    override fun label(item: PayGayType) = item.payGayTypeName
}
