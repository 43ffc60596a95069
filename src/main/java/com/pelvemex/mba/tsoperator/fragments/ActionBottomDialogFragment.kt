/*
 * Shows a bottom sheet that holds a ViewPager filled by BusPagerAdapter from the tab list, tied to
 * a TabLayout whose first three tabs get icons.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_bottom_sheet.view.*

// The default list gives the no-argument constructor that restores the sheet after a rotation;
// the pages do not depend on the list.
class ActionBottomDialogFragment(var tabsList: MutableList<Tabs> = ArrayList()) :
    BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_bottom_sheet, container, false)

        // With no host activity the adapter is null, and the pager stays empty.
        val adapter = activity?.let {
            BusPagerAdapter(
                it,
                tabsList,
                childFragmentManager
            )
        }
        view.viewpager_bus.adapter = adapter
        // This rebuilds the tabs from the adapter's pages, so it must run after the adapter is set
        // and before the tabs are looked up below.
        view.tabs_bus.setupWithViewPager(view.viewpager_bus)
        // getTabAt returns null past the last page, so these !! calls throw unless the adapter
        // supplies at least three pages.
        view.tabs_bus.getTabAt(0)!!.setIcon(R.drawable.ic_source)
        view.tabs_bus.getTabAt(1)!!.setIcon(R.drawable.ic_bookings)
        view.tabs_bus.getTabAt(2)!!.setIcon(R.drawable.ic_destination)

        return view
    }
}
