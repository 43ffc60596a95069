/*
 * Inflates activity_modify_ticket_common and looks every view up once by id in the constructor, so
 * the fields are ready as soon as inflate returns. A root that isn't a LinearLayout throws
 * ClassCastException in inflate, and a missing id throws when null is stored in a non-null field.
 */
package com.pelvemex.mba.tsoperator.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.pelvemex.mba.tsoperator.R

/** View binding of layout activity_modify_ticket_common, written as the generated one would be. */
class ActivityModifyTicketCommonBinding private constructor(val root: LinearLayout) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val btnBack: LinearLayout = root.findViewById(R.id.btn_back)
    val toolbarImageBack: ImageView = root.findViewById(R.id.toolbar_image_back)
    val tvBack: TextView = root.findViewById(R.id.tv_back)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val etPnrNumber: TextInputEditText = root.findViewById(R.id.etPnrNumber)
    val etEmail: TextInputEditText = root.findViewById(R.id.etEmail)
    val tvJourneyDate: TextView = root.findViewById(R.id.tvJourneyDate)
    val btnModifyTicketCommon: Button = root.findViewById(R.id.btnModifyTicketCommon)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityModifyTicketCommonBinding =
            ActivityModifyTicketCommonBinding(
                inflater.inflate(R.layout.activity_modify_ticket_common, null, false) as LinearLayout
            )
    }
}
