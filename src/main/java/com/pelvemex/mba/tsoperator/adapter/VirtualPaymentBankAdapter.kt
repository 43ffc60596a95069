package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks

/** The virtual-account banks with their logos, the first chosen at the start; a choice is reported with the tag TAG. */
class VirtualPaymentBankAdapter(
    context: Context,
    listener: OnItemClickListener,
    list: List<rb_virtual_banks>
) : RadioRowsAdapter<rb_virtual_banks>(context, listener, list, 0, R.layout.item_virtual_bank, TAG) {

    companion object {
        const val TAG = "VirtualPaymentBankAdapter"
    }

    override fun label(item: rb_virtual_banks) = item.name

    override fun bind(holder: ViewHolder, item: rb_virtual_banks, position: Int) {
        Glide.with(context).load(item.imageUrl).error(R.mipmap.ic_launcher).into(holder.itemView.findViewById<ImageView>(R.id.imgVirtualBank))
    }
}
