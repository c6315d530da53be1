/*
 * Builds the home screen inside the drawer layout from configs stored as JSON in preferences. It
 * turns the home page's fields into four pager banners, then fills one shared button grid whose
 * contents change with the selected page. Taps on banner buttons or other buttons start
 * SelectPlayActivity with the tapped item's id under SUBSCRIPTION_ID. homePage is set only when
 * the configs carry a home page, and setValues and both click handlers read it, so they rely on
 * initView having got past its early return.
 */
package com.callevex.essentials.activity

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callevex.essentials.R
import com.callevex.essentials.adapter.HomeBannerButtonAdapter
import com.callevex.essentials.adapter.HomeOtherButtonAdapter
import com.callevex.essentials.adapter.HomePagerAdapter
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.interfaces.OnBannerButtonClick
import com.callevex.essentials.interfaces.OnOtherButtonClick
import com.callevex.essentials.model.Configs
import com.callevex.essentials.model.HomeBanner
import com.callevex.essentials.model.HomePage
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator
import android.content.Intent

class HomeActivity1 : DrawerActivity(), OnBannerButtonClick, OnOtherButtonClick {

    private var TAG = "HomeActivity"
    private var configs: Configs? = null
    /**
     * Assigned in initView only when configs hold a home page; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var homePage: HomePage
    private lateinit var adapter: HomePagerAdapter
    /**
     * The order of the adds in initView sets the pager page order, so page 0 is the banner built
     * from next_level and banner.
     */
    private lateinit var homeBanner: ArrayList<HomeBanner>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing llContent as the root attaches the inflated home layout to it, which lets the
        // later findViewById calls find the pager, dots indicator and button grid.
        layoutInflater.inflate(
            R.layout.activity_home1,
            findViewById<LinearLayout>(R.id.llContent)
        )
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.menu_home)
        initView()
    }

    private fun initView() {
        val preference = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        homeBanner = ArrayList()
        // If there are no stored configs or they carry no data or no home page, the check below
        // returns before any banner or pager is set up.
        configs = Gson().fromJson(preference, object : TypeToken<Configs>() {}.type)
        Log.d(TAG, "ConfigsData>> $configs")
        if (configs?.data?.home_page == null)
            return

        // The null check above covers every !! in this chain.
        homePage = configs!!.data!!.home_page!! // home page details

        // This first banner has no detail text, so it gets an empty string.
        homeBanner.add(
            HomeBanner(homePage.next_level, "", homePage.banner)
        ) // 1st banner
        homeBanner.add(
            HomeBanner(
                homePage.section_2_title,
                homePage.section_2_detail,
                homePage.image_2
            )
        ) // 2nd banner
        homeBanner.add(
            HomeBanner(
                homePage.owner_name,
                homePage.owner_detail,
                homePage.image_1
            )
        ) // 3rd banner
        homeBanner.add(
            HomeBanner(
                homePage.section_3_title,
                homePage.section_3_detail,
                homePage.image_3
            )
        ) // 4th banner

        // Reached only when a home page exists, so setValues can read homePage.
        setValues()
    }

    private fun setValues() {
        adapter = HomePagerAdapter(this@HomeActivity1, homeBanner)
        val viewPager = findViewById<ViewPager>(R.id.viewPagerHomePage)
        viewPager.adapter = adapter
        val dotsIndicator = findViewById<SpringDotsIndicator>(R.id.spring_dots_indicator)
        dotsIndicator.setViewPager(viewPager)

        // The pager starts on page 0, so the grid first shows the banner buttons in two columns;
        // with none, the grid is left without an adapter until a page change fills it.
        if (homePage.banner_button.size > 0) {
            val adapterBB = HomeBannerButtonAdapter(this, homePage.banner_button) // Home Banner Button
            val rcvBottomButton = findViewById<RecyclerView>(R.id.rcvBottomButton)
            rcvBottomButton.layoutManager = GridLayoutManager(this, 2)
            rcvBottomButton.adapter = adapterBB
            adapterBB.notifyDataSetChanged()
        }

        // Page 0 shows the banner buttons and pages 1 to 3 show the other buttons, tagged
        // LETS_PLAY. If the chosen list is empty, nothing is swapped: for example, swiping from
        // page 0 to page 1 with no other buttons keeps the banner buttons on screen.
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {// Banner Buttom
                        if (homePage.banner_button.size > 0) {
                            val adapterBB = HomeBannerButtonAdapter(
                                this@HomeActivity1,
                                homePage.banner_button
                            )
                            val rcvButtom = findViewById<RecyclerView>(R.id.rcvBottomButton)
                            rcvButtom.layoutManager = GridLayoutManager(this@HomeActivity1, 2)
                            rcvButtom.adapter = adapterBB
                            adapterBB.notifyDataSetChanged()
                        }
                    }
                    else -> { // Lets Play & Other Buttons
                        if (homePage.other_button.size > 0) {
                            val adapterOB = HomeOtherButtonAdapter(
                                this@HomeActivity1,
                                homePage.other_button, Constant.HOME_PAGE_TYPE_LETS_PLAY
                            )
                            val rcvOtherButton = findViewById<RecyclerView>(R.id.rcvBottomButton)
                            rcvOtherButton.layoutManager = GridLayoutManager(this@HomeActivity1, 2)
                            rcvOtherButton.adapter = adapterOB
                            adapterOB.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    /**
     * position indexes homePage.banner_button directly, so it must come from an adapter built on
     * that same list.
     */
    override fun onBannerButtonClick(position: Int) {
        val bundleId = Bundle()
        bundleId.putString(
            Constant.SUBSCRIPTION_ID,
            homePage.banner_button[position].id
        )
        startActivity(
            Intent(this, SelectPlayActivity::class.java)
                .putExtras(bundleId)
        )
    }

    /**
     * All three section types start the same screen with the id of other_button at position, and
     * any other type does nothing. The only adapter created here passes HOME_PAGE_TYPE_LETS_PLAY.
     */
    override fun onOtherButtonClick(type: String, position: Int) {
        when (type) {
            Constant.HOME_PAGE_TYPE_SECTION_2 -> {
                val bundleId = Bundle()
                bundleId.putString(Constant.SUBSCRIPTION_ID, homePage.other_button[position].id)
                startActivity(
                    Intent(this, SelectPlayActivity::class.java).putExtras(
                        bundleId
                    )
                )
            }

            Constant.HOME_PAGE_TYPE_SECTION_3 -> {
                val bundleId = Bundle()
                bundleId.putString(Constant.SUBSCRIPTION_ID, homePage.other_button[position].id)
                startActivity(
                    Intent(this, SelectPlayActivity::class.java).putExtras(
                        bundleId
                    )
                )
            }

            Constant.HOME_PAGE_TYPE_LETS_PLAY -> {
                val bundleId = Bundle()
                bundleId.putString(Constant.SUBSCRIPTION_ID, homePage.other_button[position].id)
                startActivity(
                    Intent(this, SelectPlayActivity::class.java).putExtras(
                        bundleId
                    )
                )
            }
        }
    }
}
