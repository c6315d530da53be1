/*
 * Shows the signed-in user's profile inside the drawer layout and sends taps on profile categories
 * to other screens. On creation it adds its layout under the llContent view and fills the header
 * card from the stored user details. It then parses the stored configuration JSON to get the
 * category list behind the RecyclerView adapter. The adapter reports taps through
 * onClicks(position), which picks a target screen by the category's slug. The isClick flag links
 * the edit-profile button to onResume, so the header is refilled only after coming back from that
 * screen.
 */
package com.callevex.essentials.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callevex.essentials.R
import com.callevex.essentials.adapter.MyProfileAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.interfaces.OnClicks
import com.callevex.essentials.interfaces.OnRefreshActivity
import com.callevex.essentials.model.Configs
import com.callevex.essentials.model.LoginData
import com.callevex.essentials.model.ProfileCategory

/**
 * Passed to MyProfileAdapter as its OnClicks listener, so a position the adapter reports is an
 * index into arrayProfile.
 */
class MyProfileActivity : DrawerActivity(), OnClicks {

    private lateinit var userData: LoginData
    private lateinit var mCommonUtils: CommonUtils
    private lateinit var arrayProfile: ArrayList<ProfileCategory>
    private lateinit var myProfile: MyProfileAdapter
    /**
     * Set when the edit-profile card starts UpdateProfileActivity; onResume clears it and reloads
     * the header once, so ordinary resumes skip the reload.
     */
    private var isClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The profile layout is added under llContent, so that view must already be in the
        // hierarchy once super.onCreate returns.
        layoutInflater.inflate(R.layout.activity_my_profile, findViewById<LinearLayout>(R.id.llContent))
        findViewById<TextView>(R.id.tvHeader).text = getString(R.string.menu_my_profile)

