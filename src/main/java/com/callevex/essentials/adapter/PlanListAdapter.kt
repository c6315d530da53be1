/*
 * Shows subscription plans as pages in a ViewPager, with one inflated card per plan.
 * instantiateItem builds each card, fills it from the plan at that index, adds it to the container
 * and returns the view itself as the page key. isViewFromObject and destroyItem depend on that
 * key. The host context must implement OnClicks, because a tap on the card's button reports the
 * page index to it.
 */
package com.callevex.essentials.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter

import com.callevex.essentials.R
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.model.SubScriptionPlanList

class PlanListAdapter (val context: Context, val list:ArrayList<SubScriptionPlanList>) : PagerAdapter() {

    /**
     * Taken from the context once at construction and used for every page.
     */
    var mLayoutInflater: LayoutInflater
    val listener:OnClicks
    init {
        mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Throws ClassCastException at construction if the context does not implement OnClicks.
        listener = context as OnClicks
    }
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // This holds only because instantiateItem returns the inflated view as the key.
        return view == `object`
    }
    override fun getCount(): Int {
        return list.size
    }
    // Every page is rebuilt on notifyDataSetChanged, so pages of plans no longer in the list go.
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without attaching so that it takes the container's layout params;
        // it is added once, below.
        val itemView: View = mLayoutInflater.inflate(R.layout.row_plans, container, false)
        val planName=itemView.findViewById<TextView>(R.id.planName)
        val description=itemView.findViewById<TextView>(R.id.tvDecription)
        val cardGetStarted=itemView.findViewById<CardView>(R.id.cardGetStarted)
        val timeDuration=itemView.findViewById<TextView>(R.id.tvTimeDuration)
        val amountOfPlan=itemView.findViewById<TextView>(R.id.tvAmountOfPlan)
        // Each feature is followed by a newline, so ["A","B"] gives "A\nB\n". A null or empty
        // feature list leaves the text empty.
        var formattedString=""
        if(list.get(position).feature !=null) {
            val feature = list.get(position).feature
            if (feature != null) {
                if (feature.isNotEmpty()) {
                    if (feature.size > 0) {
                        for (item in feature) {
                            formattedString += item + "\n"
                        }
                    }
                }
            }
        }
        planName.text=list[position].name
        description.text=list[position].brief_description
        timeDuration.text=formattedString
        amountOfPlan.text="$"+list[position].price
        cardGetStarted.setOnClickListener {
            // The index is captured when the page is built. It stays current because every page is
            // rebuilt on a data change.
            listener.onClicks(position)
        }
        // PagerAdapter expects instantiateItem to add its page to the container itself.
        container.addView(itemView)
        return itemView
    }
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
