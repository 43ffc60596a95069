/*
 * Shows terms text passed in through the intent under a toolbar themed from the stored app
 * colours, with a back button that returns to the previous screen. onCreate fills the text and
 * wires the click before applying the colours, and onClick handles only the back button.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class ReadTermsActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_terms)
        init()
        setColorTheme()
    }

    private fun init() {
        // If the extra is missing, getStringExtra returns null and the TextView shows no text.
        findViewById<TextView>(R.id.tvTerms).text = intent.getStringExtra(getString(R.string.TERMS))
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.readTerms)
        clickListener()
    }

    /**
     * Nothing is themed when no colour codes have been stored; otherwise the toolbar, title and
     * back arrow take the stored colours.
     */
    fun setColorTheme() {

        var appColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            changeColorCode(
                appColorResponse.navBgColor,
                findViewById<Toolbar>(R.id.toolbar),
                3,
                appColorResponse.textTitleColor
            )
            // change color according to the api response
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                findViewById<TextView>(R.id.tv_back),
                0,
                appColorResponse.textFieldPlaceholderColor
            )
            var placeHolderColor =
                appColorResponse.textFieldPlaceholderColor
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
            // would stop the activity during onCreate.
            val parseColor = Color.parseColor(placeHolderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(parseColor, PorterDuff.Mode.SRC_IN)
        }
    }
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

}
