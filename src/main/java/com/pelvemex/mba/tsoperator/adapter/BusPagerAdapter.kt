/*
 * Feeds a ViewPager with three fixed pages: boarding and dropping points, amenities and policies.
 * getCount returns 3, and getItem and getPageTitle pick the fragment and title by position alone.
 * getTabView builds a custom tab view for a position, taking the title and icon from the matching
 * Tabs entry in tabList. It tints the icon with the color codes stored in ModelPreferencesManager.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingAndDroppingFragment
import com.pelvemex.mba.tsoperator.fragments.BusAmenitiesFragment
import com.pelvemex.mba.tsoperator.fragments.BusPoliciesFragment
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

class BusPagerAdapter(
    var context: Context,
    var tabList: List<Tabs>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            // Position 0 maps to boarding and dropping, position 1 to amenities, and any other
            // position falls through to policies.
            0 -> context.getString(R.string.boardingAndDroppingPoints)
            1 -> context.getString(R.string.busAmenities)
            else -> {
                context.getString(R.string.busPolicies)
            }
        }
    }

    /**
     * Each call builds a new fragment instance, and its order matches getPageTitle.
     * FragmentPagerAdapter asks for a position only when it holds no fragment for it yet.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> BoardingAndDroppingFragment()
            1 -> BusAmenitiesFragment()
            else -> BusPoliciesFragment()
        }
    }

    fun getTabView(position: Int): View {
        val appColorCodes: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()

        val inflater = LayoutInflater.from(context)
        // The layout is inflated without a parent, so the root's layout parameters are not applied
        // here.
        val v = inflater.inflate(R.layout.slide_tab, null)
        val tabTextView = v.findViewById(R.id.tvTab) as TextView

        val tabImageView = v.findViewById<View>(R.id.imgTab) as ImageView

        // The tint is applied only when color codes are stored; otherwise the icon keeps its own
        // colors.
        appColorCodes?.let {
            tabImageView.setColorFilter(Color.parseColor(appColorCodes?.iconsAndButtonsColor))
        }

        tabTextView.text = tabList.get(position)!!.title
        // The icon is optional; without it the image view keeps whatever the layout sets.
        tabList.get(position)!!.icon?.let {
            tabImageView.setImageResource(
                it)
        }
        return v
    }

    override fun getCount(): Int {
        return 3
    }
}
