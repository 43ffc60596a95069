/*
 * Builds one editable form per traveller. Its listeners are attached once per holder in
 * onCreateViewHolder and always write into the holder's bound traveller. onBindViewHolder first
 * points bound at the row's traveller and then fills the fields from it. So the text watchers and
 * radio listeners that bind itself fires write the traveller's own values back to it. Spinner
 * positions are matched to idCardList by index, and position 0 stands for no card.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers

/**
 * One form row per traveller. What is typed or picked is written back to the row's Travellers
 * (gender "Mr" or "Ms", idCardType the card's id). A ladies seat is kept female. The passport fields
 * show only when the operator enables passport details. A tap on a passport date is reported with the
 * view, tagged with the journey type and the date's hint.
 */
class TravellersAdapter(
    private val context: Context,
    private val listener: OnItemClickListener,
    private val list: List<Travellers>,
    private val idCardList: List<FeedbackType>?,
    private val idCardNames: List<String>?
) : RecyclerView.Adapter<TravellersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Spinner entries come from idCardNames, with none when it is null. The selection listener
        // below maps spinner position n to idCardList[n], so the two lists line up by index.
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_travellers, parent, false))
        holder.spinnerCardType.adapter = ArrayAdapter(context, R.layout.spinner_layout, idCardNames ?: listOf())
        // Listeners are added here, once per holder, rather than in bind. This way recycling a row
        // never stacks a second watcher on the same field.
        holder.etFirstName.addTextChangedListener(watcher(holder) { t, s -> t.firstName = s })
        holder.etLastName.addTextChangedListener(watcher(holder) { t, s -> t.lastName = s })
        holder.etAge.addTextChangedListener(watcher(holder) { t, s -> t.age = s })
        holder.etCardNumber.addTextChangedListener(watcher(holder) { t, s -> t.idCardNumber = s })
        holder.etPlace.addTextChangedListener(watcher(holder) { t, s -> t.placeOfIssue = s })
        holder.tvIssueDate.addTextChangedListener(watcher(holder) { t, s -> t.passportIssueDate = s })
        holder.tvExpiryDate.addTextChangedListener(watcher(holder) { t, s -> t.passportExpiryDate = s })
        // Only the checked event writes. The button being unchecked leaves gender alone, and the
        // newly checked button decides it.
        holder.rbMale.setOnCheckedChangeListener { _, checked -> if (checked) holder.bound?.gender = "Mr" }
        holder.rbFemale.setOnCheckedChangeListener { _, checked -> if (checked) holder.bound?.gender = "Ms" }
        holder.spinnerCardType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 yields null, as does a position past the end of idCardList or a
                // missing list. For example, position 2 stores idCardList[2].id.
                holder.bound?.idCardType = if (position > 0) idCardList?.getOrNull(position)?.id else null
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // One listener serves both date views. The receiver tells them apart by the tag set in
        // bind, and the position is read at tap time.
        val dateClick = View.OnClickListener { listener.onClick(it, holder.adapterPosition) }
        holder.tvIssueDate.setOnClickListener(dateClick)
        holder.tvExpiryDate.setOnClickListener(dateClick)
        return holder
    }

    /**
     * Returns a TextWatcher that copies the final text into the bound traveller through set.
     * Before the first bind, bound is null and the text is dropped.
     */
    private fun watcher(holder: ViewHolder, set: (Travellers, String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            holder.bound?.let { set(it, s.toString()) }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val traveller = list[position]
        // This is set before any setText below. That way the watchers those calls fire write into
        // this traveller, not the one the recycled row showed before.
        holder.bound = traveller
        holder.tvSeat.text = context.getString(R.string.seatNumberLabel, traveller.seatNumber.orEmpty())
        holder.etFirstName.setText(traveller.firstName)
        holder.etLastName.setText(traveller.lastName)
        holder.etAge.setText(traveller.age)
        holder.etCardNumber.setText(traveller.idCardNumber)
        holder.etPlace.setText(traveller.placeOfIssue)
        // Visibility follows AppData.passportDetailEnabled as read at bind time. A later change
        // shows only on rows bound after it.
        holder.layoutPassport.visibility = if (AppData.passportDetailEnabled) View.VISIBLE else View.GONE
        holder.tvIssueDate.setText(traveller.passportIssueDate)
        holder.tvExpiryDate.setText(traveller.passportExpiryDate)
        // These lines change the model itself. A ladies seat is forced to "Ms" over any earlier
        // choice, and a missing gender becomes "Mr".
        if (traveller.isLadiesSeat == true) traveller.gender = "Ms"
        if (traveller.gender == null) traveller.gender = "Mr"
        holder.rbMale.isEnabled = traveller.isLadiesSeat != true
        // Any gender other than "Mr" checks the female button. When that checks a button that was
        // unchecked, its listener stores "Ms" over the traveller's value.
        holder.rbMale.isChecked = traveller.gender == "Mr"
        holder.rbFemale.isChecked = traveller.gender != "Mr"
        // A null id never matches, and an unmatched id gives -1. Both fall back to position 0, as
        // does a match at index 0. A match at index 3 selects position 3.
        val cardPosition = idCardList?.indexOfFirst { it.id != null && it.id == traveller.idCardType } ?: -1
        holder.spinnerCardType.setSelection(if (cardPosition > 0) cardPosition else 0)
        // The tag is the journey type and the date's label joined by one space. This lets the
        // listener tell which leg and which of the two dates was tapped.
        holder.tvIssueDate.tag = "${traveller.journeyType} ${context.getString(R.string.passportIssueDate)}"
        holder.tvExpiryDate.tag = "${traveller.journeyType} ${context.getString(R.string.passportExpiryDate)}"
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var bound: Travellers? = null
        val tvSeat: TextView = view.findViewById(R.id.tvTravellerSeat)
        val etFirstName: TextInputEditText = view.findViewById(R.id.etFirstName)
        val etLastName: TextInputEditText = view.findViewById(R.id.etLastName)
        val etAge: TextInputEditText = view.findViewById(R.id.etAge)
        val rbMale: RadioButton = view.findViewById(R.id.rb_male)
        val rbFemale: RadioButton = view.findViewById(R.id.rb_female)
        val spinnerCardType: Spinner = view.findViewById(R.id.spinnerCardType)
        val etCardNumber: TextInputEditText = view.findViewById(R.id.etCardNumber)
        val tvIssueDate: AppCompatTextView = view.findViewById(R.id.tvIssueDate)
        val tvExpiryDate: AppCompatTextView = view.findViewById(R.id.tvExpiryDate)
        val etPlace: TextInputEditText = view.findViewById(R.id.etPlace)
        val layoutPassport: View = view.findViewById(R.id.layoutPassport)
    }
}
