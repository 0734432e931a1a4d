/*
 * Shows a fixed layout with no logic of its own. newInstance only stores the given message in the
 * fragment arguments, and onCreateView inflates the layout and keeps it in root.
 */
package com.obrirel.tiktik.bottomfragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.obrirel.tiktik.R

class DemoVedioFragment : Fragment() {
    lateinit var root: View
    companion object {
        fun newInstance(message: String): DemoVedioFragment {
            val fragment = DemoVedioFragment()
            val args = Bundle(1)
            // The message goes under AlarmClock.EXTRA_MESSAGE, and nothing in this class reads
            // it.
            args.putString(android.provider.AlarmClock.EXTRA_MESSAGE, message)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_demo_vedio, container, false)
        return root
    }
}
