/*
 * Binds BannerModelStatic items to slider cards. Each card is inflated from item_card_content, and
 * bindVH loads the item's image into its poster view through Glide, using the context given at
 * construction.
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
import com.obrirel.tiktik.model.BannerModelStatic

class BannerAdapterStatic(private val movies: List<BannerModelStatic>,
                          context: Context) : CardSliderAdapter<BannerAdapterStatic.MovieViewHolder>() {
    private var mContext: Context? = context

    public override fun bindVH(holder: MovieViewHolder, position: Int) {

        val bms = movies[position]
        val view = holder.itemView
        // Nothing here catches exceptions, so a failing Glide call propagates out of bindVH,
        // unlike the guarded load in BannerAdapter.
        Glide.with(mContext!!).load(bms.image).into(view.findViewById<ImageView>(R.id.movie_poster))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_card_content, parent, false)
        return MovieViewHolder(view)
    }

    /**
     * One card per list entry, so an empty list gives a slider with no cards.
     */
    override fun getItemCount(): Int {
        return movies.size
    }

    class MovieViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
