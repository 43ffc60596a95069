/*
 * Stand-in for CarouselView's ImageClickListener (com.synnapps:carouselview is not served): told
 * which page was tapped.
 */
package com.synnapps.carouselview

fun interface ImageClickListener {
    fun onClick(position: Int)
}
