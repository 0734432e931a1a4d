/*
 * Drives the AEPS onboarding and e-KYC screens under Robolectric and checks what they show and
 * what they write to the record that Stand.user("1001") returns. Each test starts from setUp's
 * reset and login. A test then either walks the screens in order, handing each started intent to
 * the next screen through next, or starts one screen directly with extras set by hand. Helpers
 * type into fields, open the OTP dialog and read the last OTP texted to the logged-in mobile, so
 * the dialog can be answered with the code actually sent. Results that arrive later are waited for
 * with Stand.await before anything is asserted.
 */
package com.obrirel.tiktik.activities_aeps

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_aeps.cashwithdraw.CashWithdrawalAcitvity
import com.obrirel.tiktik.user_profile.KycVerificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** AEPS onboarding (merchant, address, bank) and the e-KYC that follows it. */
@RunWith(RobolectricTestRunner::class)
class AepsOnboardTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before
    fun setUp() {
        // Reset comes before login so the login is made against the fresh state; lastOtp later
        // reads SMS for this same mobile.
        Stand.reset()
        Stand.login(context, "9876500001", "ravi@123")
    }

    /**
     * setup() takes the activity through create, start and resume so its views exist; by default
     * the intent carries no extras.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(context, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Starts the screen that the activity started, with the intent it sent. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity takes the intent off the shadow's queue, so each call sees the next
        // start; the class check makes a wrong destination fail here, not in a later step.
        val sent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, sent.component!!.className)
        return start(type, sent)
    }

    /**
     * Each pair is a view id and the text set into that EditText; an id not in the layout gives
     * null and the call throws.
     */
    private fun type(activity: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { activity.findViewById<EditText>(it.first).setText(it.second) }

    /**
     * Clears aeps_kyc_status and sets newaepskyc_status to not-done, so the onboarding screens
     * meet a user not yet onboarded; JSONObject.put returns the object, which lets the two calls
     * chain.
     */
    private fun notOnboarded() = Stand.user("1001").put("aeps_kyc_status", "").put("newaepskyc_status", "not-done")

    private fun otpDialog(activity: Activity, aadhar: String): Dialog {
        // Submitting the Aadhaar number is what opens the OTP dialog; the wait holds until the
        // latest dialog has an etOtp field, so some other dialog shown first is not returned.
        activity.findViewById<EditText>(R.id.etKycAadhar).setText(aadhar)
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        Stand.await { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etOtp) != null }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Takes the first run of six digits in the last SMS to the logged-in mobile; either !! fails
     * the test if no SMS came or it holds no such code.
     */
    private fun lastOtp() = Regex("\\d{6}").find(Stand.backend.lastSms("9876500001")!!)!!.value

    @Test
    fun onboardingGoesThroughAddressAndBankDetails() {
        notOnboarded()
        val onboard = start(AepsOnboardActivity::class.java)
        type(onboard, R.id.etMerchantName to "Ravi Kumar", R.id.etMerchantMobile to "9876500001",
            R.id.etMerchantEmail to "ravi@shop.example", R.id.etCompanyLegalName to "Ravi Mobile Point",
            R.id.etCompanyMarketingName to "Ravi Mobiles", R.id.etCompanyBranch to "Patna")
        onboard.findViewById<Button>(R.id.btnNext).performClick()

        // Each screen is started from the intent the one before it sent, so extras pass along as
        // they would on a device.
        val address = next(onboard, AepsAddressActivity::class.java)
        type(address, R.id.etMerchantAddress to "12 Station Road", R.id.etDistrict to "Patna", R.id.etCity to "Patna", R.id.etPinCode to "800001")
        address.findViewById<TextView>(R.id.tvSelectState).performClick()
        // The state list appears in a bottom sheet only after it loads, hence the wait before
        // reading it.
        Stand.await { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val sheet = ShadowDialog.getLatestDialog()
        // Typing mahar filters the list down to a single expected state.
        sheet.findViewById<EditText>(R.id.etSearchMobName).setText("mahar")
        val states = sheet.findViewById<RecyclerView>(R.id.rvStateList)
        // Without measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        states.measure(0, 0); states.layout(0, 0, 1000, 2000)
        assertEquals(1, states.adapter!!.itemCount)
        states.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Maharashtra", address.findViewById<TextView>(R.id.tvSelectState).text.toString())
        address.findViewById<Button>(R.id.btnAddAddress).performClick()

        val bank = next(address, AepsBankDetailsActivity::class.java)
        type(bank, R.id.etBankName to "State Bank of India", R.id.etAccountHolderName to "Ravi Kumar",
            R.id.etAccountNumber to "30098765432", R.id.etIfscCode to "sbin0001234")
        bank.findViewById<Button>(R.id.btnSubmit).performClick()
        // The bank screen finishes only once the answer is in, so the toast and the next start are
        // read after the wait.
        Stand.await { bank.isFinishing }
        assertEquals("Onboarding successful. Please complete your e-KYC", ShadowToast.getTextOfLatestToast())
        assertEquals(KycVerificationActivity::class.java.name, shadowOf(bank).nextStartedActivity.component!!.className)
        // The chosen state is stored as the code 21, not the name shown, and the IFSC typed as
        // sbin0001234 is stored upper-cased.
        val merchant = Stand.user("1001").getJSONObject("aeps_merchant")
        assertEquals("21", merchant.getString("state"))
        assertEquals("SBIN0001234", merchant.getString("ifsc_code"))
        assertEquals("KYC Completed", Stand.user("1001").getString("aeps_kyc_status"))
    }

    @Test
    fun offlineTheStateFieldLeavesNoSpinner() {
        val address = start(AepsAddressActivity::class.java)
        // The screen starts while online and the network is cut just before the tap, so only the
        // state field's offline path is tested; its progress bar must stay INVISIBLE.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        address.findViewById<TextView>(R.id.tvSelectState).performClick()
        assertEquals(View.INVISIBLE, address.findViewById<View>(R.id.progress_bar_state).visibility)
    }

    @Test
    fun eKycWithTheOtpMarksTheKycDoneAndGoesOnToTheStatement() {
        Stand.user("1001").put("newaepskyc_status", "not-done")
        // The extras name the transaction the KYC is for, and transactionType is checked again on
        // the intent that follows.
        val extras = Bundle().apply { putString("transactionType", "ministatement"); putString("transaction", "Mini Statement") }
        val kyc = start(KycVerificationActivity::class.java, Intent(context, KycVerificationActivity::class.java).putExtras(extras))
        val dialog = otpDialog(kyc, "234567890123")
        // Resending sends a new code, so lastOtp is read only after the resend toast, giving the
        // latest SMS.
        dialog.findViewById<TextView>(R.id.tvDialogResend).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() == "OTP resent to your registered mobile number" }
        dialog.findViewById<EditText>(R.id.etOtp).setText(lastOtp())
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()

        Stand.await { kyc.isFinishing }
        assertEquals("e-KYC completed successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("done", Stand.user("1001").getString("newaepskyc_status"))
        // After KYC the screen passes transactionType on unchanged to CashWithdrawalAcitvity.
        val sent = shadowOf(kyc).nextStartedActivity
        assertEquals(CashWithdrawalAcitvity::class.java.name, sent.component!!.className)
        assertEquals("ministatement", sent.getStringExtra("transactionType"))
    }

    @Test
    fun onboardingChecksItsFields() {
        notOnboarded()
        val onboard = start(AepsOnboardActivity::class.java)
        // 98765 has only five digits and is refused with Invalid Mobile.
        type(onboard, R.id.etMerchantName to "Ravi Kumar", R.id.etMerchantMobile to "98765")
        onboard.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals("Invalid Mobile", onboard.findViewById<EditText>(R.id.etMerchantMobile).error.toString())
        // ravi@ has nothing after the at sign and is refused; no screen may be started after
        // either refusal.
        type(onboard, R.id.etMerchantMobile to "9876500001", R.id.etMerchantEmail to "ravi@")
        onboard.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals("Invalid Email", onboard.findViewById<EditText>(R.id.etMerchantEmail).error.toString())
        assertNull(shadowOf(onboard).nextStartedActivity)

        // The bank screen is started directly, with merchant_mobile, state and pincode extras set
        // by hand, skipping the earlier screens.
        val extras = Bundle().apply { putString("merchant_mobile", "9876500001"); putString("state", "21"); putString("pincode", "800001") }
        val bank = start(AepsBankDetailsActivity::class.java, Intent(context, AepsBankDetailsActivity::class.java).putExtras(extras))
        // The account number is left empty, which must give Invalid Account Number.
        type(bank, R.id.etBankName to "SBI", R.id.etAccountHolderName to "Ravi")
        bank.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Invalid Account Number", bank.findViewById<EditText>(R.id.etAccountNumber).error.toString())
        // SBIN123 has seven characters; this refusal comes as a toast only after the wait, and
        // aeps_kyc_status stays empty since onboarding never completed.
        type(bank, R.id.etAccountNumber to "30098765432", R.id.etIfscCode to "SBIN123")
        bank.findViewById<Button>(R.id.btnSubmit).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid IFSC code", ShadowToast.getTextOfLatestToast())
        assertEquals("", Stand.user("1001").getString("aeps_kyc_status"))
    }

    @Test
    fun eKycRefusesABadAadhaarAndAWrongOtp() {
        Stand.user("1001").put("newaepskyc_status", "not-done")
        val kyc = start(KycVerificationActivity::class.java)
        // This number has eleven digits, one fewer than the twelve used for the valid case, and is
        // refused on the field.
        kyc.findViewById<EditText>(R.id.etKycAadhar).setText("23456789012")
        kyc.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Invalid Aadhar Number", kyc.findViewById<EditText>(R.id.etKycAadhar).error.toString())
        val dialog = otpDialog(kyc, "234567890123")
        // Picks a code sure to differ from the one sent: 000000, or 111111 when 000000 was the
        // real code.
        dialog.findViewById<EditText>(R.id.etOtp).setText(if (lastOtp() == "000000") "111111" else "000000")
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).performClick()
        Stand.await { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        // A wrong OTP keeps the dialog open for another try and leaves the status at not-done.
        assertTrue(dialog.isShowing)
        assertEquals("not-done", Stand.user("1001").getString("newaepskyc_status"))
    }
}
