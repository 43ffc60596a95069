/*
 * Stand-in for com.synnapps.carouselview.CarouselView (the library is not served): a swipeable row
 * of image pages. Each page's image is filled by the ImageListener, a tap on a page is reported to
 * the ImageClickListener, and setting pageCount (after the listeners) builds the pages.
 */
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class CarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var imageListener: ImageListener? = null
    private var imageClickListener: ImageClickListener? = null
    private val pager = ViewPager(context)

    var pageCount: Int = 0
        set(value) {
            field = value
            pager.adapter = Pages()
        }

    init {
        pager.id = View.generateViewId()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageListener(listener: ImageListener) {
        imageListener = listener
    }

    fun setImageClickListener(listener: ImageClickListener) {
        imageClickListener = listener
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount() = pageCount

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(context)
            imageListener?.setImageForPosition(position, imageView)
            imageView.setOnClickListener { imageClickListener?.onClick(position) }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
