/*
 * Shows a navigation drawer and the action-bar icons that open it, and sends each drawer tap to
 * another screen. onCreate inflates the layout. init then builds the menu for the logged-in or
 * logged-out state and hands it to DrawerAdapter, and onClick wires the menu and back icons.
 * Drawer taps come back through onClick(position). That method matches the tapped label, records
 * the selection in the shared Constant fields afterClick, beforeClick and isMenuClick, and starts
 * the target activity. onResume reads those same fields to roll the selection back after the user
 * returns, and the logout answer arrives through onDialogYesNoClick.
 */
package com.callevex.essentials.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.callevex.essentials.R
import com.callevex.essentials.adapter.DrawerAdapter
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.global.Preferences
import com.callevex.essentials.interfaces.OnClick
import com.callevex.essentials.interfaces.OnDialogYesNoClick

/**
 * Declared open so other activities can extend it. It implements OnClick, whose onClick(position)
 * below is the drawer-item handler, and OnDialogYesNoClick for the logout prompt shown through
 * cUtils.
 */
open class DrawerActivity : AppCompatActivity(), OnClick, OnDialogYesNoClick {
    /**
     * Drawer labels, filled once by setDrawer. The same strings are displayed by the adapter and
     * compared in onClick(position), so the branch taken depends on the label text, not on its
     * index.
     */
    private lateinit var arrayDrawerMenu: ArrayList<String>
    /**
     * Holds the CommonUtils object. It must be assigned before setDrawer runs, because setDrawer
     * calls isFrom and getUserDetails on it.
     */
    lateinit var cUtils: CommonUtils
    private lateinit var adapter: DrawerAdapter

