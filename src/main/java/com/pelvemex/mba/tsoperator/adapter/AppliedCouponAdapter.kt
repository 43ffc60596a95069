/*
 * Shows the applied cash coupons from a list that the owner can replace. notifyData swaps in a new
 * list and redraws every row. A tap on a remove icon sets the icon's tag to TAG before calling the
 * shared listener, so the listener can tell these taps apart from other clicks it receives. The
 * reported index is the row's current adapter position in the list shown now.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon

/** The applied cash coupons. Tapping a row's remove icon is reported with the tag TAG. */
class AppliedCouponAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private var list: List<AppliedCoupon>
) : RecyclerView.Adapter<AppliedCouponAdapter.ViewHolder>() {

    companion object {
        const val TAG = "AppliedCouponAdapter"
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws all rows because no finer
     * change is known.
     */
    fun notifyData(list: List<AppliedCoupon>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_applied_coupon, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val coupon = list[position]
        holder.tvCouponCode.text = coupon.couponCode.orEmpty()
        // The price is prefixed with AppData.currencyType and a space; a null price leaves only
        // the prefix and the space.
        holder.tvCouponPrice.text = "${AppData.currencyType} ${coupon.couponPrice.orEmpty()}"
        holder.imgRemove.setOnClickListener {
            it.tag = TAG
            // adapterPosition is read at tap time rather than the bound position, so the index is
            // still right after rows shift without a rebind.
            listener.onClick(it, holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCouponCode: TextView = view.findViewById(R.id.tvAppliedCouponCode)
        val tvCouponPrice: TextView = view.findViewById(R.id.tvAppliedCouponPrice)
        val imgRemove: ImageView = view.findViewById(R.id.imgRemoveCoupon)
    }
}
