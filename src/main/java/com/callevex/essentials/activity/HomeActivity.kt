/*
 * Builds the home screen from a configs JSON string kept in preferences. initView parses it and,
 * only when a home page section exists, turns it into four banner pages. setValues then binds
 * those pages to a pager with a dot indicator and fills a two-column button grid. The grid and the
 * sign-up title follow the selected page, and button clicks from both adapters come back through
 * the two click interfaces into selectPlayer. selectPlayer sets flags on Constant and restarts the
 * task at the profile or play-selection screen.
 */
package com.callevex.essentials.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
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

/**
 * Passes itself to both button adapters, so their clicks arrive in onBannerButtonClick and
 * onOtherButtonClick.
 */
class HomeActivity : DrawerActivity(), OnBannerButtonClick, OnOtherButtonClick {

    private var TAG: String = "HomeActivity"
    private lateinit var homeBanner: ArrayList<HomeBanner>
    /**
     * Assigned only when configs holds a home page; setValues and the click handlers read it, and
     * reading it unassigned throws UninitializedPropertyAccessException.
     */
    private lateinit var homePage: HomePage
    private var configs: Configs? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates into llContent from the parent's layout, so it depends on super.onCreate having
        // already set that layout.
        layoutInflater.inflate(R.layout.activity_home, findViewById<LinearLayout>(R.id.llContent))
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.menu_home)
        initView()
    }

    private fun initView() {
        val ConfigsData = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        homeBanner = ArrayList()
        // Gson returns null for a null or empty input string (no configs stored yet), which is why
        // configs is nullable and checked before use, together with its home page.
        configs = Gson().fromJson(ConfigsData, object : TypeToken<Configs>() {}.type)
        Log.d(TAG, "ConfigsData>> $configs")

        // When this is false nothing is bound, and the pager and button grid stay empty.
        if (configs?.data?.home_page != null) {

            homePage = configs!!.data!!.home_page!!

            var section_1_detail = ""
            // Appends each entry's text plus a newline, so entries "A" and "B" give "A\nB\n",
            // keeping a trailing newline.
            for (i in 0 until homePage.next_level_text.size) {
                section_1_detail = "${section_1_detail}${homePage.next_level_text[i].text}\n"
            }
            // Insertion order fixes page order: next level, section 2, owner, section 3; the page
            // listener treats index 0 as this banner and every other index alike.
            var banner = HomeBanner(
                    homePage.next_level,
                    section_1_detail,
                    homePage.banner
            )
            homeBanner.add(banner)

            banner = HomeBanner(
                    homePage.section_2_title,
                    homePage.section_2_detail,
                    homePage.image_2
            )
            homeBanner.add(banner)

            banner = HomeBanner(
                    homePage.owner_name,
                    homePage.owner_detail,
                    homePage.image_1
            )
            homeBanner.add(banner)

            banner = HomeBanner(
                    homePage.section_3_title,
                    homePage.section_3_detail,
                    homePage.image_3
            )
            homeBanner.add(banner)

            setValues()
        }
    }

    private fun setValues() {
        findViewById<TextView>(R.id.tvSignUpTitle).text = homePage.sign_up

        //top banner
        val homePagerAdapter = HomePagerAdapter(this, homeBanner)
        findViewById<ViewPager>(R.id.viewPagerHomePage).adapter = homePagerAdapter
        // Attached after the adapter is set, so the indicator can read the page count.
        findViewById<SpringDotsIndicator>(R.id.spring_dots_indicator).setViewPager(findViewById<ViewPager>(R.id.viewPagerHomePage))
        homePagerAdapter.notifyDataSetChanged()

        //bottom button
        if (Preferences.getPreference_boolean(this, Constant.PREFERENCE_IS_LOGIN)) {
            findViewById<TextView>(R.id.tvSignUpTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvSignUpTitle).visibility = View.VISIBLE
        }

        // With no banner buttons, no layout manager or adapter is set here.
        if (homePage.banner_button.size > 0) {
            val homeBannerButtonAdapter = HomeBannerButtonAdapter(this, homePage.banner_button)
            findViewById<RecyclerView>(R.id.rvBottomButton).layoutManager = GridLayoutManager(this, 2)
            findViewById<RecyclerView>(R.id.rvBottomButton).adapter = homeBannerButtonAdapter
            homeBannerButtonAdapter.notifyDataSetChanged()
        }

        // Rebuilds the grid's adapter on every page change instead of keeping one per page. If
        // other_button is empty, moving off page 0 leaves the banner-button grid in place.
        findViewById<ViewPager>(R.id.viewPagerHomePage)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    if (Preferences.getPreference_boolean(this@HomeActivity, Constant.PREFERENCE_IS_LOGIN)) {
                        findViewById<TextView>(R.id.tvSignUpTitle).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tvSignUpTitle).visibility = View.VISIBLE
                    }
                    if (homePage.banner_button.size > 0) {
                        val homeBannerButtonAdapter = HomeBannerButtonAdapter(this@HomeActivity, homePage.banner_button)
                        findViewById<RecyclerView>(R.id.rvBottomButton).layoutManager = GridLayoutManager(this@HomeActivity, 2)
                        findViewById<RecyclerView>(R.id.rvBottomButton).adapter = homeBannerButtonAdapter
                        homeBannerButtonAdapter.notifyDataSetChanged()
                    }
                } else {

                    findViewById<TextView>(R.id.tvSignUpTitle).visibility = View.GONE

                    if (homePage.other_button.size > 0) {
                        // The HOME_PAGE_TYPE_LETS_PLAY type given here is the type later passed
                        // back to onOtherButtonClick.
                        val homeOtherButtonAdapter = HomeOtherButtonAdapter(this@HomeActivity, homePage.other_button, Constant.HOME_PAGE_TYPE_LETS_PLAY)
                        findViewById<RecyclerView>(R.id.rvBottomButton).layoutManager = GridLayoutManager(this@HomeActivity, 2)
                        findViewById<RecyclerView>(R.id.rvBottomButton).adapter = homeOtherButtonAdapter
                        homeOtherButtonAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Position indexes homePage.banner_button.
     */
    override fun onBannerButtonClick(position: Int) {
        selectPlayer(true, position)
    }

    /**
     * Each of the three known types leads to the same call; any other type is ignored.
     */
    override fun onOtherButtonClick(type: String, position: Int) {
        if (type == Constant.HOME_PAGE_TYPE_SECTION_2) {
            selectPlayer(false, position)
        } else if (type == Constant.HOME_PAGE_TYPE_SECTION_3) {
            selectPlayer(false, position)
        } else if (type == Constant.HOME_PAGE_TYPE_LETS_PLAY) {
            selectPlayer(false, position)
        }
    }

    /**
     * The banner flag selects which button list the position indexes. Logged-in users go to the
     * profile screen without a subscription id. Otherwise the chosen button's id is passed to the
     * play-selection screen. In both branches the clear flags and finishAffinity leave the new
     * screen as the only one in the task.
     */
    private fun selectPlayer(banner: Boolean, position: Int) {
        Constant.isMenuClick = true
        if (Preferences.getPreference_boolean(this, Constant.PREFERENCE_IS_LOGIN)) {
            Constant.afterClick = getString(R.string.menu_my_profile)
            startActivity(Intent(this, MyProfileActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finishAffinity()
        } else {
            Constant.afterClick = getString(R.string.other_button_sign_up)
            val bundle = Bundle()
            if (banner) {
                // A position outside banner_button makes get throw IndexOutOfBoundsException.
                bundle.putString(Constant.SUBSCRIPTION_ID, homePage.banner_button.get(position).id)
            } else {
                bundle.putString(Constant.SUBSCRIPTION_ID, homePage.other_button.get(position).id)
            }
            startActivity(Intent(this, SelectPlayActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtras(bundle))
            finishAffinity()
        }
    }
}
