/*
 * Feeds a card slider with banner images. onCreateViewHolder inflates one card per holder, bindVH
 * loads the image of the BannerModel at that position into the card's poster view with Glide, and
 * getItemCount makes the card count equal to the list size.
 */
package com.obrirel.tiktik.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.islamkhsh.CardSliderAdapter
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.BannerModel

class BannerAdapter(
    private val movies: List<BannerModel>,
    context: Context
) : CardSliderAdapter<BannerAdapter.MovieViewHolder>() {
    /**
     * Taken from the constructor and asserted non-null when bindVH starts a Glide load.
     */
    private var mContext: Context? = context

    override fun bindVH(holder: MovieViewHolder, position: Int) {
        val model = movies[position]
        val view = holder.itemView
        // An exception while starting the load is only printed, so one bad entry does not stop
        // binding.
        try {
            Glide.with(mContext!!).load(model.image)
                .into(view.findViewById<ImageView>(R.id.movie_poster))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(
            R.layout.item_card_content,
            parent, false
        )
        return MovieViewHolder(view)
    }

    override fun getItemCount(): Int {
        return movies.size
    }


    class MovieViewHolder(view: View) : RecyclerView.ViewHolder(view)



}
