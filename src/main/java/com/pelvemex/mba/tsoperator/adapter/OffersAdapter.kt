/*
 * Loads each offer's bigImageUrl into its row's image through Glide, and reports taps by adapter
 * position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage

/**
 * The offer banners. A tap reports the banner, tagged with TAG so the listener tells it from its
 * other lists.
 */
class OffersAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val offersList: List<OfferPage>
) : RecyclerView.Adapter<OffersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_offer, parent, false))
    }

    override fun getItemCount(): Int {
        return offersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide.with(context) ties the request to that Context's lifecycle. Loading into the same
        // ImageView again replaces the earlier request, so a recycled row does not end up with a
        // stale banner.
        Glide.with(context).load(offersList[position].bigImageUrl).into(holder.imgOffer)
        holder.itemView.tag = TAG
        holder.itemView.setOnClickListener {
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgOffer: ImageView = view.findViewById(R.id.imgOffer)
    }

    companion object {
        /**
         * TAG is the class's simple name, "OffersAdapter", read from the class object when the
         * companion is loaded.
         */
        val TAG: String = OffersAdapter::class.java.simpleName
    }
}
