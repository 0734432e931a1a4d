/*
 * Stand-in backend: AEPS banking through the fingerprint device, cash deposit with OTP, AEPS
 * onboarding and e-KYC, the micro ATM and the AEPS reports (see Backend.kt). The customers' bank
 * accounts, the other side of each AEPS transaction, are seeded under "aeps_accounts"; the
 * transactions are recorded under "aeps_txns", OTPs waiting for their check under "aeps_otps".
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import stubs.server.Backend.Companion.format
import stubs.server.Backend.Companion.money
import java.math.BigDecimal
import java.security.SecureRandom

fun Backend.installAeps() {
    val random = SecureRandom()
    val names = mapOf(
        "cashwithdrawal" to "Cash withdrawal", "balancecheck" to "Balance enquiry", "ministatement" to "Mini statement",
        "aadharpay" to "Aadhaar pay", "cashdeposit" to "Cash deposit"
    )

    fun list(key: String): JSONArray = data.optJSONArray(key) ?: JSONArray().also { data.put(key, it) }
    fun pending(): JSONObject = data.optJSONObject("aeps_otps") ?: JSONObject().also { data.put("aeps_otps", it) }
    fun newOtp(): String = String.format("%06d", random.nextInt(1000000))
    fun bank(iin: String): JSONObject? = list("aeps_banks").objects().firstOrNull { it.getString("iinno") == iin }

    /** The scheme's slab for this type and amount ("100-999": both ends included). */
    fun slab(type: String, amount: BigDecimal): JSONObject? = list("aeps_commission_slab").objects().firstOrNull {
        val ends = it.getString("slab").split("-").map { end -> money(end) }
        it.getString("type") == type && amount >= ends[0] && amount <= ends[1]
    }

    fun amountOf(text: String): BigDecimal {
        val amount = money(text)
        if (amount < BigDecimal(100) || amount > BigDecimal(10000)) throw Fail("Amount must be between 100 and 10000")
        return amount
    }

    /** A user sees their own entries and those of the retailers under them. */
    fun visible(me: JSONObject, cusId: String): Boolean =
        cusId == me.getString("cus_id") || user(cusId)?.optString("parent_id") == me.getString("cus_id")

    fun moveAccount(account: JSONObject, amount: BigDecimal, narration: String) {
        account.put("balance", format(money(account.getString("balance")) + amount))
        account.getJSONArray("statement").put(
            JSONObject().put("date", today()).put("narration", narration)
                .put("type", if (amount.signum() < 0) "Dr" else "Cr").put("amount", format(amount.abs()))
        )
    }

    /** Records a retailer's transaction with the fields AepsHistoryModel and AadharpayReportModel read. */
    fun record(
        me: JSONObject, service: String, type: String, amount: BigDecimal, success: Boolean, device: String,
        bankName: String, number: String, slab: JSONObject?, opbal: String, ref: String = nextId("RRN")
    ): JSONObject {
        val comm = { key: String -> slab?.getString(key) ?: "0.00" }
        val txn = JSONObject().put("aeps_id", nextId("AE")).put("aeps_date_time", now()).put("service", service)
            .put("cus_id", me.getString("cus_id")).put("cus_name", me.getString("cus_name")).put("apiclid", me.getString("cus_id"))
            .put("transactionType", type).put("transaction_ref_id", ref).put("status", if (success) "successful" else "failed")
            .put("amount", format(amount)).put("aadhar_number", "XXXXXXXX" + number.takeLast(4)).put("aeps_bank_id", bankName)
            .put("device", device).put("through", service.uppercase()).put("txn_ip", "")
            .put("retailer_commission", comm("retailer_comm")).put("distributor_commission", comm("distributor_comm"))
            .put("master_commission", comm("master_comm")).put("tds", comm("tds"))
            .put("aeps_txn_opbal", opbal).put("adhar_txn_opbal", opbal)
            .put("adhar_txn_clbal", me.getString(if (service == "aadharpay") "aadhar_balance" else "aeps_balance"))
            .put("adhar_txn_crdt", if (success) format(amount - money(comm("retailer_comm"))) else "0.00")
        list("aeps_txns").put(txn)
        return txn
    }

    /** Pays the retailer's commission share to the distributor above them. */
    fun payDistributor(me: JSONObject, slab: JSONObject?) {
        val parent = user(me.optString("parent_id")) ?: return
        val share = money(slab?.getString("distributor_comm") ?: "0")
        if (share.signum() > 0) credit(parent, "wallet", share, "AEPS commission from " + me.getString("cus_name"), share)
    }

    route("/aeps/getbank") { ok("Bank list", "result" to list("aeps_banks")) }
    route("/aeps/getstate") { ok("State list", "result" to list("states")) }
    route("/aeps/aeps_commission_slab") { ok("AEPS commission slab", "result" to list("aeps_commission_slab")) }

    route("/aeps/aepsapi") { r ->
        val me = r.me
        val type = r["transactionType"]
        val name = names[type] ?: throw Fail("Invalid transaction type")
        if (me.optString("newaepskyc_status") != "done") throw Fail("Please complete your AEPS e-KYC first")
        if (!r["aadhar_no"].matches(Regex("\\d{12}"))) throw Fail("Invalid Aadhaar number")
        if (!r["mobile_no"].matches(Regex("[6-9]\\d{9}"))) throw Fail("Invalid mobile number")
        val bank = bank(r["iinno"]) ?: throw Fail("Invalid bank")
        val moves = type == "cashwithdrawal" || type == "aadharpay" || type == "cashdeposit"
        val amount = if (moves) amountOf(r["amount"]) else BigDecimal.ZERO
        val balance = if (type == "aadharpay") "aadhar_balance" else "aeps_balance"
        val opbal = me.getString(balance)
        val account = list("aeps_accounts").objects().firstOrNull { it.getString("aadhar_no") == r["aadhar_no"] && it.getString("iinno") == r["iinno"] }
        val pid = r["pid_data"]
        val failure = when {
            // Here the biometric data counts as valid whenever the PID block reports errCode="0"
            // and holds a non-empty Data element of type X or P, and nothing is decrypted or
            // matched; in AEPS, the PID block goes on to UIDAI, which matches the fingerprint
            // against the Aadhaar number.
            !pid.contains("errCode=\"0\"") || !Regex("<Data type=\"[XP]\">[^<]+</Data>").containsMatchIn(pid) -> "Biometric data is not valid"
            account == null -> "Aadhaar number is not linked to " + bank.getString("bankName")
            type != "cashdeposit" && money(account.getString("balance")) < amount -> "Insufficient funds in customer account"
            else -> null
        }
        if (failure != null) {
            record(me, if (type == "aadharpay") type else "aeps", type, amount, false, "Mantra MFS100", bank.getString("bankName"), r["aadhar_no"], null, opbal)
            return@route ok("Transaction failed", "result" to JSONObject().put("status", "false").put("message", failure))
        }
        val slab = if (type == "cashwithdrawal" || type == "aadharpay") slab(type, amount) else null
        val comm = money(slab?.getString("retailer_comm") ?: "0")
        when (type) {
            "cashwithdrawal" -> credit(me, balance, amount + comm, "AEPS cash withdrawal", comm)
            "aadharpay" -> credit(me, balance, amount - comm, "Aadhaar pay")
            "cashdeposit" -> debit(me, balance, amount, "AEPS cash deposit")
        }
        if (type == "cashwithdrawal") payDistributor(me, slab)
        if (moves) moveAccount(account!!, if (type == "cashdeposit") amount else amount.negate(), "AEPS " + name.uppercase())
        val txn = record(me, if (type == "aadharpay") type else "aeps", type, amount, true, "Mantra MFS100", bank.getString("bankName"), r["aadhar_no"], slab, opbal)
        val answer = JSONObject().put("status", "true").put("transaction_ref_id", txn.getString("transaction_ref_id"))
            .put("message", if (moves) "$name of \u20B9 ${format(amount)} successful" else "$name successful")
            .put("balance", account!!.getString("balance"))
        if (type == "ministatement") {
            val lines = account.getJSONArray("statement").objects()
            answer.put("ministatement", JSONArray(lines.takeLast(5)))
        }
        ok("Transaction successful", "result" to answer)
    }

    route("/aeps/onboarding") { r ->
        val me = r.me
        if (me.optString("aeps_kyc_status") == "KYC Completed") throw Fail("You are already onboarded for AEPS")
        if (!r["merchant_mobile"].matches(Regex("[6-9]\\d{9}"))) throw Fail("Invalid merchant mobile number")
        if (list("states").objects().none { it.getString("stateId") == r["state"] }) throw Fail("Invalid state")
        if (!r["pincode"].matches(Regex("\\d{6}"))) throw Fail("Invalid pin code")
        if (!r["account_number"].matches(Regex("\\d{9,18}"))) throw Fail("Invalid account number")
        if (!r["ifsc_code"].matches(Regex("[A-Z]{4}0[A-Z0-9]{6}"))) throw Fail("Invalid IFSC code")
        me.put("aeps_merchant", JSONObject(r.params - "token"))
        me.put("aeps_kyc_status", "KYC Completed").put("newaepskyc_status", "not-done")
        ok("Onboarding successful. Please complete your e-KYC")
    }

    /** The OTP waiting under the request's otp_ref for this user. */
    fun waiting(r: Request): JSONObject = pending().optJSONObject(r["otp_ref"])
        ?.takeIf { it.getString("cus_id") == r.me.getString("cus_id") } ?: throw Fail("Invalid request")

    route("/aeps/ekycsubmit") { r ->
        val me = r.me
        if (me.optString("aeps_kyc_status") != "KYC Completed") throw Fail("Please complete AEPS onboarding first")
        if (me.optString("newaepskyc_status") == "done") throw Fail("Your e-KYC is already completed")
        if (!r["aadhar_no"].matches(Regex("\\d{12}"))) throw Fail("Invalid Aadhaar number")
        val ref = nextId("EK")
        val otp = newOtp()
        pending().put(ref, JSONObject().put("cus_id", me.getString("cus_id")).put("otp", otp).put("aadhar_no", r["aadhar_no"]))
        sms.add(me.getString("cus_mobile") to "$otp is your OTP for AEPS e-KYC")
        ok("OTP sent to your registered mobile number", "result" to JSONObject().put("otp_ref", ref))
    }

    route("/aeps/resendekycotp") { r ->
        val otp = newOtp()
        waiting(r).put("otp", otp)
        sms.add(r.me.getString("cus_mobile") to "$otp is your OTP for AEPS e-KYC")
        ok("OTP resent to your registered mobile number")
    }

    route("/aeps/validateekycotp") { r ->
        if (waiting(r).getString("otp") != r["otp"]) throw Fail("Invalid OTP")
        pending().remove(r["otp_ref"])
        r.me.put("newaepskyc_status", "done")
        ok("e-KYC completed successfully")
    }

    route("/aeps/cashdepositwithotp") { r ->
        val me = r.me
        val account = list("aeps_accounts").objects().firstOrNull { it.getString("account_no") == r["account_number"] }
            ?: throw Fail("Account number not found")
        if (account.getString("mobile") != r["mobile_no"]) throw Fail("Mobile number is not linked to this account")
        val amount = amountOf(r["amount"])
        if (money(me.getString("aeps_balance")) < amount) throw Fail("Insufficient balance")
        val ref = nextId("CD")
        val otp = newOtp()
        pending().put(ref, JSONObject().put("cus_id", me.getString("cus_id")).put("otp", otp)
            .put("account_number", r["account_number"]).put("amount", format(amount)))
        sms.add(account.getString("mobile") to "$otp is the OTP to deposit \u20B9 ${format(amount)} in your account XXXX${r["account_number"].takeLast(4)}")
        ok("OTP sent to the customer's mobile number", "result" to JSONObject().put("otp_ref", ref))
    }

    route("/aeps/validateCdOtp") { r ->
        val me = r.me
        val deposit = waiting(r)
        if (deposit.getString("otp") != r["otp"]) throw Fail("Invalid OTP")
        val account = list("aeps_accounts").objects().first { it.getString("account_no") == deposit.getString("account_number") }
        val amount = money(deposit.getString("amount"))
        val opbal = me.getString("aeps_balance")
        debit(me, "aeps_balance", amount, "Cash deposit to account " + account.getString("account_no"))
        pending().remove(r["otp_ref"])
        moveAccount(account, amount, "CASH DEPOSIT")
        val txn = record(me, "aeps", "cashdeposit", amount, true, "OTP", bank(account.getString("iinno"))!!.getString("bankName"), account.getString("account_no"), null, opbal)
        ok("Cash deposit of \u20B9 ${format(amount)} successful", "result" to JSONObject().put("transaction_ref_id", txn.getString("transaction_ref_id")))
    }

    route("/aeps/microAtmDetails") { r ->
        val me = r.me
        if (me.optString("aeps_merchantLoginId").isEmpty()) throw Fail("Micro ATM is not enabled for your account")
        ok("Micro ATM details", "result" to JSONObject().put("aeps_merchantLoginId", me.getString("aeps_merchantLoginId"))
            .put("aeps_merchantLoginPin", me.getString("aeps_merchantLoginPin")))
    }

    route("/aeps/submitMicroAtmResponse") { r ->
        val me = r.me
        if (r["rrn"].isNotEmpty() && list("aeps_txns").objects().any { it.getString("transaction_ref_id") == r["rrn"] }) throw Fail("Transaction already submitted")
        val withdrawal = r["transactionType"] == "cashwithdrawal"
        val success = r["status"] == "true"
        val amount = if (withdrawal) money(r["amount"]) else BigDecimal.ZERO
        val opbal = me.getString("aeps_balance")
        val slab = if (success && withdrawal) slab("cashwithdrawal", amount) else null
        if (success && withdrawal) {
            val comm = money(slab?.getString("retailer_comm") ?: "0")
            credit(me, "aeps_balance", amount + comm, "Micro ATM cash withdrawal", comm)
            payDistributor(me, slab)
        }
        record(me, "microatm", r["transactionType"], amount, success, "Micro ATM", "", r["card_number"], slab, opbal, r["rrn"].ifEmpty { nextId("RRN") })
        ok(if (success) "Transaction successful" else r["message"])
    }

    fun report(r: Request, of: (String) -> Boolean): List<JSONObject> = list("aeps_txns").objects().filter {
        of(it.getString("service")) && visible(r.me, it.getString("cus_id")) &&
                it.getString("aeps_date_time").substring(0, 10) in r["fromDate"]..r["toDate"]
    }.reversed()

    route("/aeps/aeps_history") { r ->
        val mine = if (r.me.getString("cus_type") == "retailer") "retailer_commission" else "distributor_commission"
        val rows = report(r) { it != "aadharpay" }.filter { r["type"] != "commission" || money(it.getString(mine)).signum() > 0 }
        ok("AEPS history", "result" to JSONArray(rows))
    }

    route("/aeps/aadharPayHistory") { r -> ok("Aadhaar pay history", "result" to JSONArray(report(r) { it == "aadharpay" })) }

    route("/aeps/aeps_ledger") { r ->
        val rows = users().objects().filter { visible(r.me, it.getString("cus_id")) }.flatMap { u ->
            ledgerOf(u, r["fromDate"], r["toDate"]).filter { it.getString("balance") == "aeps_balance" }.map {
                val credit = it.getString("type") == "credit"
                JSONObject().put("aeps_txn_id", it.getString("ledger_id")).put("aeps_txn_agentid", u.getString("cus_id"))
                    .put("aeps_txn_recrefid", "").put("microatm_recrefid", "").put("aeps_txn_opbal", it.getString("opbal"))
                    .put("aeps_txn_crdt", if (credit) it.getString("amount") else "0.00").put("aeps_txn_dbdt", if (credit) "0.00" else it.getString("amount"))
                    .put("aeps_txn_clbal", it.getString("clbal")).put("aeps_txn_type", it.getString("type"))
                    .put("aeps_txn_date", it.getString("date")).put("aeps_txn_comment", it.getString("comment")).put("cus_name", u.getString("cus_name"))
            }
        }
        ok("AEPS ledger", "result" to JSONArray(rows))
    }
}
