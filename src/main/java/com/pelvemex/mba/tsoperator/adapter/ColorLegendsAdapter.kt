/*
 * Shows the seat legend as a read-only list; rows have no click handling and the list is never
 * replaced.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends

/**
 * The seat legend: a swatch in each legend's colour ("#RRGGBB" or "#AARRGGBB") and its label.
 */
class ColorLegendsAdapter(
    private val context: Context,
    private val colorLegendsList: MutableList<ColorLegends>
) : RecyclerView.Adapter<ColorLegendsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color_legend, parent, false))
    }

    override fun getItemCount(): Int {
        return colorLegendsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = colorLegendsList[position]
        // key holds the label and value holds the colour string.
        holder.tvLegend.text = data.key
        // A value that Color.parseColor cannot read makes it throw an IllegalArgumentException,
        // and nothing here catches it.
        holder.viewLegendColor.setBackgroundColor(Color.parseColor(data.value))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val viewLegendColor: View = view.findViewById(R.id.viewLegendColor)
        val tvLegend: TextView = view.findViewById(R.id.tvLegend)
    }
}
