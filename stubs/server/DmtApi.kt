/*
 * Stand-in backend: money transfer (DMT) — see Backend.kt. Two transfer backends live side by side,
 * as the app's extra "api_name" chooses them: "ICICI" (senders, beneficiaries, NEFT/IMPS transfers)
 * and "BILLAVENUE" (senders registered with an OTP, recipients, IMPS transfers). Senders, their
 * payees, banks, known bank accounts (for verification), the commission slab and the recorded
 * transfers are in seed.json under the dmt_* keys; a transfer debits the retailer's wallet.
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import stubs.server.Backend.Companion.format
import stubs.server.Backend.Companion.money

/** A refusal whose screen also reads the given keys before it looks at status: each carries the message. */
private fun refuse(message: String, vararg keys: String): JSONObject {
    val answer = JSONObject().put("status", "false").put("message", message)
    keys.forEach { answer.put(it, message) }
    return answer
}

/** The DMT list answers carry their array under "message". */
private fun listed(status: String, list: JSONArray): JSONObject = JSONObject().put("status", status).put("message", list)

/** A stored record as the app's model reads it: without the stand-in's own keys. */
private fun view(record: JSONObject, vararg own: String): JSONObject =
    JSONObject(record.toString()).apply { own.forEach { remove(it) } }

fun Backend.installDmt() {
    val random = SecureRandom()
    fun settings() = data.getJSONObject("dmt_settings")
    fun list(key: String) = data.getJSONArray(key)
    fun limit() = money(settings().getString("transfer_limit"))
    fun sender(api: String, mobile: String) =
        list("dmt_senders").objects().firstOrNull { it.getString("api") == api && it.getString("mobile") == mobile }
    fun senderOf(api: String, mobile: String) = sender(api, mobile) ?: throw Fail("Sender not registered")
    fun removeWhere(key: String, match: (JSONObject) -> Boolean): Boolean {
        val index = list(key).objects().indexOfFirst(match)
        if (index >= 0) list(key).remove(index)
        return index >= 0
    }

    /** 1% of the amount (settings), never less than the minimum charge. */
    fun chargeFor(amount: BigDecimal): BigDecimal {
        val percent = amount * money(settings().getString("charge_percent")) / BigDecimal(100)
        return percent.max(money(settings().getString("minimum_charge"))).setScale(2, RoundingMode.HALF_UP)
    }

    fun amountOf(text: String): BigDecimal {
        val amount = money(text)
        if (amount.signum() <= 0 || amount > limit()) throw Fail("Amount should be between 1 and ${limit().toBigInteger()}")
        return amount
    }

    /** Pays each level's commission on a transfer that went through. */
    fun earned(me: JSONObject, record: JSONObject) = payCommissions(me,
        listOf("retailer", "distributor", "master").map { record.getString(it + "_commission") }, "DMT transfer " + record.getString("dmt_trnx_id"))

    /** Debits amount + charge from the wallet and records the transfer with the slab's commissions, paid once it succeeds. */
    fun transfer(me: JSONObject, api: String, senderMobile: String, payee: Map<String, String>, amount: BigDecimal, status: String): JSONObject {
        val charge = chargeFor(amount)
        val opening = money(me.getString("wallet"))
        debit(me, "wallet", amount + charge, "DMT transfer to ${payee["account_num"]}")
        val slab = list("dmt_commission_slab").objects().firstOrNull {
            val (low, high) = it.getString("slab").split("-").map { bound -> BigDecimal(bound) }
            amount >= low && amount <= high
        }
        fun commission(key: String) = slab?.getString(key) ?: "0.00"
        val record = JSONObject()
            .put("cus_id", me.getString("cus_id")).put("api", api)
            .put("dmt_trnx_id", nextId("DMT")).put("trans_id", nextId("TXN")).put("dmt_trnx_date", now())
            .put("imps_ref_no", if (status == "SUCCESS") nextId("IMPS") else "")
            .put("mobile_no", senderMobile).put("amount", format(amount)).put("charge", format(charge))
            // the closing balance before the charge: the history screen takes the charge off it
            .put("txn_opbal", format(opening)).put("txn_clbal", format(opening - amount))
            .put("retailer_commission", commission("retailer_comm")).put("distributor_commission", commission("distributor_comm"))
            .put("master_commission", commission("master_comm")).put("tds", commission("tds"))
            .put("status", status)
        payee.forEach { (key, value) -> record.put(key, value) }
        list("dmt_transfers").put(record)
        if (status == "SUCCESS") earned(me, record)
        return record
    }

    // The dashboard: which backend serves this retailer, and the fee to activate DMT.
    route("/Dmt_transaction/getdmtApi") { _ ->
        listed("true", JSONArray().put(JSONObject().put("api_name", settings().getString("api_name"))))
    }
    route("/Dmt_transaction/getdmtserviceamt") { _ ->
        listed("true", JSONArray().put(JSONObject().put("tekdigi", settings().getString("service_amount"))))
    }

    // Senders, ICICI: found or registered at once.
    route("/Dmt_transaction/checkIfDmtUserExists") { r ->
        senderOf("ICICI", r["mobile"])
        ok("Sender found")
    }
    route("/Dmt_transaction/dmtSender") { r ->
        if (sender("ICICI", r["mobile"]) != null) throw Fail("Sender already registered")
        list("dmt_senders").put(JSONObject().put("api", "ICICI").put("mobile", r["mobile"]).put("name", r["name"]).put("pincode", r["cus_pin"]))
        ok("Sender registered successfully")
    }

    // Senders, Bill Avenue: a registration waits for the OTP sent to the sender's mobile.
    fun sendOtp(pending: JSONObject) {
        pending.put("otp", String.format("%06d", random.nextInt(1000000)))
        sms.add(pending.getString("mobile") to "Your OTP for money transfer registration is ${pending.getString("otp")}")
    }
    route("/Dmt_transaction/senderDetails") { r ->
        senderOf("BILLAVENUE", r["mobile"])
        ok("Sender found")
    }
    route("/Dmt_transaction/addSender") { r ->
        if (sender("BILLAVENUE", r["senderMobileNumber"]) != null) throw Fail("Sender already registered")
        if (!data.has("dmt_pending")) data.put("dmt_pending", JSONArray())
        val pending = JSONObject().put("ref", nextId("REG")).put("mobile", r["senderMobileNumber"])
            .put("name", r["senderName"]).put("pincode", r["senderPin"])
        sendOtp(pending)
        list("dmt_pending").put(pending)
        ok("OTP sent to the sender's mobile number", "result" to JSONObject().put("additionalRegData", pending.getString("ref")))
    }
    route("/Dmt_transaction/verifySender") { r ->
        val pending = data.optJSONArray("dmt_pending")?.objects()
            ?.firstOrNull { it.getString("ref") == r["additionalRegData"] && it.getString("mobile") == r["mobile"] }
            ?: return@route refuse("No registration is waiting for this mobile number", "result")
        if (pending.getString("otp") != r["otp"]) return@route refuse("Invalid OTP", "result")
        removeWhere("dmt_pending") { it === pending }
        list("dmt_senders").put(JSONObject().put("api", "BILLAVENUE").put("mobile", r["mobile"])
            .put("name", pending.getString("name")).put("pincode", pending.getString("pincode")))
        ok("Sender verified", "result" to "Sender registered successfully")
    }
    route("/Dmt_transaction/resendSenderOtp") { r ->
        val pending = data.optJSONArray("dmt_pending")?.objects()?.lastOrNull { it.getString("mobile") == r["mobile"] }
            ?: return@route refuse("No registration is waiting for this mobile number", "result")
        sendOtp(pending)
        ok("OTP sent", "result" to "OTP sent to ${r["mobile"]}")
    }

    // Banks: the same banks in each backend's shape. Bill Avenue's list comes with status "false".
    route("/Dmt_transaction/getBankNames") { _ ->
        listed("true", JSONArray(list("dmt_banks").objects().mapIndexed { i, bank ->
            JSONObject().put("sl_no", "${i + 1}").put("srno", "${i + 1}").put("bank_code", bank.getString("bank_code"))
                .put("bank_name", bank.getString("bank_name")).put("ifsc_required", "1").put("imps", bank.getString("imps"))
                .put("neft", bank.getString("neft")).put("account_verification_available", bank.getString("verify"))
        }))
    }
    route("/Dmt_transaction/bankList") { _ ->
        listed("false", JSONArray(list("dmt_banks").objects().mapIndexed { i, bank ->
            JSONObject().put("bankid", "${i + 1}").put("bankCode", bank.getString("bank_code"))
                .put("bankName", bank.getString("bank_name")).put("impsAllowed", bank.getString("imps"))
                .put("neftAllowed", bank.getString("neft")).put("accountVerificationAllowed", bank.getString("verify"))
        }))
    }

    // Account verification: a charge from the wallet, and the holder's name as the bank knows it.
    route("/Dmt_transaction/getVerificationCharge") { _ ->
        ok("Account verification charge", "result" to settings().getString("verification_charge"))
    }
    route("/Dmt_transaction/verifyBankAcct") { r ->
        val account = list("dmt_accounts").objects().firstOrNull {
            it.getString("account") == r["bankAccountNumber"] && it.getString("ifsc").equals(r["ifsc"].trim(), true)
        } ?: throw Fail("Account details could not be verified")
        debit(r.me, "wallet", money(settings().getString("verification_charge")), "Account verification ${r["bankAccountNumber"]}")
        ok("Account verified", "result" to JSONObject().put("impsName", account.getString("name")))
    }

    // Beneficiaries (ICICI) and recipients (Bill Avenue) of a sender.
    route("/Dmt_transaction/getbeneficary") { r ->
        senderOf("ICICI", r["dmt_user_id"])
        listed("true", JSONArray(list("dmt_beneficiaries").objects().filter { it.getString("sender") == r["dmt_user_id"] }.map { view(it, "sender") }))
    }
    route("/Dmt_transaction/add_beneficary") { r ->
        senderOf("ICICI", r["mob_no"])
        val bank = list("dmt_banks").objects().firstOrNull { it.getString("bank_code") == r["bank_code"] } ?: throw Fail("Invalid bank")
        if (list("dmt_beneficiaries").objects().any { it.getString("sender") == r["mob_no"] && it.getString("account_no") == r["bank_acct"] }) {
            throw Fail("Beneficiary already added")
        }
        list("dmt_beneficiaries").put(JSONObject().put("sender", r["mob_no"]).put("dmt_bank_id", nextId("B"))
            .put("account_no", r["bank_acct"]).put("account_name", r["name"]).put("bank_name", bank.getString("bank_name"))
            .put("ifsc_code", r["ifsc_code"].trim().uppercase()))
        ok("Beneficiary added successfully")
    }
    route("/Dmt_transaction/deleteBeneficiary") { r ->
        if (!removeWhere("dmt_beneficiaries") { it.getString("dmt_bank_id") == r["bene_id"] }) throw Fail("Beneficiary not found")
        ok("Beneficiary deleted")
    }
    route("/Dmt_transaction/allRecipient") { r ->
        senderOf("BILLAVENUE", r["dmtMobile"])
        val recipients = JSONArray(list("dmt_recipients").objects().filter { it.getString("sender") == r["dmtMobile"] }.map { view(it, "sender") })
        ok("Recipient list", "result" to JSONObject().put("recipientList", JSONObject().put("dmtRecipient", recipients)))
    }
    route("/Dmt_transaction/regRecipient") { r ->
        senderOf("BILLAVENUE", r["senderMobileNumber"])
        val bank = list("dmt_banks").objects().firstOrNull { it.getString("bank_code") == r["bankCode"] } ?: throw Fail("Invalid bank")
        if (list("dmt_recipients").objects().any { it.getString("sender") == r["senderMobileNumber"] && it.getString("bankAccountNumber") == r["bankAccountNumber"] }) {
            throw Fail("Recipient already added")
        }
        val known = list("dmt_accounts").objects().any { it.getString("account") == r["bankAccountNumber"] }
        list("dmt_recipients").put(JSONObject().put("sender", r["senderMobileNumber"]).put("recipientId", nextId("R"))
            .put("recipientName", r["recipientName"]).put("mobileNumber", r["receiptMobileNumber"])
            .put("bankName", bank.getString("bank_name")).put("bankCode", r["bankCode"]).put("bankAccountNumber", r["bankAccountNumber"])
            .put("ifsc", r["ifsc"].trim().uppercase()).put("isVerified", if (known) "Y" else "N").put("recipientStatus", "Active"))
        ok("Recipient added successfully")
    }
    // The app sends the recipient's own mobile as senderMobileNumber: the recipient id alone finds it.
    route("/Dmt_transaction/delRecipient") { r ->
        if (!removeWhere("dmt_recipients") { it.getString("recipientId") == r["recipient_id"] }) throw Fail("Recipient not found")
        ok("Recipient deleted", "result" to JSONObject().put("respDesc", "Recipient deleted successfully"))
    }

    // Charges, the PIN and the transfers.
    route("/Dmt_transaction/getCharge") { r ->
        val amount = money(r["amount"])
        if (amount.signum() <= 0) throw Fail("Invalid amount")
        ok("Transfer charge", "result" to format(chargeFor(amount)))
    }
    route("/Dmt_transaction/getCCFFee") { r ->
        val amount = money(r["txnAmount"])
        if (amount.signum() <= 0) throw Fail("Invalid amount")
        ok("Convenience fee", "result" to JSONObject().put("custConvFee", format(chargeFor(amount))))
    }
    route("/Dmt_transaction/money_transfer_icici") { r ->
        senderOf("ICICI", r["senderMobileNumber"])
        val bene = list("dmt_beneficiaries").objects().firstOrNull {
            it.getString("sender") == r["senderMobileNumber"] && it.getString("account_no") == r["account_no"]
        } ?: throw Fail("Beneficiary not found")
        // NEFT settles later: it stays PENDING until a status check finds it settled
        val status = if (r["mode"] == "IMPS") "SUCCESS" else "PENDING"
        val record = transfer(r.me, "ICICI", r["senderMobileNumber"], mapOf(
            "bene_name" to bene.getString("account_name"), "bene_code" to bene.getString("dmt_bank_id"),
            "account_num" to bene.getString("account_no"), "bank_name" to bene.getString("bank_name"),
            "ifsc" to bene.getString("ifsc_code")), amountOf(r["amount"]), status)
        val message = "Transfer of ₹${record.getString("amount")} to ${record.getString("bene_name")}: $status"
        ok(message, "result" to JSONObject().put("message", message).put("dmt_trnx_id", record.getString("dmt_trnx_id")))
    }
    // The regular transfer (a DMT api other than ICICI and Bill Avenue) pays the same senders' beneficiaries.
    route("/Dmt_transaction/money_transfer_success") { r -> dispatch("/Dmt_transaction/money_transfer_icici", r.params) }
    route("/Dmt_transaction/moneyTransferLessThan5000") { r ->
        senderOf("BILLAVENUE", r["senderMobileNumber"])
        val recipient = list("dmt_recipients").objects().firstOrNull {
            it.getString("sender") == r["senderMobileNumber"] && it.getString("recipientId") == r["recipientId"]
        } ?: throw Fail("Recipient not found")
        val record = transfer(r.me, "BILLAVENUE", r["senderMobileNumber"], mapOf(
            "bene_name" to recipient.getString("recipientName"), "bene_code" to recipient.getString("recipientId"),
            "account_num" to recipient.getString("bankAccountNumber"), "bank_name" to recipient.getString("bankName"),
            "ifsc" to recipient.getString("ifsc")), amountOf(r["txnAmount"]), "SUCCESS")
        ok("Transfer of ₹${record.getString("amount")} to ${record.getString("bene_name")}: SUCCESS", "dmt_trnx_id" to record.getString("dmt_trnx_id"))
    }

    // History: a retailer's own transfers, a distributor's or master's those of the users under them.
    route("/Dmt_transaction/getDmtHistory") { r ->
        val me = r.me.getString("cus_id")
        listed("true", JSONArray(list("dmt_transfers").objects().filter {
            (it.getString("cus_id") == me || user(it.getString("cus_id"))?.optString("parent_id") == me) &&
                it.getString("dmt_trnx_date").substring(0, 10) in r["fromDate"]..r["toDate"]
        }.reversed().map { view(it, "cus_id", "api") }))
    }
    route("/Dmt_transaction/checkStatus") { r ->
        val record = list("dmt_transfers").objects().firstOrNull {
            it.getString("dmt_trnx_id") == r["dmt_trnx_id"] && it.getString("cus_id") == r.me.getString("cus_id")
        } ?: return@route refuse("Transaction not found", "result")
        if (record.getString("status") == "PENDING") earned(r.me, record.put("status", "SUCCESS").put("imps_ref_no", nextId("NEFT")))
        ok("Transaction ${record.getString("status")}", "result" to "Transaction ${record.getString("dmt_trnx_id")} is ${record.getString("status")}")
    }

    route("/Dmt_transaction/dmt_commission_slab") { _ ->
        ok("DMT commission slab", "result" to list("dmt_commission_slab"))
    }
}
