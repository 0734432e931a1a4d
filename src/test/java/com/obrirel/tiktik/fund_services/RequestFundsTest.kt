/*
 * Submits fund requests on RequestFundsActivity and checks what the Stand backend stored in its
 * fund_requests array. start() waits until both bank rows and the walletBalance call have arrived.
 * pickBank opens the bank bottom sheet and taps a row, which must close the sheet. submit() fills
 * in the amount and the UTR, taps the button and waits for the result AlertDialog. The tests cover
 * the stored fields, the order of the form's checks with no backend call, and a repeated UTR being
 * refused.
 */
package com.obrirel.tiktik.fund_services

import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RequestFundsTest {
    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(ApplicationProvider.getApplicationContext(), "9876500001", "ravi@123")
    }

    private fun start(): RequestFundsActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), RequestFundsActivity::class.java)
        val activity = Robolectric.buildActivity(RequestFundsActivity::class.java, intent).setup().get()
        // The bank list and the balance load asynchronously; the tests need both rows (0 and 1)
        // and the balance before picking.
        Stand.await { activity.bankDetailsModelArrayList.size == 2 && "/appapi/walletBalance" in Stand.backend.calls }
        return activity
    }

    /** Opens the bank sheet and taps the bank shown in the given row. */
    private fun pickBank(activity: RequestFundsActivity, row: Int) {
        activity.findViewById<EditText>(R.id.etBankName).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val list = sheet.findViewById<RecyclerView>(R.id.rvBankList)!!
        // The RecyclerView binds rows only after layout, so the test waits until the holder for
        // the row exists.
        Stand.await { list.findViewHolderForAdapterPosition(row) != null }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // Picking a bank must dismiss the sheet.
        assertTrue(!sheet.isShowing)
    }

    private fun submit(activity: RequestFundsActivity, amount: String, utr: String): AlertDialog {
        activity.findViewById<EditText>(R.id.etAmmount).setText(amount)
        activity.findViewById<EditText>(R.id.etUtr).setText(utr)
        activity.findViewById<android.view.View>(R.id.cvFundRequestBtn).performClick()
        // The result dialog appears only after the backend answers, so the test waits for an
        // AlertDialog to be the latest dialog.
        Stand.await { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun requestIsRecorded() {
        val activity = start()
        pickBank(activity, 1)
        assertEquals("HDFC Bank", activity.findViewById<EditText>(R.id.etBankName).text.toString())
        activity.findViewById<Spinner>(R.id.spinner_type_mode).setSelection(3)
        // The spinner reports its selection through a listener later on; the test shows position 3
        // mapping to pay_mode "4".
        Stand.await { activity.pay_mode == "4" }
        val dialog = submit(activity, "2500", "UTR778899")
        assertEquals("Fund Requested Successfully", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The amount is spelled in words; trim() ignores surrounding spaces.
        assertEquals("Two Thousand Five Hundred", activity.findViewById<TextView>(R.id.tvNumberToWords).text.toString().trim())

        val request = Stand.backend.data.getJSONArray("fund_requests").getJSONObject(0)
        assertEquals("1001", request.getString("cus_id"))
        // The typed 2500 is stored as 2500.00, and picking row 1 stored bank_id 2 together with
        // that bank's account number.
        assertEquals("2500.00", request.getString("amount"))
        assertEquals("2", request.getString("bank_id"))
        // The request is addressed to the user's Distributor.
        assertEquals("Distributor", request.getString("req_to"))
        assertEquals("4", request.getString("pay_mode"))
        assertEquals("UTR778899", request.getString("ref_no"))
        assertEquals("50200011223344", request.getString("account_number"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the success dialog finishes the activity.
        Stand.await { activity.isFinishing }
    }

    @Test
    fun emptyFieldsAreRefusedBeforeAnyCall() {
        val activity = start()
        // The call count taken before the clicks must be unchanged at the end, so none of the
        // refusals reach the backend.
        val calls = Stand.backend.calls.size
        val button = activity.findViewById<android.view.View>(R.id.cvFundRequestBtn)
        // The checks run in order (amount, then bank, then UTR), and each click stops at the first
        // field that fails.
        button.performClick()
        assertEquals("Invalid Amount", activity.findViewById<EditText>(R.id.etAmmount).error.toString())
        activity.findViewById<EditText>(R.id.etAmmount).setText("100")
        button.performClick()
        assertEquals("Enter Bank Name", activity.findViewById<EditText>(R.id.etBankName).error.toString())
        pickBank(activity, 0)
        button.performClick()
        assertEquals("Invalid UTR", activity.findViewById<EditText>(R.id.etUtr).error.toString())
        assertEquals(calls, Stand.backend.calls.size)
    }

    @Test
    fun aUsedUtrFails() {
        val activity = start()
        pickBank(activity, 0)
        // The first request with UTR1 is accepted; the second, made on a fresh screen with the
        // same UTR, is refused, and only one request stays stored.
        submit(activity, "1000", "UTR1").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val again = start()
        pickBank(again, 0)
        val dialog = submit(again, "1000", "UTR1")
        assertEquals("Fund Requested Failed", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(1, Stand.backend.data.getJSONArray("fund_requests").length())
    }
}
