/*
 * Inflates the about screen and fills its text view with the string saved under the "about"
 * preference. newInstance attaches the given bundle as the fragment's arguments.
 */
package com.obrirel.tiktik.bottomfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.obrirel.tiktik.R
import com.obrirel.tiktik.utils.AppPrefs

class AboutUsFragment : Fragment() {
    companion object {

        fun newInstance(bundle: Bundle): AboutUsFragment {
            val aboutUsFragment = AboutUsFragment()
            aboutUsFragment.arguments = bundle
            return aboutUsFragment
        }
    }


    lateinit var root:View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root=inflater.inflate(R.layout.fragment_about_us, container, false)

        // The preference is read only when the view is created, so a value saved later appears
        // only after the view is inflated again.
        val aboutUs=AppPrefs.getStringPref("about",requireContext())
        root.findViewById<TextView>(R.id.tv_aboutUs).text=aboutUs


        return root
    }


}
