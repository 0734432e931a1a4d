/*
 * Stand-in for the micro-ATM device and its service app, which can't be had here. It answers the
 * transaction request MicroAtmActivity sends (action microatm.intent.action.TRANSACTION, with the
 * merchant login, type and amount) the way that app does once a card is read: a result intent with
 * status, message, amount, balance, RRN and the masked card number, computed from the request and
 * the account of the card it holds.
 */
package stubs.server

import android.content.Intent
import java.math.BigDecimal

class MicroAtmDevice(var cardBalance: BigDecimal, private val cardNumber: String = "6071520000004321") {
    private var rrn = 700000

    fun answer(request: Intent): Intent {
        check(request.action == "microatm.intent.action.TRANSACTION") { "not a micro ATM request: $request" }
        val type = request.getStringExtra("transactionType")
        val amount = request.getStringExtra("amount")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val refusal = when {
            request.getStringExtra("merchantLoginId").isNullOrEmpty() || request.getStringExtra("merchantLoginPin").isNullOrEmpty() -> "Merchant login failed"
            type != "cashwithdrawal" && type != "balanceenquiry" -> "Invalid transaction type"
            type == "cashwithdrawal" && amount.signum() <= 0 -> "Invalid amount"
            type == "cashwithdrawal" && amount > cardBalance -> "Insufficient funds"
            else -> null
        }
        if (refusal == null && type == "cashwithdrawal") cardBalance -= amount
        val answer = Intent().putExtra("status", refusal == null).putExtra("message", refusal ?: "Transaction successful")
            .putExtra("amount", amount.setScale(2).toPlainString()).putExtra("cardNumber", "XXXXXXXXXXXX" + cardNumber.takeLast(4))
        if (refusal == null) answer.putExtra("balance", cardBalance.setScale(2).toPlainString()).putExtra("rrn", "MA" + ++rrn)
        return answer
    }
}
