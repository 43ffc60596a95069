/*
 * Shows cities as an accordion, where each row has a collapsed title, an expanded title and a
 * nested RecyclerView of that city's branches. The open state lives in each ContactUsCity's
 * isExpand flag. Tapping either title flips the flag and rebinds every row, and onBindViewHolder
 * sets visibility from it. The nested ContactUsAdapter reports branch clicks back to this class as
 * its OnItemClickListener. onClick then reads the clicked view's tag to open the dialer or an
 * email chooser.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class ContactUsExpandedAdapter(
    private val context: Context,
    private var contactList: List<ContactUsCity>,
    private val onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<ContactUsExpandedAdapter.ViewHolder>(), OnItemClickListener {

    private var TAG = ContactUsExpandedAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.child_contact_us_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = contactList[position]
        // Colors are read from preferences on every bind. When they exist, the expanded title is
        // restyled with the section header and title text colors; otherwise it keeps the layout
        // styling.
        val appColorCodes: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()

        appColorCodes?.let {
            changeColorCode(
                appColorCodes.sectionHeaderTextColor,
                holder.tvTitleExpanded,
                10,
                appColorCodes.textTitleColor
            )
        }
        // isExpand must be non-null here. Exactly one title is visible at a time, and the branch
        // list shows only together with the expanded title.
        if (data?.isExpand!!) {
            holder.rvCity.visible()
            holder.tvTitle.gone()
            holder.tvTitleExpanded.visible()
        } else {
            holder.rvCity.gone()
            holder.tvTitle.visible()
            holder.tvTitleExpanded.gone()
        }
        holder.tvTitle.text = data?.cityName
        holder.tvTitleExpanded.text = data?.cityName


        // The flag is stored on the data object, so the state survives view recycling.
        // notifyDataSetChanged rebinds all rows to apply it, and both titles run the same toggle:
        // the collapsed one opens the row and the expanded one closes it.
        holder.tvTitle.setOnClickListener {
            data.isExpand = !data.isExpand!!
            notifyDataSetChanged()
        }
        holder.tvTitleExpanded.setOnClickListener {
            data.isExpand = !data.isExpand!!
            notifyDataSetChanged()
        }

        // Every bind sets a fresh layout manager and ContactUsAdapter, passing this adapter as
        // listener so branch clicks reach onClick. branchDetails must not be null.
        setContactUsAdapter(holder, data.branchDetails)
    }

    private fun setContactUsAdapter(
        holder: ViewHolder,
        branchDetails: List<ContactUs>?
    ) {
        val cityLayoutManager: LinearLayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        holder.rvCity.layoutManager = cityLayoutManager

        val contactUsAdapter =
            ContactUsAdapter(context, branchDetails!!, this@ContactUsExpandedAdapter)
        holder.rvCity.adapter = contactUsAdapter
    }

    /**
     * The tag is read as a comma-separated string and only its first field is used. If the tag
     * contains "phone" anywhere, the first field is dialed; for example, "12345,phone" dials
     * 12345. Otherwise the first field is sent as an email address if it is not empty. Any
     * exception, including one from a null tag or a failed startActivity, is logged and ignored.
     */
    override fun onClick(view: View, position: Int) {
        try {
            if (view.tag?.toString()?.contains("phone")!!) {
                val list = view.tag?.toString()?.split(",")
                if (!list?.get(0).isNullOrEmpty()) {
                    call(list?.get(0))
                }
            } else {
                val list = view.tag?.toString()?.split(",")
                list?.get(0)?.let { if (it.isNotEmpty()) sendEmail(it) }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")

        }

    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
     */
    private fun call(mobile: String?) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$mobile")
        context.startActivity(intent)
    }

    /*
    * To send mail
    * */

    fun sendEmail(emailAddress: String) {
        // SENDTO with a mailto URI limits the choice to email apps. The subject, body and chooser
        // title all come from R.string.empty.
        val emailIntent =
            Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.empty))
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.empty))

        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.empty)))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvTitleExpanded: TextView = view.findViewById(R.id.tvTitleExpanded)
        val rvCity = view.findViewById<RecyclerView>(R.id.rvCity)
        val layoutSortWithCity: LinearLayout = view.findViewById(R.id.layout_sort_with_city)
    }
}
