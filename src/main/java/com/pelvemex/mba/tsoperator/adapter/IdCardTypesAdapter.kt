/*
 * Lists ID card entries, each row with an editable card type and card number. Each card number
 * edit is reported to the CardNumberClickListener together with the row position. Every ViewHolder
 * keeps its current TextWatcher, so onBindViewHolder can detach it before a recycled row is
 * refilled.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.personal_info.IdCardTypePersonalInfo
import com.google.android.material.textfield.TextInputEditText

class IdCardTypesAdapter(
    private val context: Context,
    val idCardTypes: MutableList<IdCardTypePersonalInfo?>,
    val cardNumberClickListener: CardNumberClickListener
) :

    RecyclerView.Adapter<IdCardTypesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_id_card_types, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The old watcher is removed before setText. Otherwise filling the field would report the
        // bound number as an edit, and a recycled row would keep reporting for its previous
        // position.
        holder.cardNumberWatcher?.let { holder.etCardNumber.removeTextChangedListener(it) }
        holder.etIdCardType.setText(idCardTypes[position]?.cardType)
        holder.etCardNumber.setText(idCardTypes[position]?.idCardNo)
        // The watcher fires on every change and passes the whole text; for example, typing "AB"
        // into an empty field reports "A" and then "AB" for this position.
        holder.cardNumberWatcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                cardNumberClickListener.onEtCardNumberClick(charSequence.toString(), position)
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        }
        holder.etCardNumber.addTextChangedListener(holder.cardNumberWatcher)
    }

    override fun getItemCount(): Int {
        return idCardTypes.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val etIdCardType = view.findViewById(R.id.etIdCardType) as TextInputEditText
        val etCardNumber = view.findViewById(R.id.etCardNumber) as TextInputEditText
        /**
         * Holds the watcher attached to etCardNumber so that the next bind can remove it.
         */
        var cardNumberWatcher: TextWatcher? = null
    }

    /**
     * Called on each text change of a row's card number, not on a click.
     */
    interface CardNumberClickListener {
        fun onEtCardNumberClick(text: String?, position: Int)
    }

}
