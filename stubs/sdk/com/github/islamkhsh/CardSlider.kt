/*
 * Stand-in for CardSlider (com.github.islamkhsh:cardslider), which the registries this project
 * uses don't serve: only the members the app calls. A horizontal pager of cards that snaps to one
 * card at a time, built on RecyclerView.
 */
package com.github.islamkhsh

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** The cards' adapter: subclasses bind a card in bindVH. */
abstract class CardSliderAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun bindVH(holder: VH, position: Int)

    final override fun onBindViewHolder(holder: VH, position: Int) = bindVH(holder, position)
}

class CardSliderViewPager(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(this)
    }
}
