/*
 * Binds each contact to a child_contact_us row with its name, its address and, when present, its
 * phone details. The address becomes clickable only when a token in it contains "@". Both the
 * address and the phone views report taps through the same listener with the adapter position. The
 * listener tells them apart by each view's tag.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * One row per contact. The phone line is tagged "numbers,phone" and the email (when the address
 * holds one) is tagged with the address itself; a tap reports the tapped view to the listener.
 */
class ContactUsAdapter(
    private val context: Context,
    private val contactList: List<ContactUs>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ContactUsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_contact_us, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contactList[position]
        holder.tvContactName.text = contact.name.orEmpty()
        holder.tvContactAddress.text = contact.address.orEmpty()
        val email = contact.address.orEmpty().split(" ", ":").firstOrNull { it.contains("@") }
        // The tag is null when no email is found.
        holder.tvContactAddress.tag = email
        holder.tvContactAddress.setOnClickListener(
            if (email != null) View.OnClickListener { onItemClickListener.onClick(it, holder.adapterPosition) } else null
        )
        // Visibility is set in both branches, because a recycled row may have been hidden or shown
        // for another contact.
        if (contact.contactDetails.isNullOrEmpty()) {
            holder.tvContactPhone.gone()
        } else {
            holder.tvContactPhone.visible()
            holder.tvContactPhone.text = context.getString(R.string.phoneNo, contact.contactDetails)
            // The tag is the raw details followed by ",phone"; e.g. "98765" becomes "98765,phone".
            holder.tvContactPhone.tag = "${contact.contactDetails},phone"
            holder.tvContactPhone.setOnClickListener { onItemClickListener.onClick(it, holder.adapterPosition) }
        }
    }

    override fun getItemCount(): Int = contactList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvContactName: TextView = view.findViewById(R.id.tvContactName)
        val tvContactAddress: TextView = view.findViewById(R.id.tvContactAddress)
        val tvContactPhone: TextView = view.findViewById(R.id.tvContactPhone)
    }
}
