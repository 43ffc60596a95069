/*
 * Stand-in for CarouselView's ImageListener (com.synnapps:carouselview is not served): fills the
 * image view of one page.
 */
package com.synnapps.carouselview

import android.widget.ImageView

fun interface ImageListener {
    fun setImageForPosition(position: Int, imageView: ImageView)
}