        initView()
        onClicks()
    }

    private fun initView() {

        // Must be assigned before setValues, which reads the user details through it.
        mCommonUtils = CommonUtils
        setValues()

        // The category list comes only from this stored configuration; if its data field is null,
        // the !! below throws during onCreate.
        val json: String = Preferences.getPreference(this, Constant.PREFERENCE_CONFIGS)
        val gson = Gson()
        val data: Configs = gson.fromJson(
            json,
            object : TypeToken<Configs>() {}.type
        )
        arrayProfile = data.data!!.profile_category

        findViewById<RecyclerView>(R.id.rcvForProfile).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        // The adapter is built on arrayProfile, and onClicks looks up arrayProfile by the position
        // the adapter reports, so both must refer to the same list.
        myProfile = MyProfileAdapter(this, arrayProfile)
        findViewById<RecyclerView>(R.id.rcvForProfile).adapter = myProfile
        myProfile.notifyDataSetChanged()
    }

    /**
     * Copies the stored user details into the header views; it runs from initView and again from
     * onResume after the edit screen.
     */
    private fun setValues() {

        userData = mCommonUtils.getUserDetails(this)
        if (userData != null) {
            // The profile image is loaded with the memory cache skipped, while both the source and
            // the transformed image are kept in the disk cache.
            Glide.with(this)
                .load(userData.profile)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                )
                .into(findViewById<ImageView>(R.id.ivProfile))
            findViewById<TextView>(R.id.tvName).text = userData.name
            findViewById<TextView>(R.id.tvSubscription).text = userData.current_subscription
            findViewById<TextView>(R.id.tvPosition).text = userData.position
            findViewById<TextView>(R.id.tvTeam).text = userData.team
            findViewById<TextView>(R.id.tvHeight).text = userData.starting_height
            findViewById<TextView>(R.id.tvWeight).text = userData.current_weight

        }
    }

    private fun onClicks() {
        findViewById<CardView>(R.id.cvEditProfile).setOnClickListener {
            isClick = true
            startActivity(Intent(this@MyProfileActivity, UpdateProfileActivity::class.java))
        }
    }

    /**
     * Chooses a destination from the tapped category's slug; a slug matching none of the constants
     * does nothing. For fitness, rehab, body weight and gym, the same navigation is first wrapped
     * in an OnRefreshActivity callback handed to cUtils and then run directly, so anything that
     * later invokes the callback repeats the trip. Rehab, body weight and gym all open
     * ProgramActivity and differ only in PROGRAM_TYPE and the ON_GREATE_WORK text.
     */
    override fun onClicks(position: Int) {

        val slug = arrayProfile[position].slug
        if (slug == Constant.SLUG_TESTING) {
            startActivity(Intent(this@MyProfileActivity, TestingActivity::class.java))
        } else if (slug == Constant.SLUG_FITNESS) {
            cUtils.setOnRefreshActivity(object : OnRefreshActivity {
                override fun onRefreshActivity() {
                    startActivity(Intent(this@MyProfileActivity, FitnessActivity::class.java))
                }
            })
            startActivity(Intent(this@MyProfileActivity, FitnessActivity::class.java))
        } else if (slug == Constant.SLUG_REHAB) {
            cUtils.setOnRefreshActivity(object : OnRefreshActivity {
                override fun onRefreshActivity() {
                    // Set again inside the callback because it may run later, after another branch
                    // has overwritten this shared global.
                    Constant.ON_GREATE_WORK = getString(R.string.menu_rehab)
                    val bundle = Bundle()
                    bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_REHAB)
                    startActivity(
                        Intent(this@MyProfileActivity, ProgramActivity::class.java).putExtras(
                            bundle
                        )
                    )
                }
            })
            Constant.ON_GREATE_WORK = getString(R.string.menu_rehab)
            val bundle = Bundle()
            bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_REHAB)
            startActivity(Intent(this@MyProfileActivity, ProgramActivity::class.java).putExtras(bundle))
        } else if (slug == Constant.SLUG_BODY_WEIGHT) {
            cUtils.setOnRefreshActivity(object : OnRefreshActivity {
                override fun onRefreshActivity() {
                    Constant.ON_GREATE_WORK = getString(R.string.menu_body_weight)
                    val bundle = Bundle()
                    bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_BODY_WEIGHT)
                    startActivity(Intent(this@MyProfileActivity, ProgramActivity::class.java).putExtras(bundle))
                }
            })
            Constant.ON_GREATE_WORK = getString(R.string.menu_body_weight)
            val bundle = Bundle()
            bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_BODY_WEIGHT)
            startActivity(Intent(this@MyProfileActivity, ProgramActivity::class.java).putExtras(bundle))
        } else if (slug == Constant.SLUG_GYM) {
            cUtils.setOnRefreshActivity(object : OnRefreshActivity {
                override fun onRefreshActivity() {
                    Constant.ON_GREATE_WORK = getString(R.string.menu_gym)
                    val bundle = Bundle()
                    bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_GYM)
                    startActivity(Intent(this@MyProfileActivity, ProgramActivity::class.java).putExtras(bundle))
                }
            })
            Constant.ON_GREATE_WORK = getString(R.string.menu_gym)
            val bundle = Bundle()
            bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_GYM)
            startActivity(Intent(this@MyProfileActivity, ProgramActivity::class.java).putExtras(bundle))
        } else if (slug == Constant.SLUG_MINDSET) {
            startActivity(Intent(this@MyProfileActivity, MindsetActivity::class.java))
        } else if (slug == Constant.SLUG_RECOVERY) {
            startActivity(Intent(this@MyProfileActivity, RecoveryActivity::class.java))
        }else if (slug == Constant.SLUG_NUTRITION) {
            startActivity(Intent(this@MyProfileActivity, NutritionActivity::class.java))
        }else if (slug == Constant.SLUG_EXTRA_EXCERCISES){
            val bundle = Bundle()
            // The whole tapped category is passed as a Parcelable, so ProfileCategory must stay
            // Parcelable for this extra.
            bundle.putParcelable(Constant.EXTREA_EXERCISES, arrayProfile[position])
            startActivity(Intent(this@MyProfileActivity,ExtraExecercisesActivity::class.java).putExtras(bundle))
        }
    }

    /**
     * The header is refreshed before super.onResume only when the edit-profile card set isClick;
     * clearing it first means the next resume skips the reload.
     */
    override fun onResume() {

        if (isClick) {
            isClick = false
            setValues()
        }
        super.onResume()
    }
}
