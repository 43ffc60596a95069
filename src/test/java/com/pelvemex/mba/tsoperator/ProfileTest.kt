/*
 * Tests the profile screens of a signed-in customer. EditPersonalDetails shows and saves name,
 * address, state and city, changes the phone number through an OTP dialog and uploads a picked
 * picture, while PersonalDetails only shows the profile and opens editing. Each test first signs
 * in and supplies two nationalities to `AppData`. Results are read back from the backend customer
 * found by session token and, where the app stores it, from the saved login response.
 * GalleryStandIn plays the picture gallery so the picture test can return a real content URI.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.widget.Spinner
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.EditPersonalDetails
import com.pelvemex.mba.tsoperator.activity.PersonalDetails
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.URL

/** The phone's picture gallery: serves the files of the app's cache folder by name. */
class GalleryStandIn : ContentProvider() {
    /**
     * Returning true marks the provider as ready once it is set up.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * Opens the file named by the URI's last segment from the app's files folder, read-only, so
     * the picked picture is the file the test wrote there.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/png"
    /**
     * Inserts nothing, and delete and update report zero rows, since the gallery is only read.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

class ProfileTest : AccountCase() {

    @Before
    fun signedInWithMeta() {
        signIn()
        AppData.nationalityList = listOf(Nationality().apply { code = "IN"; country = "India" },
            Nationality().apply { code = "NP"; country = "Nepal" })
    }

    private fun asha() = backend.customerByToken("tok-asha-1")!!

    private fun Activity.spinner(id: Int) = findViewById<Spinner>(id)

    private fun openProfile(): EditPersonalDetails {
        val edit = launch<EditPersonalDetails>()
        // The city spinner fills after the profile loads, so showing Mysuru, the stored city, is
        // taken as the sign that the profile is in the form.
        idleUntil { edit.spinner(R.id.spinnerCity).selectedItem?.toString() == "Mysuru" }
        return edit
    }

    @Test
    fun profileShowsAndUpdatesTheDetails() {
        val edit = openProfile()
        assertEquals("Asha", edit.findViewById<TextView>(R.id.etName).text.toString())
        assertEquals("asha@example.com", edit.findViewById<TextView>(R.id.etEmail).text.toString())
        // A real email is fixed in place, while the placeholder test below expects the field to be
        // editable.
        assertFalse(edit.findViewById<TextView>(R.id.etEmail).isFocusable)
        assertTrue(edit.findViewById<android.widget.RadioButton>(R.id.rb_female).isChecked)
        assertEquals("Karnataka", edit.spinner(R.id.spinnerState).selectedItem.toString())
        edit.type(R.id.etLastName, "Rao-Hegde")
        edit.type(R.id.etAddress, "7, Temple Road")
        assertEquals("Profile updated successfully", toastAfter { edit.tap(R.id.btnUpdate) })
        assertTrue(edit.isFinishing)
        assertEquals("Rao-Hegde", asha()["lastName"].asString)
        assertEquals("7, Temple Road", asha()["address"].asString)
        // The city is saved by its id as well as by its name.
        assertEquals("2", asha()["cityId"].asString)
        // The saved login response is updated too, so screens that read it see the new last name.
        assertEquals("Rao-Hegde", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.lastName)
    }

    @Test
    fun anotherStateReloadsItsCities() {
        // A pick from the drop-down as on a device (Robolectric's own would report no item view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val edit = openProfile()
        // Position 0 is another state, whose cities load with Panaji first.
        edit.spinner(R.id.spinnerState).setSelection(0)
        idleUntil { edit.spinner(R.id.spinnerCity).selectedItem?.toString() == "Panaji" }
        // Position 1 in Goa's list is Margao. The wait checks the drawn item view rather than
        // selectedItem.
        edit.spinner(R.id.spinnerCity).setSelection(1)
        idleUntil { (edit.spinner(R.id.spinnerCity).selectedView as? TextView)?.text == "Margao" }
        toastAfter { edit.tap(R.id.btnUpdate) }
        assertEquals("Goa", asha()["state"].asString)
        assertEquals("Margao", asha()["city"].asString)
    }

    @Test
    fun phoneNumberChangesOnlyWithTheRightOtp() {
        val edit = openProfile()
        edit.tap(R.id.btnEditPhoneNumber)
        val send = ShadowAlertDialog.getLatestAlertDialog()
        send.findViewById<TextView>(R.id.etMobileNumber).text = "9123456780"
        // 9123456780 belongs to another registered customer, so no OTP is sent.
        assertEquals("This mobile number is already registered", toastAfter { send.findViewById<TextView>(R.id.btnSendOtp).performClick() })
        send.findViewById<TextView>(R.id.etMobileNumber).text = "9000000004"
        // The toast is only drained here; a free number opens the verify dialog that is read next.
        toastAfter { send.findViewById<TextView>(R.id.btnSendOtp).performClick() }
        val verify = ShadowAlertDialog.getLatestAlertDialog()
        verify.findViewById<TextView>(R.id.etOtp).text = wrongOtp("9000000004")
        // otpFor and wrongOtp give the right code and a wrong code for the number, so the number
        // changes only on the second try.
        assertEquals("Invalid OTP", toastAfter { verify.findViewById<TextView>(R.id.btnVerifyOtp).performClick() })
        verify.findViewById<TextView>(R.id.etOtp).text = otpFor("9000000004")
        assertEquals("Mobile number updated successfully", toastAfter { verify.findViewById<TextView>(R.id.btnVerifyOtp).performClick() })
        // The new number appears in the form, on the backend and in the saved login response.
        assertEquals("9000000004", edit.findViewById<TextView>(R.id.etPhoneNumber).text.toString())
        assertEquals("9000000004", asha()["mobileNumber"].asString)
        assertEquals("9000000004", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.mobileNumber)
    }

    /**
     * Native graphics let Bitmap.compress write real PNG bytes, which the byte comparison at the
     * end needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedPictureIsUploadedAndServed() {
        // Registers GalleryStandIn under the authority that the picked URI uses.
        Robolectric.setupContentProvider(GalleryStandIn::class.java, "gallery.standin")
        val png = File(app.filesDir, "me.png")
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val edit = openProfile()
        edit.tap(R.id.layoutProfilePic)
        // Tapping the picture must start a pick activity for a result; its request intent is then
        // answered directly.
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("Profile picture updated", toastAfter {
            shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery.standin/me.png")))
        })
        val url = asha()["profilePic"].asString
        assertTrue(url.startsWith(backend.url))
        // Downloading the stored URL returns exactly the bytes of the picked 8 by 8 image, so it
        // was uploaded unchanged.
        assertArrayEquals(png.readBytes(), URL(url).readBytes())
    }

    @Test
    fun personalDetailsShowsTheProfileAndOpensEditing() {
        val details = launch<PersonalDetails>()
        idleUntil { details.findViewById<TextView>(R.id.etName).text.toString() == "Asha" }
        assertEquals("9876543210", details.findViewById<TextView>(R.id.etPhoneNumber).text.toString())
        // The view screen shows the same stored city as the edit screen.
        assertEquals("Mysuru", details.spinner(R.id.spinnerCity).selectedItem.toString())
        details.tap(R.id.btnEdit)
        assertEquals(EditPersonalDetails::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }

    @Test
    fun placeholderEmailOfASkippedSignupCanBeReplaced() {
        asha().addProperty("email", "testk3j9x2pq@autouser.example")
        val edit = openProfile()
        val email = edit.findViewById<TextView>(R.id.etEmail)
        // The placeholder is shown as an empty field and the field becomes editable, so the
        // customer can enter a real address.
        assertEquals("", email.text.toString())
        assertTrue(email.isFocusable)
        email.text = "asha.rao@example.com"
        toastAfter { edit.tap(R.id.btnUpdate) }
        assertEquals("asha.rao@example.com", asha()["email"].asString)
    }
}
