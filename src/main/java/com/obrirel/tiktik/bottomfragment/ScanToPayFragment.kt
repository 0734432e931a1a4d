package com.obrirel.tiktik.bottomfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.obrirel.tiktik.R
import com.obrirel.tiktik.utils.AppPrefs

/**
 * The Scan to Pay page: the "scan_to_pay" text that the dashboards store from the pages' details,
 * as AboutUsFragment shows "about".
 */
class ScanToPayFragment(private val mContext: Context? = null) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_scan_to_pay, container, false)
        root.findViewById<TextView>(R.id.tv_scanToPay).text = AppPrefs.getStringPref("scan_to_pay", mContext ?: requireContext())
        return root
    }
}
