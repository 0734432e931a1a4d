/*
 * Checks the generic AEPS screen: after screen fills in the Aadhaar number and mobile and picks
 * the second bank from the bottom sheet, the radio buttons and amount decide what goes to
 * MantraDeviceActivity. One test follows a valid choice to the intent, one the refusals for a
 * missing type or a bad amount, and one the bank field offline.
 */
package com.obrirel.tiktik.activities_aeps

import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_aeps.aepsfinger.MantraDeviceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The generic AEPS screen: the type chosen with its radio buttons goes to the fingerprint screen. */
@RunWith(RobolectricTestRunner::class)
class AepsTransactionTest {

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(ApplicationProvider.getApplicationContext(), "9876500001", "ravi@123")
    }

    private fun screen(): AepsTransactionActivity {
        val activity = Robolectric.buildActivity(AepsTransactionActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etAepsAadharNo).setText("234567890123")
        activity.findViewById<EditText>(R.id.etAepsMobileNumber).setText("9123400001")
        // The bank list loads into a bottom sheet, so the wait comes before layout and the tap.
        activity.findViewById<TextView>(R.id.tvSelectBank).performClick()
        Stand.await { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvBankList)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Position 1 is the second bank, whose name and IIN the first test expects in the intent.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        return activity
    }

    @Test
    fun theChosenTypeAndAmountGoToTheFingerprintScreen() {
        val activity = screen()
        activity.findViewById<RadioButton>(R.id.rbBalanceCheck).performClick()
        // Choosing Aadhaar payment after balance check must uncheck balance check, so only one
        // type is chosen.
        activity.findViewById<RadioButton>(R.id.rbAadharPayment).performClick()
        assertEquals(false, activity.findViewById<RadioButton>(R.id.rbBalanceCheck).isChecked)
        activity.findViewById<EditText>(R.id.etAepsAmount).setText("250")
        // Setting the text alone fills tvNTW with the amount in words, before any submit.
        assertEquals("Two Hundred Fifty", activity.findViewById<TextView>(R.id.tvNTW).text.toString())
        activity.findViewById<Button>(R.id.btnSubmit).performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(MantraDeviceActivity::class.java.name, sent.component!!.className)
        // The type travels as aadharpay and the amount as the typed text in sendAmount.
        assertEquals("aadharpay", sent.getStringExtra("transactionType"))
        assertEquals("250", sent.getStringExtra("sendAmount"))
        assertEquals("607027", sent.getStringExtra("nationalBankIdenticationNumber"))
        assertEquals("Punjab National Bank", sent.getStringExtra("bankName"))
    }

    @Test
    fun aTypeAndAnAmountAreNeeded() {
        val activity = screen()
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        // With no type chosen the submit stops at a toast, before the amount is checked.
        assertEquals("Please Select Transaction Type", ShadowToast.getTextOfLatestToast())
        activity.findViewById<RadioButton>(R.id.rbCashWithdrawal).performClick()
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Invalid Amount", activity.findViewById<EditText>(R.id.etAepsAmount).error.toString())
        // The error is cleared so the next Invalid Amount can only come from the new submit.
        activity.findViewById<EditText>(R.id.etAepsAmount).error = null
        // An eleven-digit amount gets no words in tvNTW and is refused as well.
        activity.findViewById<EditText>(R.id.etAepsAmount).setText("99999999999")
        assertEquals("", activity.findViewById<TextView>(R.id.tvNTW).text.toString())
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Invalid Amount", activity.findViewById<EditText>(R.id.etAepsAmount).error.toString())
        // Neither refusal may start the fingerprint screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun offlineTheBankFieldLeavesNoSpinner() {
        val activity = Robolectric.buildActivity(AepsTransactionActivity::class.java).setup().get()
        // The network is cut after setup, so only the tap on the bank field runs offline; its
        // progress bar must end INVISIBLE.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<TextView>(R.id.tvSelectBank).performClick()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
    }
}
