/*
 * Covers the extra-exercise packs reached from row 8 of the profile list, where purchased packs
 * and the other packs sit in separate lists. openPacks and openPack follow the same chain each
 * time: click a row, take the started activity with AppTest.next, then wait until its list adapter
 * is set. The purchased-pack test plays a video, runs the timer and the workout, and checks the
 * recorded workout. The unpaid-pack test checks that videos stay locked and that the pay dialog
 * points to the shop. Two more tests open the packs without a profile and leave them before they
 * load.
 */
package com.callevex.essentials

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.ExtraExecercisesActivity
import com.callevex.essentials.activity.ExtraExercisesDetailsActivity
import com.callevex.essentials.activity.GreatWorkActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.ProgramDetailsVideoActivity
import com.callevex.essentials.activity.WorkoutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExtraExercisesTest {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * The start card's caption tells a playable pack from one that still has to be paid for.
     */
    private fun card(a: Activity) = a.findViewById<View>(R.id.cardStartWorkout).findViewById<TextView>(R.id.tvName).text.toString()
    private fun names(rv: RecyclerView) = AppTest.rows(rv).map { it.findViewById<TextView>(R.id.tvExtraExecercises).text.toString() }

    /** My profile -> "extra-exercises": the purchased and the other packs. */
    private fun openPacks(): ExtraExecercisesActivity {
        val profile = AppTest.launch(MyProfileActivity::class.java)
        // Row 8 of the profile list is the extra-exercises entry.
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 8)
        val packs = AppTest.next(profile) as ExtraExecercisesActivity
        // The adapter stays null until the packs answer arrives, so its presence marks the end of
        // loading.
        AppTest.idleUntil("the packs") { packs.findViewById<RecyclerView>(R.id.rvOtherExercises).adapter != null }
        assertEquals("Extra Exercises", text(packs, R.id.tvHeader))
        return packs
    }

    private fun openPack(packs: Activity, list: Int, position: Int): ExtraExercisesDetailsActivity {
        AppTest.clickRow(packs.findViewById(list), position)
        val pack = AppTest.next(packs) as ExtraExercisesDetailsActivity
        AppTest.idleUntil("the pack") { pack.findViewById<RecyclerView>(R.id.rvVideos).adapter != null }
        return pack
    }

    @Test
    fun purchasedPackPlaysItsVideosAndWorkout() {
        val email = AppTest.signUpPaid()
        // The purchase is recorded before the packs open, so this pack lands in the purchased
        // list.
        AppTest.backend.recordPurchase(email, "2")
        val packs = openPacks()
        assertEquals(listOf("Injury prevention"), names(packs.findViewById(R.id.rvPurchaseExercises)))
        assertEquals(listOf("Ball mastery", "Explosive power"), names(packs.findViewById(R.id.rvOtherExercises)))

        val pack = openPack(packs, R.id.rvPurchaseExercises, 0)
        assertEquals("Injury prevention", text(pack, R.id.tvType))
        assertEquals(pack.getString(R.string.pd_start_workout), card(pack))
        // The second video row opens the exercise named and timed below.
        AppTest.clickRow(pack.findViewById(R.id.rvVideos), 1)
        val video = AppTest.next(pack) as ProgramDetailsVideoActivity
        AppTest.idleUntil("the exercise") { video.findViewById<RecyclerView>(R.id.rvComments).adapter != null }
        assertEquals("Copenhagen plank", text(video, R.id.tvHeader))
        assertEquals("20 s", text(video, R.id.tvTime))

        pack.findViewById<View>(R.id.cardStartWorkout).performClick()
        // Starting the workout first opens a timer screen, which after about nine simulated
        // seconds starts WorkoutActivity itself.
        val timer = AppTest.next(pack)
        AppTest.idleFor(9_000)
        val workout = AppTest.next(timer) as WorkoutActivity
        assertEquals("Nordic curl", text(workout, R.id.tvName))
        AppTest.idleFor(12 * 60_000L)                                           // the pack's workout_minutes
        // After the workout time, the workout is sent and GreatWorkActivity is started only once
        // the answer comes back.
        AppTest.idleUntil("the workout to be sent") { shadowOf(workout).peekNextStartedActivity() != null }
        assertEquals(GreatWorkActivity::class.java.name, shadowOf(workout).nextStartedActivity.component!!.className)
        // Records are filtered by this user's e-mail and read as kind, id and status, so exactly
        // one exercise record for this pack must exist.
        assertEquals(listOf("exercise 2 1"), AppTest.backend.workoutRecords().filter { it.email == email }
            .map { "${it.kind} ${it.id} ${it.status}" })
    }

    @Test
    fun otherPackAsksToPay() {
        AppTest.signUpPaid()
        val pack = openPack(openPacks(), R.id.rvOtherExercises, 0)
        assertEquals("Ball mastery", text(pack, R.id.tvType))
        assertEquals(pack.getString(R.string.pd_pay_now), card(pack))
        AppTest.clickRow(pack.findViewById(R.id.rvVideos), 0)                    // not playable before paying
        // The locked row started nothing.
        assertNull(shadowOf(pack).nextStartedActivity)

        pack.findViewById<View>(R.id.cardStartWorkout).performClick()
        val pay = ShadowDialog.getLatestDialog()
        // The dialog names the pack and its price.
        assertEquals("Unlock \"Ball mastery\" for $4.99 in the shop.", pay.findViewById<TextView>(R.id.tvPayContent).text.toString())
        pay.findViewById<View>(R.id.cardOk).performClick()
        val shop = shadowOf(pack).nextStartedActivity
        // OK opens the shop page as a VIEW intent, and no second start follows it.
        assertEquals(Intent.ACTION_VIEW, shop.action)
        assertTrue(shop.dataString!!.endsWith("/pages/shop.html"))
        assertNull(shadowOf(pack).nextStartedActivity)
    }

    @Test
    fun packsOpenWithoutAProfile() {
        AppTest.signUpPaid()
        // The screen is launched with no intent from the profile, and the packs still load.
        val packs = AppTest.launch(ExtraExecercisesActivity::class.java)
        AppTest.idleUntil("the packs") { packs.findViewById<RecyclerView>(R.id.rvOtherExercises).adapter != null }
    }

    @Test
    fun leavingThePacksBeforeTheyLoad() {
        AppTest.signUpPaid()
        val profile = AppTest.launch(MyProfileActivity::class.java)
        AppTest.clickRow(profile.findViewById(R.id.rcvForProfile), 8)
        // The screen is built by hand from the profile's queued intent, so its lifecycle can be
        // run to destroy before the answer is idled in.
        val packs = Robolectric.buildActivity(ExtraExecercisesActivity::class.java, shadowOf(profile).nextStartedActivity).create().start().resume()
        packs.pause().stop().destroy()
        AppTest.idleAWhile()   // the answer arrives
        // After destroy the late answer must not fill the list.
        assertNull(packs.get().findViewById<RecyclerView>(R.id.rvOtherExercises).adapter)
    }
}
