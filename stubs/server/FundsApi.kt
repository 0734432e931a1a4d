/*
 * Stand-in backend: wallet funds (balance, fund requests, transfers to users, the transfer report,
 * the day book), the merchant's UPI QR with its collections and settlements, and AEPS payouts
 * (see Backend.kt). payToQr() stands in for a customer paying the merchant's QR from a UPI app.
 */
package stubs.server

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import javax.imageio.ImageIO

private fun Backend.list(key: String): JSONArray {
    if (!data.has(key)) data.put(key, JSONArray())
    return data.getJSONArray(key)
}

private fun Request.between(date: String) = date.substring(0, 10) in this["fromDate"]..this["toDate"]

private fun Request.amount(): BigDecimal {
    val amount = this["amount"].toBigDecimalOrNull()
    if (amount == null || amount.signum() <= 0) throw Fail("Invalid amount")
    return amount
}

/** A refusal for screens that read "result" as the message. */
private fun refuse(message: String) = JSONObject().put("status", "false").put("message", message).put("result", message)

/** A QR code of the text as PNG bytes. */
fun qrPng(text: String): ByteArray {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/** The merchant's UPI QR as a PNG data URL (Glide loads data URLs). */
private fun qrImage(text: String) = "data:image/png;base64," + Base64.getEncoder().encodeToString(qrPng(text))

/** A customer pays the merchant's QR: the collection is recorded against the merchant's QR account. */
fun Backend.payToQr(cusId: String, payerName: String, payerVpa: String, amount: String): JSONObject {
    val account = data.getJSONObject("qr_accounts").getJSONObject(cusId)
    val balance = Backend.money(account.getString("balance")) + Backend.money(amount)
    account.put("balance", Backend.format(balance))
    val txn = JSONObject().put("qr_trnx_id", nextId("Q")).put("payer_name", payerName).put("qrcus_id", cusId)
        .put("UTRNUMBER", nextId("4120")).put("upi_id", payerVpa).put("account_no", account.getString("account_no"))
        .put("txn_clbal", Backend.format(balance)).put("txn_date", now()).put("txn_crdt", Backend.format(Backend.money(amount)))
        .put("txn_type", "UPI Collection")
    list("qr_transactions").put(txn)
    return txn
}

fun Backend.installFunds() {
    route("/appapi/getbank") { _ -> ok("Banks", "result" to list("company_banks")) }

    route("/appapi/fundreq") { r ->
        val amount = r.amount()
        val bank = list("company_banks").objects().firstOrNull { it.getString("bank_id") == r["bank"] } ?: throw Fail("Select a bank")
        if (r["ref_no"].isBlank()) throw Fail("Invalid UTR")
        if (list("fund_requests").objects().any { it.getString("ref_no") == r["ref_no"] }) throw Fail("This UTR is already used in a request")
        list("fund_requests").put(
            JSONObject().put("req_id", nextId("R")).put("cus_id", r.me.getString("cus_id")).put("req_to", r["req_to"])
                .put("amount", Backend.format(amount)).put("pay_mode", r["pay_mode"]).put("bank_id", r["bank"])
                .put("bank", bank.getString("bank_name")).put("account_holder_name", r["account_holder_name"])
                .put("account_number", r["account_number"]).put("ref_no", r["ref_no"]).put("wallet_type", r["wallet_type"])
                .put("status", "pending").put("date", now())
        )
        ok("Fund request submitted")
    }

    fun receiver(r: Request, key: String, value: String): JSONObject {
        val user = users().objects().firstOrNull { it.getString(key) == value && it.getString("status") == "active" }
            ?: throw Fail("No user is registered with this mobile number")
        if (user.getString("cus_id") == r.me.getString("cus_id")) throw Fail("You cannot transfer to yourself")
        return user
    }

    route("/appapi/getcusid") { r ->
        val user = receiver(r, "cus_mobile", r["mobile"])
        ok("User found", "cus_id" to user.getString("cus_id"), "cus_name" to user.getString("cus_name"))
    }

    route("/appapi/checkifsamefundtransfer") { r ->
        val amount = Backend.format(r.amount())
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val recent = System.currentTimeMillis() - 5 * 60_000
        if (list("fund_transfers").objects().any {
                it.getString("from_id") == r.me.getString("cus_id") && it.getString("to_id") == r["user_id"] &&
                    it.getString("amount") == amount && format.parse(it.getString("date")).time >= recent
            }) throw Fail("The same amount was sent to this user a few minutes ago. Please try again later")
        ok("No same transfer")
    }

    route("/appapi/direct_credit") { r ->
        val to = receiver(r, "cus_id", r["user_id"])
        val amount = r.amount()
        val before = r.me.getString("wallet")
        try {
            debit(r.me, "wallet", amount, "Fund transfer to ${to.getString("cus_name")}")
        } catch (e: Fail) {
            throw Fail("Transfer failed: ${e.message}")
        }
        credit(to, "wallet", amount, "Fund received from ${r.me.getString("cus_name")}")
        list("fund_transfers").put(
            JSONObject().put("transfer_id", nextId("T")).put("from_id", r.me.getString("cus_id")).put("to_id", to.getString("cus_id"))
                .put("cus_name", to.getString("cus_name")).put("cus_mobile", to.getString("cus_mobile"))
                .put("amount", Backend.format(amount)).put("opbal", before).put("clbal", r.me.getString("wallet")).put("date", now())
        )
        ok("Fund transferred successfully")
    }

    route("/appapi/viewdebitwallet") { r ->
        ok("Fund transfers", "result" to JSONArray(list("fund_transfers").objects().filter {
            it.getString("from_id") == r.me.getString("cus_id") && r.between(it.getString("date"))
        }))
    }

    route("/appapi/userdaybook") { r ->
        val names = mapOf("wallet" to "Main wallet", "aeps_balance" to "AEPS wallet", "aadhar_balance" to "Aadhaar pay wallet")
        val rows = ledgerOf(r.me, r["fromDate"], r["toDate"]).groupBy { (names[it.getString("balance")] ?: it.getString("balance")) + " " + it.getString("type") }
            .map { (type, entries) ->
                JSONObject().put("type", type).put("cnt", entries.size.toString())
                    .put("bal", Backend.format(entries.fold(BigDecimal.ZERO) { sum, e -> sum + Backend.money(e.getString("amount")) }))
            }
        ok("Day book", "result" to JSONArray(rows))
    }

    fun qrAccount(r: Request): JSONObject? = data.getJSONObject("qr_accounts").optJSONObject(r.me.getString("cus_id"))

    route("/appapi/getQrCode") { r ->
        val account = qrAccount(r) ?: return@route refuse("QR code is not generated for this user")
        val upi = "upi://pay?pa=${account.getString("vpa")}&pn=${URLEncoder.encode(r.me.getString("cus_outlate"), "UTF-8")}&cu=INR"
        ok("QR code", "shop_name" to r.me.getString("cus_outlate"), "result" to JSONArray().put(JSONObject().put("qr_code", qrImage(upi))))
    }

    route("/appapi/getQrCodeCashAtPos") { r ->
        qrAccount(r) ?: return@route refuse("QR code is not generated for this user")
        ok("QR code", "shop_name" to r.me.getString("cus_outlate"), "result" to "uploads/qrcode/${r.me.getString("cus_id")}.png")
    }

    fun qrOf(r: Request, key: String) = list(key).objects().filter { it.getString("qrcus_id") == r.me.getString("cus_id") }

    route("/appapi/gettodayqrtrnx") { r ->
        val today = qrOf(r, "qr_transactions").filter { it.getString("txn_date").startsWith(r["date"]) }
        val amt = if (today.isEmpty()) JSONObject.NULL else Backend.format(today.fold(BigDecimal.ZERO) { s, t -> s + Backend.money(t.getString("txn_crdt")) })
        ok("Today's collection", "result" to JSONArray().put(JSONObject().put("amt", amt)))
    }

    route("/appapi/getqrsettlemets") { r -> ok("QR transactions", "result" to JSONArray(qrOf(r, "qr_transactions").reversed())) }

    route("/appapi/getqrtrnx") { r -> ok("QR settlements", "result" to JSONArray(qrOf(r, "qr_settlements").reversed())) }

    fun payoutAccount(r: Request): JSONObject =
        data.getJSONObject("payout_accounts").optJSONObject(r.me.getString("cus_id")) ?: throw Fail("No bank account is added for payout")

    route("/aeps/getPayoutDetails") { r ->
        ok("Payout details", "result" to JSONArray().put(JSONObject(payoutAccount(r).toString()).put("cus_id", r.me.getString("cus_id"))))
    }

    route("/aeps/getBankStatus") { r -> ok("Bank status", "bank_status" to payoutAccount(r).getString("status")) }

    route("/aeps/changePayoutType") { r ->
        val account = data.getJSONObject("payout_accounts").optJSONObject(r.me.getString("cus_id"))
            ?: return@route refuse("No bank account is added for payout")
        if (r["payout_type"] != "INSTANT SETTLEMENT" && r["payout_type"] != "END OF THE DAY") return@route refuse("Invalid payout type")
        account.put("payout_type", r["payout_type"])
        ok("Payout type changed", "result" to "Payout type changed to ${r["payout_type"]}")
    }

    route("/aeps/updateAepsBank") { r ->
        if (listOf("bankName", "bankAccountNumber", "bankAccountHolderName").any { r[it].isBlank() }) throw Fail("All bank details are required")
        if (!r["bankIfscCode"].matches(Regex("[A-Z]{4}0[A-Z0-9]{6}"))) throw Fail("Invalid IFSC code")
        val account = data.getJSONObject("payout_accounts").optJSONObject(r.me.getString("cus_id"))
            ?: JSONObject().put("status", "active").put("payout_type", "END OF THE DAY").also { data.getJSONObject("payout_accounts").put(r.me.getString("cus_id"), it) }
        account.put("bankName", r["bankName"]).put("aeps_AccountNumber", r["bankAccountNumber"])
            .put("aeps_bankIfscCode", r["bankIfscCode"]).put("aeps_bankAccountName", r["bankAccountHolderName"])
        ok("Bank details updated successfully")
    }

    fun charge(amount: BigDecimal): BigDecimal {
        val slab = list("payout_charges").objects().firstOrNull { amount in Backend.money(it.getString("from"))..Backend.money(it.getString("to")) }
            ?: throw Fail("Amount is above the payout limit")
        return Backend.money(slab.getString("charge"))
    }

    route("/aeps/getCharge") { r -> ok("Charge", "result" to Backend.format(charge(r.amount()))) }

    fun payout(r: Request, type: String, amount: BigDecimal, charge: BigDecimal, bank: JSONObject?) = list("payouts").put(
        JSONObject().put("payout_id", nextId("P")).put("cus_id", r.me.getString("cus_id")).put("type", type)
            .put("amount", Backend.format(amount)).put("charge", Backend.format(charge)).put("status", "SUCCESS")
            .put("bankName", bank?.getString("bankName") ?: "").put("aeps_AccountNumber", bank?.getString("aeps_AccountNumber") ?: "")
            .put("aeps_bankIfscCode", bank?.getString("aeps_bankIfscCode") ?: "").put("aeps_bankAccountName", bank?.getString("aeps_bankAccountName") ?: "")
            .put("payout_date", now())
    )

    route("/aeps/submitPayoutRequest") { r ->
        val amount = r.amount()
        when (r["type"]) {
            "payoutToWallet" -> {
                debit(r.me, "aeps_balance", amount, "AEPS payout to main wallet")
                credit(r.me, "wallet", amount, "AEPS payout to main wallet")
                payout(r, "payoutToWallet", amount, BigDecimal.ZERO, null)
                ok("Amount moved to your main wallet")
            }
            "payoutToBank" -> {
                val bank = payoutAccount(r)
                if (bank.getString("status") != "active") throw Fail("Bank is currently inactive")
                if (r["account_number"] != bank.getString("aeps_AccountNumber") || r["ifsc_code"] != bank.getString("aeps_bankIfscCode")) throw Fail("Bank account does not match the account on file")
                val charge = charge(amount)
                debit(r.me, "aeps_balance", amount + charge, "AEPS payout to bank ${bank.getString("aeps_AccountNumber")}")
                payout(r, "payoutToBank", amount, charge, bank)
                ok("Payout request submitted", "result" to JSONObject().put("message", "Payout of ${Backend.format(amount)} to ${bank.getString("bankName")} is successful"))
            }
            else -> throw Fail("Please Select Transaction Type")
        }
    }

    route("/aeps/moveAdharBalance") { r ->
        val amount = r.amount()
        val to = mapOf("mainWallet" to "wallet", "aepsWallet" to "aeps_balance")[r["move_to_wallet"]] ?: throw Fail("Select the wallet to move to")
        debit(r.me, "aadhar_balance", amount, "Aadhaar pay balance moved to ${r["move_to_wallet"]}")
        credit(r.me, to, amount, "Aadhaar pay balance moved to ${r["move_to_wallet"]}")
        payout(r, r["move_to_wallet"], amount, BigDecimal.ZERO, null)
        ok("Balance moved successfully")
    }

    route("/aeps/payoutHistory") { r ->
        ok("Payout history", "result" to JSONArray(list("payouts").objects().filter {
            it.getString("cus_id") == r.me.getString("cus_id") && r.between(it.getString("payout_date"))
        }.reversed()))
    }
}
