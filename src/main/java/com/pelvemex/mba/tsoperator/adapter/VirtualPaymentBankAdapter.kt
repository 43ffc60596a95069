package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks

/** The virtual-account banks with their logos, the first chosen at the start; a choice is reported with the tag TAG. */
class VirtualPaymentBankAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<rb_virtual_banks>
) : RecyclerView.Adapter<VirtualPaymentBankAdapter.ViewHolder>() {

    companion object {
        const val TAG = "VirtualPaymentBankAdapter"
    }

    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_virtual_bank, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bank = list[position]
        holder.rbBank.text = bank.name.orEmpty()
        holder.rbBank.isChecked = position == selectedPosition
        holder.rbBank.tag = TAG
        Glide.with(context).load(bank.imageUrl).error(R.mipmap.ic_launcher).into(holder.imgLogo)
        holder.rbBank.setOnClickListener {
            val at = holder.adapterPosition
            selectedPosition = at
            notifyDataSetChanged()
            listener.onClick(it, at)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbBank: RadioButton = view.findViewById(R.id.rbVirtualBank)
        val imgLogo: ImageView = view.findViewById(R.id.imgVirtualBank)
    }
}
