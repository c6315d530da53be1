/*
 * Feeds a ViewPager. instantiateItem inflates one page per HomeBanner, fills its image through
 * Glide, its title and its detail, adds the page to the container and returns the page view itself
 * as the key. isViewFromObject then matches pages by that view, and destroyItem removes the same
 * view.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.callevex.essentials.R
import com.callevex.essentials.model.HomeBanner

/** Home-page banner pages: image, title (HomeBanner.name) and detail. */
class HomePagerAdapter(val context: Context, val list: ArrayList<HomeBanner>) : PagerAdapter() {

    var mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // attachToRoot is false, so the page joins the container only once, through addView below.
        val itemView: View = mLayoutInflater.inflate(R.layout.row_home_pager, container, false)
        Glide.with(context).load(list[position].image).into(itemView.findViewById<ImageView>(R.id.ivBG))
        itemView.findViewById<TextView>(R.id.tvTitle).text = list[position].name
        itemView.findViewById<TextView>(R.id.tvDetail).text = list[position].detail
        container.addView(itemView)
        // Returning the view itself as the key is what lets isViewFromObject compare view ==
        // object.
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
