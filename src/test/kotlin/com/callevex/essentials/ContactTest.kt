/*
 * Fills the contact form and taps submit, then checks either the thank-you toast and the message
 * BackendStub stored, or, for an incomplete entry, the toast for the field at fault and that
 * nothing was stored.
 */
package com.callevex.essentials

import android.view.View
import android.widget.EditText
import com.callevex.essentials.activity.ContactActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactTest {

    /**
     * Every call overwrites all four fields before tapping, so one form can be reused for several
     * entries.
     */
    private fun fill(form: ContactActivity, name: String, email: String, number: String, message: String) {
        form.findViewById<EditText>(R.id.etName).setText(name)
        form.findViewById<EditText>(R.id.etEmail).setText(email)
        form.findViewById<EditText>(R.id.etContactNumber).setText(number)
        form.findViewById<EditText>(R.id.etMessage).setText(message)
        form.findViewById<View>(R.id.cardSubmit).performClick()
    }

    @Test
    fun messageFromTheMenuIsSentAndAnswered() {
        val form = AppTest.menu(AppTest.startApp(), R.string.menu_contact_us) as ContactActivity
        // The name is padded with spaces here and expected trimmed in the stored message below.
        fill(form, " Sam Player ", "sam@example.test", "0123456789", "When does the summer camp start?")
        AppTest.idleUntil("the stand-in's answer") { form.isFinishing }
        assertEquals("Thank you, your message has been sent. We will get back to you soon.", AppTest.lastToast())
        val sent = AppTest.backend.contactMessages().last()
        assertEquals(listOf("Sam Player", "sam@example.test", "0123456789", "When does the summer camp start?"),
            listOf(sent.name, sent.email, sent.mobile, sent.message))
    }

    @Test
    fun formChecksStopAtTheFirstGap() {
        val form = AppTest.launch(ContactActivity::class.java)
        val stored = AppTest.backend.contactMessages().size
        // Each entry spoils one field and keeps those before it valid, in the order name, empty
        // e-mail, malformed e-mail, number, message; "01234" passes as a number in every entry but
        // the fourth.
        for ((entry, toast) in listOf(
            listOf(" ", "sam@example.test", "01234", "Hi") to R.string.valid_name,
            listOf("Sam", "", "01234", "Hi") to R.string.login_empty_email,
            listOf("Sam", "sam@example", "01234", "Hi") to R.string.login_valid_email,
            listOf("Sam", "sam@example.test", "", "Hi") to R.string.valid_contact_number,
            listOf("Sam", "sam@example.test", "01234", " ") to R.string.valid_message,
        )) {
            fill(form, entry[0], entry[1], entry[2], entry[3])
            // The main looper runs so the toast is shown before it is read.
            AppTest.idleFor(100)
            assertEquals(form.getString(toast), AppTest.lastToast())
        }
        assertFalse(form.isFinishing)
        assertEquals(stored, AppTest.backend.contactMessages().size)
    }
}
