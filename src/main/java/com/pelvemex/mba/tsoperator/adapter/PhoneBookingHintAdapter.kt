/*
 * Renders the phone booking hint cards with no click handling. Each row sets a drawable, tints it
 * with the hint's colour and sets the text.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint

/** The phone booking hint cards: an icon in the theme colour and its text. */
class PhoneBookingHintAdapter(
    private val context: Context,
    private val list: List<PhoneBookHint>
) : RecyclerView.Adapter<PhoneBookingHintAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_phone_booking_hint, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hint = list[position]
        // pbhBanner is used as a drawable resource id.
        holder.imgBanner.setImageResource(hint.pbhBanner)
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", e.g. "#FF5722". A
        // string it cannot parse throws IllegalArgumentException, so every hint needs a valid
        // colour.
        holder.imgBanner.setColorFilter(Color.parseColor(hint.pbhColor))
        holder.tvText.text = hint.pbhText.orEmpty()
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgBanner: ImageView = view.findViewById(R.id.imgHintBanner)
        val tvText: TextView = view.findViewById(R.id.tvHintText)
    }
}
