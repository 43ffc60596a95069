/*
 * Shows bus amenities in a RecyclerView, one row per BusAmenity, with its name and an icon loaded
 * by Glide. onCreateViewHolder inflates the row layout, and onBindViewHolder fills the
 * ViewHolder's image and text views from the list entry at that position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.available_routes.BusAmenity
import com.bumptech.glide.Glide

class BusAmenitiesAdapter(
    private val context: Context,
    private var busAmenitiesList: List<BusAmenity>,
) : RecyclerView.Adapter<BusAmenitiesAdapter.ViewHolder>() {

    private var TAG = BusAmenitiesAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.child_bus_amenties, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return busAmenitiesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = busAmenitiesList!![position]
        // A null or empty name writes an empty string, so a recycled row never keeps the previous
        // item's text.
        if (!data.amenitiesName.isNullOrEmpty()) {
            holder.tvAmenities.text = data.amenitiesName
        } else {
            holder.tvAmenities.text = ""
        }
        // With a URL, Glide loads the icon at 30 by 30 pixels and it is tinted with the dim shadow
        // color. Without one, the pending load is cleared, the drawable is removed and the tint is
        // dropped, so a recycled row shows no stale icon.
        if (!data.imageUrl.isNullOrEmpty()) {

            Glide.with(context).load(data.imageUrl).override(30, 30).into(holder.imgAmenities);
            holder.imgAmenities.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorDimShadow
                )
            )
        } else {
            Glide.with(context).clear(holder.imgAmenities)
            holder.imgAmenities.setImageDrawable(null)
            holder.imgAmenities.clearColorFilter()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgAmenities: ImageView = view.findViewById(R.id.img_amenities)
        val tvAmenities: TextView = view.findViewById(R.id.tv_amenities)
    }
}
