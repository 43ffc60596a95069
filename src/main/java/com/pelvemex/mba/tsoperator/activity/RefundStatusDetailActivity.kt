/*
 * Shows one ticket's refund details, taken entirely from the starting intent's extras. init builds
 * four fixed rows (ticket number, seat number, refund amount, cancellation charges) for a vertical
 * RecyclerView through TicketDetailAdapter, and sets the status text from the REFUNDSTATUS extra.
 * The colour theme is applied after init, once the views are filled. Both the toolbar back icon
 * and the system back button start HomeActivity and finish this screen, so going back never
 * returns to the screen that opened this one.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

import kotlinx.android.synthetic.main.layout_refund_detail.*

class RefundStatusDetailActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG = "RefundStatusDetailActivity"

    // Both lateinit fields are assigned in ticketDataSetAdapter during onCreate. Reading them
    // before that throws UninitializedPropertyAccessException.
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var ticketDetailAdapter: TicketDetailAdapter

    // Does nothing when no colour response is stored. The toolbar and back text are looked up by
    // id, while the refund text and back icon use synthetic references.
    fun setColorTheme() {
        val colorCode = ModelPreferencesManager.getAppColorResponse()
        if (colorCode != null) {
            val tvRefund = text_refund
            changeColorCode(
                colorCode.iconsAndButtonsColor,
                tvRefund,
                0,
                colorCode.textTitleColor
            )
            val toolbarBg = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(
                colorCode.navBgColor,
                toolbarBg,
                3,
                colorCode.textTitleColor
            )
            val tvBackColor = findViewById<TextView>(R.id.tv_back)
            changeColorCode(
                colorCode.textFieldPlaceholderColor,
                tvBackColor,
                0,
                colorCode.textFieldPlaceholderColor
            )

            // Throws IllegalArgumentException if the stored placeholder colour cannot be parsed.
            val placeholderColor = Color.parseColor(colorCode.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(placeholderColor, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_refund_detail)
        init()
        setColorTheme()
    }

    private fun init() {
        tv_back.text = "Ticket Details"
        ticketDataSetAdapter()
        clickListener()
        // When the extra is absent, text_detail keeps the text from its layout.
        if(intent.getStringExtra("REFUNDSTATUS") != null){
            text_detail.text = intent.getStringExtra("REFUNDSTATUS")
        }
    }

    // Always adds four rows in the same order. A missing extra still adds its row with the name
    // set, and the value is left at whatever TicketData starts with.
    private fun ticketDataSetAdapter(){
        var ticketData = ArrayList<TicketData>()

        val refundData = TicketData()

        if(intent.getStringExtra("TICKETNUMBER") != null){
            refundData.name = "Ticket Number"
            refundData.value = intent.getStringExtra("TICKETNUMBER")
        }else{
            //dummy title
            refundData.name ="Ticket Number"
        }
        ticketData.add(refundData)

        val refundData1 = TicketData()

        if(intent.getStringExtra("SEATNUMBER") != null) {
            refundData1.name = "Seat Number"
            refundData1.value = intent.getStringExtra("SEATNUMBER")
        }else{
            //dummy title
            refundData1.name ="Seat Number"
        }
        ticketData.add(refundData1)

        val refundData2 = TicketData()

        if(intent.getStringExtra("REFUNDAMOUNT") != null) {
            refundData2.name = "Refund Amount"
            // Amount extras are shown with AppData.currencyType and a space in front. For example,
            // an extra of "12.50" is shown as currencyType + " 12.50".
            refundData2.value = AppData.currencyType + " " + intent.getStringExtra("REFUNDAMOUNT")
        }else{
            //dummy title
            refundData2.name ="Refund Amount"
        }
        ticketData.add(refundData2)

        val refundData3 = TicketData()

        if(intent.getStringExtra("CANCELLATIONCHARGE") != null){
            refundData3.name = "Cancellation Charges"
            refundData3.value = AppData.currencyType + " " + intent.getStringExtra("CANCELLATIONCHARGE")
        }else{
            //dummy title
            refundData3.name ="Cancellation Charges"
        }
        ticketData.add(refundData3)


        // Vertical and not reversed, so the rows appear in the order they were added above.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        ticket_detail_list.layoutManager = layoutManager
        ticketDetailAdapter = TicketDetailAdapter(this, ticketData!!)
        ticket_detail_list.adapter = ticketDetailAdapter


    }

    private fun clickListener() {
        toolbar_image_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_image_back -> {
                // The toolbar back icon opens HomeActivity and then finishes this activity.
                val intent = Intent(this, HomeActivity::class.java)
                this.startActivity(intent)
                this.finish()
            }
            else -> {
            }
        }
    }

    // super.onBackPressed normally finishes the activity, and HomeActivity is then started as
    // well. The system back button therefore lands on HomeActivity, the same as the toolbar icon.
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, HomeActivity::class.java)
        this.startActivity(intent)
        this.finish()
    }


}
