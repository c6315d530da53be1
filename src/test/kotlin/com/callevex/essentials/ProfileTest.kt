/*
 * Tests the profile screens. The side of my profile covers the user's details and the screen each
 * category opens. The update side changes fields, birth date and photo, and the password side
 * changes the password and logs in with the new one. Photo tests first fake a device: one external
 * storage directory, storage and camera permissions, and an app for the pick and capture intents.
 * They then feed the chooser's answer back with receiveResult and run the uCrop screen to obtain
 * its result. Each save clears old toasts, waits for the success toast, then compares the backend
 * user.
 */
package com.callevex.essentials

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callevex.essentials.activity.ChangePasswordActivity
import com.callevex.essentials.activity.LoginActivity
import com.callevex.essentials.activity.MyProfileActivity
import com.callevex.essentials.activity.UpdateProfileActivity
import com.callevex.essentials.global.CommonUtils
import com.callevex.essentials.global.Constant
import com.callevex.essentials.model.ProfileCategory
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private companion object {
        /**
         * The directory is lazy in the companion, so it is made once and shared by every test in
         * the run; device() empties its DCIM folder instead of making a new one.
         */
        val storage: Path by lazy { Files.createTempDirectory("essentials-storage") }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The device: pictures in its external storage (one place for the whole run, as the file
     * provider keeps the first it sees; emptied here), storage and camera allowed, a gallery and a camera app.
     */
    private fun device() {
        // Pictures from an earlier test are deleted so the camera path below starts empty.
        File(storage.toFile(), "DCIM").deleteRecursively()
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Each intent gets a ResolveInfo so the chooser finds an app for it; the index makes the
        // two package names differ.
        listOf(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Intent(MediaStore.ACTION_IMAGE_CAPTURE))
            .forEachIndexed { i, intent ->
                shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
                    activityInfo = ActivityInfo().apply { packageName = "com.example.app$i"; name = "Main" }
                })
            }
    }

    /**
     * A blank 400x400 PNG is written, and use closes the stream even if compress fails.
     */
    private fun photo(to: java.io.OutputStream) = to.use { Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

    /** Taps the photo card and answers the chooser the screen opened. */
    private fun chooser(update: UpdateProfileActivity): Intent {
        update.findViewById<View>(R.id.cvSelectProfileImg).performClick()
        // The chooser Intent returned is the key receiveResult needs to deliver a result to the
        // request that started it.
        return shadowOf(update).nextStartedActivityForResult.intent
    }

    /** Runs the crop screen the profile screen started and hands its result back. */
    private fun crop(update: UpdateProfileActivity) {
        val started = shadowOf(update).nextStartedActivityForResult
        // The crop screen is built from the exact intent the profile screen started. Its result
        // code and data after setup are passed back as if it had finished.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, started.intent).setup().get()
        shadowOf(update).receiveResult(started.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    private fun save(update: UpdateProfileActivity) {
        ShadowToast.reset()                                       // the toast of an earlier save
        update.findViewById<View>(R.id.cvUpdate).performClick()
        // Resetting the toasts first means only this save's toast can satisfy the wait.
        AppTest.idleUntil("the update") { AppTest.lastToast() == "Your profile has been updated." }
    }

    @Test
    fun myProfileShowsTheUserAndOpensEachCategory() {
        // logIn with no arguments is expected to land on MyProfileActivity, which the cast checks.
        val profile = AppTest.logIn() as MyProfileActivity
        assertEquals(listOf("Alex Rowan", "Standard (lapsed)", "Striker", "Riverside FC U16", "168", "61"),
            listOf(R.id.tvName, R.id.tvSubscription, R.id.tvPosition, R.id.tvTeam, R.id.tvHeight, R.id.tvWeight).map { text(profile, it) })
        val list = profile.findViewById<RecyclerView>(R.id.rcvForProfile)
        // Each entry is a short class name plus the optional "type" extra; the three
        // ProgramActivity rows differ only by that extra.
        val opens = listOf("TestingActivity", "FitnessActivity", "ProgramActivity rehab", "ProgramActivity body-weight",
            "ProgramActivity gym", "MindsetActivity", "RecoveryActivity", "NutritionActivity", "ExtraExecercisesActivity")
        assertEquals(opens.size, list.adapter!!.itemCount)
        // Each row is clicked in turn, and the intent it started is collected, keeping row order.
        val started = opens.indices.map { AppTest.clickRow(list, it); shadowOf(profile).nextStartedActivity }
        // trim drops the trailing space when there is no type: "TestingActivity " becomes
        // "TestingActivity".
        assertEquals(opens, started.map { (it.component!!.shortClassName.substringAfterLast('.') + " " + (it.getStringExtra("type") ?: "")).trim() })
        // The last category also carries a ProfileCategory parcelable, whose slug is checked.
        assertEquals("extra-exercises", started.last().getParcelableExtra<ProfileCategory>(Constant.EXTREA_EXERCISES)!!.slug)
    }

    @Test
    fun updateProfileWithGalleryPhotoAndBirthDate() {
        val email = AppTest.signUpPaid()
        // The controller is kept so the profile screen can be paused while updating and resumed
        // afterwards.
        val profile = Robolectric.buildActivity(MyProfileActivity::class.java).setup()
        profile.get().findViewById<View>(R.id.cvEditProfile).performClick()
        profile.pause()
        val update = AppTest.next(profile.get()) as UpdateProfileActivity
        assertEquals("Sam Player", text(update, R.id.etName))
        update.findViewById<EditText>(R.id.etName).setText("Sam J. Player")
        update.findViewById<EditText>(R.id.etGoalWeight).setText("66")
        update.findViewById<View>(R.id.cvDOB).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2008, 3, 13) }
            .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        AppTest.idleFor(0)
        assertEquals("13-04-2008", text(update, R.id.tvDOB))

        device()
        // The picked image lives in the cache dir and is returned as a file Uri, as a gallery
        // answer would.
        val picked = File(update.cacheDir, "picked.png").also { photo(it.outputStream()) }
        shadowOf(update).receiveResult(chooser(update), Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        crop(update)
        save(update)

        val user = AppTest.backend.user(email)!!
        assertEquals(listOf("Sam J. Player", "66", "2008-04-13"), listOf(user.name, user.goalWeight, user.birthDate))
        // The stored profile path must point into the uploads folder after the photo is sent.
        assertTrue(user.profile.contains("/uploads/profile-"))
        // The locally stored user details must match the backend's profile path too.
        assertEquals(user.profile, CommonUtils.getUserDetails(update).profile)
        profile.resume()                                          // back on the profile
        assertEquals("Sam J. Player", text(profile.get(), R.id.tvName))
    }

    @Test
    fun updateProfileKeepsItsDateWithoutAPhotoThenTakesOneByCamera() {
        val email = AppTest.signUpPaid()
        val update = AppTest.launch(UpdateProfileActivity::class.java)
        val before = AppTest.backend.user(email)!!
        device()
        // A cancelled chooser leaves no photo, so the next save sends none.
        shadowOf(update).receiveResult(chooser(update), Activity.RESULT_CANCELED, null)
        update.findViewById<EditText>(R.id.etTeam).setText("Harbour City")
        save(update)                                              // no photo, the date untouched
        val user = AppTest.backend.user(email)!!
        // Only the team changes; the birth date and profile stay as they were before the save.
        assertEquals(listOf("Harbour City", before.birthDate, before.profile), listOf(user.team, user.birthDate, user.profile))

        val chooser = chooser(update)                              // the camera app writes to the provider's file
        // The chooser wraps the camera intent under EXTRA_INTENT; its EXTRA_OUTPUT Uri points at
        // the file the screen expects, and its last segment names that file.
        val shot = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writing the photo under DCIM/PlayCamImg in the shared storage plays the camera app
        // saving its shot to that file.
        photo(File(storage.toFile(), "DCIM/PlayCamImg/" + shot.lastPathSegment).outputStream())
        // The camera answer carries no data, because the picture is already in the output file.
        shadowOf(update).receiveResult(chooser, Activity.RESULT_OK, Intent())
        crop(update)
        save(update)
        assertNotEquals(before.profile, AppTest.backend.user(email)!!.profile)
    }

    @Test
    fun changePasswordChecksTheCurrentOneAndTheNewOneLogsIn() {
        val email = AppTest.signUpPaid("Secret#1")
        val change = AppTest.launch(ChangePasswordActivity::class.java)
        // The helper fills all three fields, taps update and returns the latest toast. The first
        // four checks are answered at once, before any request.
        fun update(old: String, new: String, confirm: String): String? {
            mapOf(R.id.edtOldPassword to old, R.id.edtNewPassword to new, R.id.edtConfirmPassword to confirm)
                .forEach { (id, value) -> change.findViewById<EditText>(id).setText(value) }
            change.findViewById<View>(R.id.cardUpdate).performClick()
            return AppTest.lastToast()
        }
        assertEquals("Please enter your current password.", update("", "", ""))
        assertEquals("Please enter a new password.", update("Secret#1", "", ""))
        assertEquals("Please confirm the new password.", update("Secret#1", "Secret#2", ""))
        assertEquals("The new passwords do not match.", update("Secret#1", "Secret#2", "Secret#3"))
        // A wrong current password passes the local checks, and the refusal arrives later from the
        // backend.
        update("Wrong#1", "Secret#2", "Secret#2")
        AppTest.idleUntil("the refusal") { AppTest.lastToast() == "Your current password is incorrect." }
        // A refused change leaves the screen open.
        assertFalse(change.isFinishing)
        update("Secret#1", "Secret#2", "Secret#2")
        AppTest.idleUntil("the change") { change.isFinishing }

        val login = AppTest.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.etUsername).setText(email)
        // After the change the old password is refused at login.
        login.findViewById<EditText>(R.id.etPassword).setText("Secret#1")
        login.findViewById<View>(R.id.llLogin).performClick()
        AppTest.idleUntil("the refusal") { AppTest.lastToast() == "The e-mail or password is incorrect." }
        login.findViewById<EditText>(R.id.etPassword).setText("Secret#2")
        login.findViewById<View>(R.id.llLogin).performClick()
        AppTest.idleUntil("login") { shadowOf(login).peekNextStartedActivity() != null }
    }
}
