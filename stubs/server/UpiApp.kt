/*
 * Stand-in for a UPI payment app (Google Pay, Paytm, Amazon Pay), which can't be had here. It
 * answers the payment request the app sends (ACTION_VIEW of a upi://pay URI, to the UPI app's
 * package) as such apps do: a result intent whose "response" extra reads
 * txnId=..&responseCode=..&Status=..&txnRef=..&ApprovalRefNo=.., with a new payment id of its own,
 * the request's reference (tr) echoed, and how the payment ended.
 */
package stubs.server

import android.content.Intent

object UpiApp {
    /** How a payment ends: paid, declined by the bank, or sent with no answer from the bank yet. */
    enum class Outcome(val status: String, val code: String) { SUCCESS("SUCCESS", "00"), FAILURE("FAILURE", "ZM"), SUBMITTED("SUBMITTED", "BT") }

    private var counter = 0

    /** The result intent (delivered with RESULT_OK) for a payment request. */
    fun pay(request: Intent, outcome: Outcome): Intent {
        val uri = request.data
        check(request.action == Intent.ACTION_VIEW && uri?.scheme == "upi" && uri.host == "pay" && request.`package` != null) { "not a UPI payment request: $request" }
        check(!uri.getQueryParameter("pa").isNullOrEmpty() && uri.getQueryParameter("am")?.toBigDecimalOrNull() != null &&
                uri.getQueryParameter("cu") == "INR") { "incomplete UPI payment request: $uri" }
        val id = "UPI" + System.currentTimeMillis() % 1_000_000_000 + ++counter
        val approval = if (outcome == Outcome.SUCCESS) "AP$id" else ""
        return Intent().putExtra("response",
            "txnId=$id&responseCode=${outcome.code}&Status=${outcome.status}&txnRef=${uri.getQueryParameter("tr")}&ApprovalRefNo=$approval")
    }
}
