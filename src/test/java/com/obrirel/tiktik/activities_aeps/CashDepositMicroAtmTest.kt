/*
 * Drives two AEPS screens through Robolectric against the Stand backend, which each test resets
 * and then logs the retailer into. The cash deposit tests fill CashDepositOtpActivity, read the
 * OTP from the last SMS the backend holds for the customer's mobile, and type it into the OTP
 * dialog. They then check the toast and the stored balances. The micro ATM tests catch the intent
 * MicroAtmActivity starts for a result and let a MicroAtmDevice holding a card balance answer it.
 * That answer goes back as the activity result, and the tests read the AlertDialog and the stored
 * transaction.
 */
package com.obrirel.tiktik.activities_aeps

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.microatm.MicroAtmActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.MicroAtmDevice
import java.math.BigDecimal

/** Cash deposit with the account holder's OTP, and the micro ATM through its device. */
@RunWith(RobolectricTestRunner::class)
class CashDepositMicroAtmTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() {
        // Reset comes before the login, so the login acts on the fresh backend data that every
        // test starts from.
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
    }

    /**
     * The first entry of the backend's aeps_accounts array; the deposit test reads its balance
     * after the money has moved.
     */
    private fun account() = Stand.backend.data.getJSONArray("aeps_accounts").getJSONObject(0)

    /**
     * Builds a fresh CashDepositOtpActivity, fills mobile, account and amount, and submits. It
     * returns right after the click, so each caller waits for the dialog or toast it expects.
     */
    private fun deposit(mobile: String, accountNo: String, amount: String): CashDepositOtpActivity {
        val activity = Robolectric.buildActivity(CashDepositOtpActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etCdMobile).setText(mobile)
        activity.findViewById<EditText>(R.id.etCdAccount).setText(accountNo)
        activity.findViewById<EditText>(R.id.etCdAmount).setText(amount)
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        return activity
    }

    @Test
    fun cashDepositWithTheCustomersOtp() {
        val activity = deposit("9123400001", "30012345678", "1200")
        // Waits until the OTP dialog is showing before reading the SMS and typing the code into
        // that dialog.
        Stand.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Takes the six digits at the start of the latest SMS to this mobile. Either !! fails the
        // test if no SMS was sent or the SMS does not begin with six digits.
        val otp = Regex("^\\d{6}").find(Stand.backend.lastSms("9123400001")!!)!!.value
        dialog.findViewById<EditText>(R.id.etOtp).setText(otp)
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        // A successful deposit finishes the activity, and the assertions below run only after
        // that.
        Stand.await { activity.isFinishing }
        assertEquals("Cash deposit of \u20B9 1200.00 successful", ShadowToast.getTextOfLatestToast())
        // Worked numbers: the retailer's AEPS balance falls by 1200 from 2000.00, the value the
        // refusal test sees untouched, to 800.00. The account's balance ends at 16200.00 after the
        // same 1200 deposit.
        assertEquals("800.00", Stand.user("1001").getString("aeps_balance"))
        assertEquals("16200.00", account().getString("balance"))
    }

    @Test
    fun cashDepositRefusals() {
        val activity = deposit("512340000", "30012345678", "1200")
        // Nine digits are refused as an error on the mobile field itself.
        assertEquals("Invalid Mobile", activity.findViewById<EditText>(R.id.etCdMobile).error.toString())
        deposit("9123400002", "30012345678", "1200")
        // Waiting for any toast works here because the field error above raised none. The later
        // waits name their text, since an older toast stays the latest until a new one replaces
        // it.
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Mobile number is not linked to this account", ShadowToast.getTextOfLatestToast())
        deposit("9123400001", "30012345678", "2500")
        // 2500 is more than the 2000.00 AEPS balance, and the deposit is refused with this toast.
        Stand.await { ShadowToast.getTextOfLatestToast() == "Insufficient balance" }
        val pending = deposit("9123400001", "30012345678", "500")
        Stand.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val otp = Regex("^\\d{6}").find(Stand.backend.lastSms("9123400001")!!)!!.value
        // Picks a code that is sure to differ from the one sent: 111111 if the real OTP is 000000,
        // otherwise 000000.
        dialog.findViewById<EditText>(R.id.etOtp).setText(if (otp == "000000") "111111" else "000000")
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        // A wrong OTP leaves the deposit screen open, and the AEPS balance stays at 2000.00.
        assertTrue(!pending.isFinishing)
        assertEquals("2000.00", Stand.user("1001").getString("aeps_balance"))
    }

    /**
     * Builds MicroAtmActivity from an intent carrying the customer id, the merchant login id
     * (RAVI1001 unless given) and the PIN as extras.
     */
    private fun microAtm(loginId: String = "RAVI1001"): MicroAtmActivity {
        val extras = Bundle().apply { putString("cus_id", "1001"); putString("aeps_merchantLoginId", loginId); putString("aeps_merchantLoginPin", "7391") }
        return Robolectric.buildActivity(MicroAtmActivity::class.java, Intent(context, MicroAtmActivity::class.java).putExtras(extras)).setup().get()
    }

    @Test
    fun microAtmWithdrawalIsSubmittedAndCredited() {
        // The device's card holds 3000.00, and the test withdraws 1000 from it.
        val card = MicroAtmDevice(BigDecimal("3000.00"))
        val activity = microAtm()
        activity.findViewById<EditText>(R.id.etMicroAmount).setText("1000")
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        // The submit starts an activity for a result. Its intent must carry
        // MicroAtmActivity.ACTION and the merchant login id taken from the extras.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MicroAtmActivity.ACTION, request.intent.action)
        assertEquals("RAVI1001", request.intent.getStringExtra("merchantLoginId"))
        // Delivers MicroAtmDevice's answer to that very intent back to the activity as a RESULT_OK
        // result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, card.answer(request.intent))
        Stand.await { ShadowDialog.getLatestDialog() is AlertDialog }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The card's 3000.00 less the 1000 withdrawn leaves the 2000.00 shown in the dialog.
        assertEquals("Transaction successful\nAccount balance: \u20B9 2000.00", message)
        // The retailer's AEPS balance goes from 2000.00 up by the 1000 withdrawn plus a further
        // 5.00, ending at 3005.00.
        assertEquals("3005.00", Stand.user("1001").getString("aeps_balance"))
        assertEquals("microatm", Stand.backend.data.getJSONArray("aeps_txns").getJSONObject(0).getString("service"))
    }

    @Test
    fun microAtmCancelledOrRefused() {
        val activity = microAtm()
        // An empty amount fails on the field and starts no device intent, since the next request
        // taken below is the balance enquiry.
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Invalid Amount", activity.findViewById<EditText>(R.id.etMicroAmount).error.toString())
        // A balance enquiry goes through with the same empty amount field.
        activity.findViewById<RadioButton>(R.id.rbMicroBalance).performClick()
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        var request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("balanceenquiry", request.intent.getStringExtra("transactionType"))
        // A cancelled result carries no data and ends in this toast.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Transaction cancelled", ShadowToast.getTextOfLatestToast())

        activity.findViewById<RadioButton>(R.id.rbMicroWithdrawal).performClick()
        activity.findViewById<EditText>(R.id.etMicroAmount).setText("5000")
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        request = shadowOf(activity).nextStartedActivityForResult
        // 5000 is more than the card's 3000.00, and the device's answer is a refusal.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, MicroAtmDevice(BigDecimal("3000.00")).answer(request.intent))
        Stand.await { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Insufficient funds", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // A refused withdrawal credits nothing, but the first aeps_txns entry is stored with
        // status failed.
        assertEquals("2000.00", Stand.user("1001").getString("aeps_balance"))
        assertEquals("failed", Stand.backend.data.getJSONArray("aeps_txns").getJSONObject(0).getString("status"))
    }
}