    /**
     * The layout must be set before init and onClick, since both look up views from
     * activity_drawer1 by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drawer1)
        init();
        onClick()
    }

    /**
     * The order matters here: cUtils and the empty list must exist before setDrawer fills them,
     * and the adapter is built only after the list holds its final labels.
     */
    fun init() {
        // Shows the menu icon and hides the back icon, so the action bar starts in drawer mode.
        findViewById<FrameLayout>(R.id.flActionBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivMenu).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
        cUtils = CommonUtils
        arrayDrawerMenu = ArrayList()
        setDrawer()
        // Makes sure the drawer starts closed even if the layout opened it.
        closeDrawer()
        adapter = DrawerAdapter(this, arrayDrawerMenu)
        findViewById<RecyclerView>(R.id.rvDrawerMenu).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvDrawerMenu).adapter = adapter
        // The adapter already receives the filled list, so this refresh only re-binds the rows
        // that are already set.
        adapter.notifyDataSetChanged()
    }

    /**
     * Attaches the action-bar listeners, which need the views that init made visible.
     */
    fun onClick() {
        findViewById<ImageView>(R.id.ivMenu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Opens the drawer from the left edge, the same side that closeDrawer checks.
                findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.LEFT);
            }
        })
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Closes an open drawer first, then finishes this activity along with every
                // activity below it in the task that shares its affinity.
                if (findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(GravityCompat.START)) {
                    findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.LEFT)
                }
                this@DrawerActivity.finishAffinity()
            }
        })
    }

    /**
     * Closes the drawer only when it is open, so every menu branch can call this without checking
     * first.
     */
    private fun closeDrawer() {
        if (findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.LEFT)) {
            findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.LEFT)
        }
    }

    /**
     * Fills arrayDrawerMenu and the header according to the stored login flag. It also seeds the
     * shared selection fields on first use.
     */
    private fun setDrawer() {
        // An empty afterClick means no selection has been recorded yet. Both fields then start
        // from cUtils.isFrom, so a value recorded earlier is never overwritten here.
        if (Constant.afterClick.length == 0) {
            Constant.afterClick = cUtils.isFrom(this@DrawerActivity)
            Constant.beforeClick = cUtils.isFrom(this@DrawerActivity)
        }

        // The login flag comes from Preferences. onDialogYesNoClick removes it on logout, which
        // makes this check pick the logged-out menu on the next build.
        if (Preferences.getPreference_boolean(this@DrawerActivity, Constant.PREFERENCE_IS_LOGIN)) {

            val mUserDetail = cUtils.getUserDetails(this)
            // If the login flag is set but no user detail is stored, the header falls back to the
            // empty-photo icon and the username is left unset.
            if (mUserDetail != null) {
                findViewById<ImageView>(R.id.ivUserPhoto).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivUserPhotoEmpty).visibility = View.GONE
                // Loads the profile image into a circular crop, showing ic_user both while loading
                // and if the load fails.
                Glide.with(this)
                        .load(mUserDetail.profile)
                        .error(R.drawable.ic_user)
                        .placeholder(R.drawable.ic_user)
                        .apply(RequestOptions.circleCropTransform())
                        .into(findViewById<ImageView>(R.id.ivUserPhoto))
                findViewById<TextView>(R.id.tvUsername).text = mUserDetail.name
            } else {
                findViewById<ImageView>(R.id.ivUserPhotoEmpty).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivUserPhoto).visibility = View.GONE
            }

            // The logged-in menu has 15 entries, ending with logout.
            arrayDrawerMenu.add(getString(R.string.menu_home))
            arrayDrawerMenu.add(getString(R.string.menu_my_profile))
            arrayDrawerMenu.add(getString(R.string.menu_fiteness))
            arrayDrawerMenu.add(getString(R.string.menu_rehab))
            arrayDrawerMenu.add(getString(R.string.menu_body_weight))
            arrayDrawerMenu.add(getString(R.string.menu_gym))
            arrayDrawerMenu.add(getString(R.string.menu_change_password))
            arrayDrawerMenu.add(getString(R.string.menu_shop))
            arrayDrawerMenu.add(getString(R.string.menu_notification))
            arrayDrawerMenu.add(getString(R.string.menu_live_chat))
            arrayDrawerMenu.add(getString(R.string.menu_faq))
            arrayDrawerMenu.add(getString(R.string.menu_testimonials))
            arrayDrawerMenu.add(getString(R.string.menu_about_play))
            arrayDrawerMenu.add(getString(R.string.menu_contact_us))
            arrayDrawerMenu.add(getString(R.string.menu_logout))
        } else {
            // The logged-out menu has 8 entries, ending with login and sign up, and always shows
            // the empty-photo icon.
            findViewById<ImageView>(R.id.ivUserPhotoEmpty).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivUserPhoto).visibility = View.GONE

            arrayDrawerMenu.add(getString(R.string.menu_home))
            arrayDrawerMenu.add(getString(R.string.menu_about_play))
            arrayDrawerMenu.add(getString(R.string.menu_shop))
            arrayDrawerMenu.add(getString(R.string.menu_faq))
            arrayDrawerMenu.add(getString(R.string.menu_testimonials))
            arrayDrawerMenu.add(getString(R.string.menu_contact_us))
            arrayDrawerMenu.add(getString(R.string.menu_login))
            arrayDrawerMenu.add(getString(R.string.menu_sign_up))
        }
    }

    /**
     * Looks up the label at position and runs the branch whose string resource matches it, so
     * position must be a valid index into arrayDrawerMenu. Each branch closes the drawer first. If
     * afterClick already equals the tapped label, it returns at once, so tapping the current
     * screen only closes the drawer. Example: with afterClick "Home", tapping Shop sets
     * beforeClick to "Home", afterClick to "Shop" and isMenuClick to false, then starts
     * ShopActivity.
     */
    override fun onClick(position: Int) {
        if (arrayDrawerMenu.get(position) == getString(R.string.menu_home)) {
            closeDrawer()
            // Home does not save beforeClick. It sets isMenuClick to true, so onResume keeps
            // "Home" as the selection instead of rolling it back.
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_home))) {
                return
            }
            Constant.isMenuClick = true
            Constant.afterClick = getString(R.string.menu_home)
            // The clear-task flags together with finishAffinity leave HomeActivity as the only
            // screen in the task.
            startActivity(Intent(this@DrawerActivity, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finishAffinity()
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_about_play)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_about_play))) {
                return
            } else {
                // Saves the previous selection so onResume can restore it when the user comes back
                // without a menu-driven task reset.
                Constant.beforeClick = Constant.afterClick
            }
            // A false value tells onResume that this navigation stacked a new screen on top, so
            // the earlier selection should return when the user comes back.
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_about_play)
            startActivity(Intent(this@DrawerActivity, AboutPlayActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_shop)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_shop))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_shop)
            startActivity(Intent(this@DrawerActivity, ShopActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_notification)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_notification))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_notification)
            startActivity(Intent(this@DrawerActivity, NotificationListActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_live_chat)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_live_chat))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_live_chat)
            startActivity(Intent(this@DrawerActivity, ChatActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_contact_us)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_contact_us))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_contact_us)
            startActivity(Intent(this@DrawerActivity, ContactActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_blog)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_blog))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_blog)
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_forum)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_forum))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_forum)
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_support)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_support))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_support)
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_faq)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_faq))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_faq)
            // Opens the FAQ screen on top of this activity. Pressing back returns here, and
            // onResume then restores afterClick from beforeClick.
            startActivity(Intent(this@DrawerActivity, FAQActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_terms_condition)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_terms_condition))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_terms_condition)
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_testimonials)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_testimonials))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_testimonials)
            startActivity(Intent(this@DrawerActivity, TestimonialActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_login)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_login))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_login)
            startActivity(Intent(this@DrawerActivity, LoginActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_sign_up)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_sign_up))) {
                return
            }
            // Sign up, like Home, resets the whole task, so isMenuClick is true and beforeClick is
            // left as it was.
            Constant.isMenuClick = true
            Constant.afterClick = getString(R.string.menu_sign_up)
            startActivity(Intent(this@DrawerActivity, SelectPlayActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finishAffinity()
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_my_profile)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_my_profile))) {
                return
            }
            Constant.isMenuClick = true
            Constant.afterClick = getString(R.string.menu_my_profile)
            // cUtils.checkMyProfile chooses what to open next. finishAffinity then removes this
            // activity and the activities below it that share its affinity.
            cUtils.checkMyProfile(this);
            finishAffinity()
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_update_profile)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_update_profile))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_update_profile)
            startActivity(Intent(this@DrawerActivity, UpdateProfileActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_change_password)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_change_password))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_change_password)
            // Change password is stacked like the other ordinary entries, so returning from it
            // rolls the selection back through onResume.
            startActivity(Intent(this@DrawerActivity, ChangePasswordActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_fiteness)) {
            closeDrawer()
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_fiteness))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_fiteness)
            startActivity(Intent(this@DrawerActivity, FitnessActivity::class.java))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_rehab)) {
            closeDrawer()
            // ON_GREATE_WORK is written before the duplicate-tap guard. Tapping rehab again while
            // it is already selected still updates this field.
            Constant.ON_GREATE_WORK = getString(R.string.menu_rehab)
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_rehab))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_rehab)

            // The three program entries all open ProgramActivity. PROGRAM_TYPE in the extras is
            // the only thing that tells them apart.
            val bundle = Bundle()
            bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_REHAB)
            startActivity(Intent(this@DrawerActivity, ProgramActivity::class.java).putExtras(bundle))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_gym)) {
            closeDrawer()
            // Set before the guard, as in the rehab branch, so the gym value is stored even on a
            // repeat tap.
            Constant.ON_GREATE_WORK = getString(R.string.menu_gym)
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_gym))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_gym)

            val bundle = Bundle()
            bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_GYM)
            startActivity(Intent(this@DrawerActivity, ProgramActivity::class.java).putExtras(bundle))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_body_weight)) {
            closeDrawer()
            Constant.ON_GREATE_WORK = getString(R.string.menu_body_weight)
            if (Constant.afterClick.length != 0 && Constant.afterClick.equals(getString(R.string.menu_body_weight))) {
                return
            } else {
                Constant.beforeClick = Constant.afterClick
            }
            Constant.isMenuClick = false
            Constant.afterClick = getString(R.string.menu_body_weight)

            val bundle = Bundle()
            // Body weight passes its own program type through the same PROGRAM_TYPE key.
            bundle.putString(Constant.PROGRAM_TYPE, Constant.PROGRAM_TYPE_BODY_WEIGHT)
            startActivity(Intent(this@DrawerActivity, ProgramActivity::class.java).putExtras(bundle))
        } else if (arrayDrawerMenu.get(position) == getString(R.string.menu_logout)) {
            closeDrawer()
            // Logout only shows the confirmation dialog here. The answer comes back through
            // onDialogYesNoClick, and the selection fields stay unchanged until then.
            cUtils.showDialogYesNo(this@DrawerActivity, "Are you sure you want to logout?", getString(R.string.no), getString(R.string.yes));
        }
    }


    /**
     * Handles the answer from the logout dialog. A negative answer only dismisses the dialog and
     * leaves the user logged in.
     */
    override fun onDialogYesNoClick(isPositive: Boolean) {
        // Dismisses the dialog held by cUtils if it is still on screen, before acting on the
        // answer.
        if (cUtils.cDialog != null && cUtils.cDialog.isShowing()) {
            cUtils.cDialog.dismiss()
        }
        if (isPositive) {
            // Marks Home as the current selection and sets isMenuClick, so the next onResume does
            // not roll the selection back.
            Constant.isMenuClick = true
            Constant.beforeClick = Constant.afterClick
            Constant.afterClick = getString(R.string.menu_home)
            // Clearing both the login flag and the stored user detail makes setDrawer build the
            // logged-out menu and header next time.
            Preferences.removePreference(this@DrawerActivity, Constant.PREFERENCE_IS_LOGIN)
            Preferences.removePreference(this@DrawerActivity, Constant.PREFERENCE_USER_DETAIL)
            // Restarts the task at HomeActivity and finishes this activity along with every
            // activity below it that shares its affinity.
            startActivity(Intent(this@DrawerActivity, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finishAffinity()
        }
    }

    /**
     * Runs each time the activity returns to the foreground. After a stacked menu screen is left,
     * this reverts afterClick to the previous selection. Example: beforeClick "Home", afterClick
     * "Shop", isMenuClick false; coming back here sets afterClick to "Home", so tapping Shop again
     * opens it instead of being ignored.
     */
    override fun onResume() {
        if (!Constant.isMenuClick) {
            // When isMenuClick is true, the last navigation reset the task, and afterClick already
            // names the correct current screen, so it is left alone.
            Constant.afterClick = Constant.beforeClick
        }
        super.onResume()
    }
}
