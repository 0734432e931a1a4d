package com.obrirel.tiktik.introslider

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.BannerAdapterStatic
import com.obrirel.tiktik.model.BannerModelStatic
import com.obrirel.tiktik.multilanguage.MultiLanguageActivity

import kotlinx.android.synthetic.main.activity_intro_slider.*

/**
 * The first-run slides (the titles and posters that the login's slider shows too). Next moves
 * through them; Skip, or Next on the last one, leads to the language choice.
 */
class IntroSliderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_slider)

        val slides = ArrayList<BannerModelStatic>()
        val posters = resources.obtainTypedArray(R.array.posters)
        resources.getStringArray(R.array.titles).forEachIndexed { i, title ->
            slides.add(BannerModelStatic(title, posters.getResourceId(i, -1)))
        }
        posters.recycle()
        vpIntro.adapter = BannerAdapterStatic(slides, this)

        tvSkip.setOnClickListener { openLanguage() }
        tvNext.setOnClickListener {
            if (vpIntro.currentItem < slides.size - 1) vpIntro.currentItem = vpIntro.currentItem + 1
            else openLanguage()
        }
    }

    private fun openLanguage() {
        startActivity(Intent(this, MultiLanguageActivity::class.java))
        finish()
    }
}
