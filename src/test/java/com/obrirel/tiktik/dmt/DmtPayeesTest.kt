/*
 * Tests listing, searching, adding, verifying and deleting DMT payees on both backends. ICICI
 * beneficiaries are stored in dmt_beneficiaries, and BILLAVENUE recipients in dmt_recipients.
 * AddBeneficiaryActivity serves both, and the tests fill a different set of field ids for each
 * api_name. Helpers open the add screen from the list's button, pick a bank from a sheet, type
 * into fields and accept the verification charge. Tests then check the name filled in by
 * verification, the wallet after the charge and the record the backend keeps.
 */
package com.obrirel.tiktik.dmt

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.dmt.Dmt.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.objects

@RunWith(RobolectricTestRunner::class)
class DmtPayeesTest {

    @Before
    fun setUp() {
        Stand.reset()
    }

    /**
     * Reads names from the rows currently bound, so after a search only the matching rows count.
     */
    private fun names(list: RecyclerView) = Dmt.rows(list).map { text(it, R.id.tvReciName) }

    /**
     * Reads the payees stored in the backend directly, by array key.
     */
    private fun payees(key: String) = Stand.backend.data.getJSONArray(key).objects()

    /** The add screen as the list's button opens it. */
    private fun addScreen(apiName: String, sender: String): AddBeneficiaryActivity {
        val list = Dmt.payees(apiName, sender)
        // The list must show the two seeded payees before its add button is pressed.
        Dmt.loaded(list.findViewById(R.id.rvRecipeintList), 2)
        list.findViewById<Button>(R.id.btnAddBenif).performClick()
        // The started intent carries the sender and api_name on to the add screen.
        return Dmt.start(AddBeneficiaryActivity::class.java, shadowOf(list).nextStartedActivity)
    }

    private fun pickBank(activity: AddBeneficiaryActivity, field: Int, bank: String) {
        activity.findViewById<TextView>(field).performClick()
        val sheet = Dmt.nextDialog(null)
        // A bank is chosen by its name in the sheet's list, and the chosen name must then appear
        // in the field.
        Dmt.rows(sheet.findViewById(R.id.rvBankList)).first { text(it, R.id.tvBankName) == bank }.performClick()
        assertEquals(bank, activity.findViewById<TextView>(field).text.toString())
    }

