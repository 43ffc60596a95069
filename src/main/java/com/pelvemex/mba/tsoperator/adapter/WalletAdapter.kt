/*
 * Serves the wallet pager one fragment per tab. Each fragment is built by filtering the current
 * transactions with the keyword at the tab's index and handing the result over in its arguments
 * bundle. filterList swaps the list and notifies. Because every page reports POSITION_NONE, the
 * pager drops and rebuilds its pages, so each one is filtered again from the new list.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * The wallet's tab pages: ALL, BOOKINGS, CANCELLATION and CASHBACK. Each page lists the
 * transactions whose payment type names its tab. filterList replaces the shown transactions.
 */
class WalletAdapter(
    context: Context,
    fm: FragmentManager,
    private val tabCount: Int,
    private var transactions: ArrayList<TransactionData>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The list is indexed by tab position. "" keeps every transaction, and any tab past the last
     * keyword also gets "". Matching is a case-insensitive substring test, so a type "Booking"
     * lands on tab 1.
     */
    private val tabKeywords = listOf("", "book", "cancel", "cashback")

    fun filterList(list: ArrayList<TransactionData>) {
        transactions = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = tabCount

    override fun getItemPosition(item: Any): Int = POSITION_NONE

    override fun getItem(position: Int): Fragment {
        val keyword = tabKeywords.getOrElse(position) { "" }
        // A null payment type is treated as "", which contains none of the keywords. Such a
        // transaction appears only on the unfiltered tab.
        val page = ArrayList(transactions.filter {
            keyword.isEmpty() || it.paymentTransactionType.orEmpty().contains(keyword, true)
        })
        return TransactionsFragment().apply {
            arguments = Bundle().apply { putSerializable(TransactionsFragment.TRANSACTIONS, page) }
        }
    }

    /** One page: the transactions, or a line saying there are none. */
    class TransactionsFragment : Fragment() {
        companion object {
            const val TRANSACTIONS = "transactions"
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.fragment_wallet_transactions, container, false)
            @Suppress("UNCHECKED_CAST")
            val list = arguments?.getSerializable(TRANSACTIONS) as? ArrayList<TransactionData> ?: ArrayList()
            val rvTransactions = view.findViewById<RecyclerView>(R.id.rvTransactions)
            rvTransactions.layoutManager = LinearLayoutManager(requireContext())
            rvTransactions.adapter = TransactionDataAdapter(requireContext(), list)
            view.findViewById<TextView>(R.id.tvNoTransactions).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            return view
        }
    }
}
