/*
 * Shows one offer image whose URL arrives as an intent extra. onCreate reads the extra and, when
 * it is non-empty, starts OfferImageLoader. The loader downloads and decodes the bitmap in
 * doInBackground, then onPostExecute shows it in img_offer and hides the carousel and the close
 * button. The close button hides the image views, and the toolbar back arrow leaves the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.synnapps.carouselview.ImageClickListener

import kotlinx.android.synthetic.main.activity_zoom_image.*

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList

class ZoomImageActivity : AppCompatActivity(), ImageClickListener, View.OnClickListener {
    private var offersList: List<OfferPage> = ArrayList()
    private val TAG = "ZoomImageActivity"
    private var offerImage = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom_image)
        if (intent.hasExtra(getString(R.string.OFFER_IMAGE))) {
            // An extra that is present but null becomes the text "null". URL then throws
            // MalformedURLException, an IOException, so the loader yields null.
            offerImage = intent.getStringExtra(getString(R.string.OFFER_IMAGE)).toString()
        }
        tv_back.text = getString(R.string.zoom_image)
        img_close.setOnClickListener(this)
        toolbar_image_back.setOnClickListener(this)
        if (offerImage.isNotEmpty()) {
            OfferImageLoader(offerImage).execute()
        }
    }

    // Downloads the offer image off the main thread and shows it in the zoomable view
    inner class OfferImageLoader(private var src: String) : AsyncTask<Void, Void, Bitmap?>() {

        /**
         * Returns null on any IOException. BitmapFactory.decodeStream also returns null for data
         * it cannot decode.
         */
        override fun doInBackground(vararg params: Void?): Bitmap? {
            return try {
                val url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    // use closes the stream, and the finally block disconnects even when decoding
                    // throws.
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Runs on the main thread. A null result still makes img_offer visible, but it shows no
         * image.
         */
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            visible(img_offer)
            gone(carouselView)
            gone(img_close)
            img_offer.setImageBitmap(result)
            // FIT_XY stretches the bitmap to fill the view, ignoring its aspect ratio.
            img_offer.scaleType = ImageView.ScaleType.FIT_XY
        }

    }


    /**
     * Carousel image clicks are accepted but do nothing.
     */
    override fun onClick(position: Int) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_image_back -> {
                onBackPressed()
            }
            R.id.img_close -> {
                gone(img_offer)
                gone(carouselView)
                gone(img_close)
            }
        }
    }
}