    private fun type(activity: AddBeneficiaryActivity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, value) -> activity.findViewById<EditText>(id).setText(value) }

    /** Verify, then accept the charge the dialog shows. */
    private fun verify(activity: AddBeneficiaryActivity, button: Int) {
        activity.findViewById<TextView>(button).performClick()
        val charge = Dmt.nextDialog() as AlertDialog
        // Verification first asks the user to confirm a ₹3.00 charge, and accepting it sends the
        // request.
        assertEquals("Account verification charge \u20b93.00", Dmt.message(charge))
        charge.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun payeesAreListedAndSearchedOnEitherBackend() {
        Dmt.login()
        for ((api, sender) in listOf("ICICI" to Dmt.ICICI_SENDER, "BILLAVENUE" to Dmt.AVENUE_SENDER)) {
            val activity = Dmt.payees(api, sender)
            val list = activity.findViewById<RecyclerView>(R.id.rvRecipeintList)
            Dmt.loaded(list, 2)
            assertEquals(setOf("Anil Verma", "Meena Joshi"), names(list).toSet())
            // 5010 occurs only in Meena Joshi's account number, 50100123456789, so the search
            // narrows the list to her.
            activity.findViewById<EditText>(R.id.etSearchAccNumber).setText("5010")
            assertEquals(listOf("Meena Joshi"), names(list))
        }
    }

    @Test
    fun beneficiaryIsAddedWithAVerifiedAccountOnIcici() {
        Dmt.login()
        val activity = addScreen("ICICI", Dmt.ICICI_SENDER)
        pickBank(activity, R.id.etBeneficiaryBank, "Punjab National Bank")
        type(activity, R.id.etBenifAccnNo to "0123104000056789", R.id.etConfirmAccount to "0123104000056789", R.id.etBenifIFSCNo to "PUNB0012300")
        verify(activity, R.id.btnVerifyPaytm)
        val name = activity.findViewById<EditText>(R.id.etBeneficiaryName)
        // Verification fills in the name from the reply and charges the wallet: 5000.00 − 3.00 =
        // 4997.00.
        Stand.await { name.text.toString() == "Rakesh Gupta" }
        assertEquals("4997.00", Dmt.wallet())

        activity.findViewById<Button>(R.id.btnAddBeneficiary).performClick()
        Stand.await { activity.isFinishing }
        assertEquals("Beneficiary Added Successfully", ShadowToast.getTextOfLatestToast())
        // The new beneficiary is the last stored entry, tied to the ICICI sender.
        val added = payees("dmt_beneficiaries").last()
        assertEquals(listOf(Dmt.ICICI_SENDER, "Rakesh Gupta", "Punjab National Bank", "0123104000056789"),
            listOf("sender", "account_name", "bank_name", "account_no").map { added.getString(it) })
    }

    @Test
    fun recipientIsAddedWithAVerifiedAccountOnBillAvenue() {
        Dmt.login("BILLAVENUE", Dmt.AVENUE_SENDER)
        val activity = addScreen("BILLAVENUE", Dmt.AVENUE_SENDER)
        // The BILLAVENUE form also asks for the recipient's own mobile.
        type(activity, R.id.etRecipientMobile to "9812366666")
        pickBank(activity, R.id.etRecipientBank, "Punjab National Bank")
        type(activity, R.id.etRecipientAccnNo to "0123104000056789", R.id.etRecipientConfirmAccount to "0123104000056789", R.id.etRecipientIFSCNo to "PUNB0012300")
        verify(activity, R.id.btnVerifyCharge)
        val name = activity.findViewById<EditText>(R.id.etRecipientName)
        Stand.await { name.text.toString() == "Rakesh Gupta" }
        // Unlike the ICICI path, this path also confirms the verification with a toast.
        assertEquals("Verified Successfully", ShadowToast.getTextOfLatestToast())

        activity.findViewById<Button>(R.id.btnAddRecipient).performClick()
        Stand.await { activity.isFinishing }
        assertEquals("Recipient Added Successfully", ShadowToast.getTextOfLatestToast())
        val added = payees("dmt_recipients").last()
        // The stored record keeps the bank code and bank name as well as the recipient's mobile.
        assertEquals(listOf(Dmt.AVENUE_SENDER, "Rakesh Gupta", "PUNB", "Punjab National Bank", "9812366666"),
            listOf("sender", "recipientName", "bankCode", "bankName", "mobileNumber").map { added.getString(it) })
    }

    @Test
    fun payeeIsDeletedOnEitherBackend() {
        Dmt.login()
        val icici = Dmt.payees("ICICI", Dmt.ICICI_SENDER)
        val iciciList = icici.findViewById<RecyclerView>(R.id.rvRecipeintList)
        // Deletes Anil Verma from the ICICI list.
        Dmt.loaded(iciciList, 2).first { text(it, R.id.tvReciName) == "Anil Verma" }.findViewById<Button>(R.id.btnDeleteRecipient).performClick()
        // The search text 0 also occurs in Meena Joshi's account, so she must stay listed once the
        // delete has finished.
        icici.findViewById<EditText>(R.id.etSearchAccNumber).setText("0")
        Dmt.rows(iciciList)
        Stand.await { ShadowToast.getTextOfLatestToast() == "Deleted" }
        assertEquals(listOf("Meena Joshi"), names(iciciList))
        // B2 is the only beneficiary left in storage.
        assertEquals(listOf("B2"), payees("dmt_beneficiaries").map { it.getString("dmt_bank_id") })

        Dmt.login("BILLAVENUE", Dmt.AVENUE_SENDER)
        val avenue = Dmt.payees("BILLAVENUE", Dmt.AVENUE_SENDER)
        val avenueList = avenue.findViewById<RecyclerView>(R.id.rvRecipeintList)
        Dmt.loaded(avenueList, 2)
        avenue.findViewById<EditText>(R.id.etSearchAccNumber).setText("5010")
        Dmt.rows(avenueList).single().findViewById<Button>(R.id.btnDeleteRecipient).performClick()
        // With the list filtered to Meena Joshi, deleting her leaves the adapter empty.
        Stand.await { avenueList.adapter!!.itemCount == 0 }
        assertEquals("Recipient deleted successfully", ShadowToast.getTextOfLatestToast())
        avenue.findViewById<EditText>(R.id.etSearchAccNumber).setText("")
        // Clearing the search shows that Anil Verma survived, and R2 is the only recipient left in
        // storage.
        assertEquals(listOf("Anil Verma"), names(avenueList))
        assertEquals(listOf("R2"), payees("dmt_recipients").map { it.getString("recipientId") })
    }

    @Test
    fun mismatchedAccountsAndAnEmptyIfscAreRefusedBeforeAnyCall() {
        Dmt.login("BILLAVENUE", Dmt.AVENUE_SENDER)
        val activity = Dmt.start(AddBeneficiaryActivity::class.java,
            android.content.Intent().putExtra("dmtMobile", Dmt.AVENUE_SENDER).putExtra("api_name", "BILLAVENUE"))
        // The two account numbers differ in their last digit, but the IFSC is empty, and the IFSC
        // check reports first as a field error.
        type(activity, R.id.etRecipientAccnNo to "30012345678", R.id.etRecipientConfirmAccount to "30012345679")
        activity.findViewById<TextView>(R.id.btnVerifyCharge).performClick()
        assertEquals("Invalid IFSC", activity.findViewById<EditText>(R.id.etRecipientIFSCNo).error.toString())
        type(activity, R.id.etRecipientIFSCNo to "SBIN0001234")
        activity.findViewById<TextView>(R.id.btnVerifyCharge).performClick()
        // Once an IFSC is given, the account mismatch is reported by a toast.
        assertEquals("Account Number does not match.", ShadowToast.getTextOfLatestToast())
        type(activity, R.id.etRecipientMobile to "9812366666", R.id.etRecipientName to "Anil Verma")
        activity.findViewById<TextView>(R.id.etRecipientBank).text = "State Bank of India"
        // The toast record is cleared, so the next assertion passes only on a toast raised by the
        // add button itself.
        ShadowToast.reset()
        activity.findViewById<Button>(R.id.btnAddRecipient).performClick()
        assertEquals("Account Number does not match.", ShadowToast.getTextOfLatestToast())

        // The ICICI form also checks for a mismatch on add.
        val icici = Dmt.start(AddBeneficiaryActivity::class.java,
            android.content.Intent().putExtra("dmtMobile", Dmt.ICICI_SENDER).putExtra("api_name", "ICICI"))
        type(icici, R.id.etBeneficiaryName to "Anil Verma", R.id.etBenifAccnNo to "30012345678", R.id.etConfirmAccount to "30012345679")
        ShadowToast.reset()
        icici.findViewById<Button>(R.id.btnAddBeneficiary).performClick()
        assertEquals("Account Number does not match.", ShadowToast.getTextOfLatestToast())
        // None of these refusals reached the backend.
        assertTrue(Stand.backend.calls.isEmpty())
    }

    @Test
    fun anAccountTheBankDoesNotKnowIsNotVerifiedNorCharged() {
        Dmt.login()
        val activity = addScreen("ICICI", Dmt.ICICI_SENDER)
        // The backend does not recognise the account 999999.
        type(activity, R.id.etBenifAccnNo to "999999", R.id.etConfirmAccount to "999999", R.id.etBenifIFSCNo to "SBIN0001234")
        verify(activity, R.id.btnVerifyPaytm)
        Stand.await { ShadowToast.getTextOfLatestToast() == "Account details could not be verified" }
        assertEquals("", activity.findViewById<EditText>(R.id.etBeneficiaryName).text.toString())
        // No name is filled in and the wallet stays at 5000.00, so a failed verification is not
        // charged.
        assertEquals("5000.00", Dmt.wallet())
    }
}
