/*
 * Stand-in backend: operators, circles and plans; mobile/DTH recharges and bill payments (electricity,
 * FASTag, gas, LPG, water, insurance, loan, landline); the recharge report and its disputes (see Backend.kt).
 * Every recharge and bill payment is one record in data "recharges", carrying the fields the recharge
 * report shows (RecentRechargeHistoryModal) and those the recent-five lists read (RecentRechargeModal).
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

fun Backend.installRecharge() {
    fun operators() = data.getJSONArray("operators").objects()
    fun operator(code: String) = operators().firstOrNull { it.getString("opcodenew") == code }
    fun records() = data.getJSONArray("recharges")
    fun series(mobile: String) = data.getJSONArray("number_series").objects().firstOrNull { mobile.startsWith(it.getString("prefix")) }
    fun bill(opcode: String, consumer: String) =
        data.getJSONArray("bills").objects().firstOrNull { it.getString("operator") == opcode && it.getString("consumer") == consumer.trim() }
    fun billView(bill: JSONObject) = JSONObject().put("account", bill.getString("consumer"))
        .put("customername", bill.getString("customername")).put("dueamount", bill.getString("dueamount"))
        .put("billdate", bill.getString("billdate")).put("duedate", bill.getString("duedate"))
    fun plans(opcode: String, circle: String): JSONObject {
        val list = data.getJSONArray("plans").objects().filter { it.getString("operator") == opcode && it.getString("circle") == circle }
        if (list.isEmpty()) throw Fail("No plans found")
        return ok("Plans", "result" to JSONObject().put("records", JSONArray(list)))
    }

    /** Debits the wallet (unless the operator refused: failure) and records the transaction, with each level's commission from its slab, paid on success. */
    fun pay(r: Request, op: JSONObject, number: String, failure: String?): JSONObject {
        val me = r.me
        if (number.isBlank()) throw Fail("Invalid number")
        val amount = Backend.money(r["amount"])
        if (amount.signum() <= 0) throw Fail("Invalid amount")
        val opbal = me.getString("wallet")
        val txn = nextId("TX")
        if (failure == null) debit(me, "wallet", amount, "${op.getString("operatorname")} $number ($txn)")
        val slab = data.getJSONArray("commission_slabs").objects().firstOrNull { it.getString("slab_opcode") == op.getString("opcodenew") }
        fun commission(level: String) = Backend.format((amount * Backend.money(slab?.getString(level + "_comm") ?: "0")).movePointLeft(2))
        val record = JSONObject().put("txn_id", txn).put("recid", "RR" + txn.drop(2)).put("cus_id", me.getString("cus_id"))
            .put("cus_name", me.getString("cus_name")).put("cus_outlate", me.getString("cus_outlate"))
            .put("type", op.getString("opsertype").lowercase()).put("operator", op.getString("opcodenew"))
            .put("operatorname", op.getString("operatorname")).put("operator_image", op.getString("operator_image"))
            .put("qr_opcode", op.getString("qr_opcode")).put("mobileno", number.trim()).put("amount", Backend.format(amount))
            .put("txn_opbal", opbal).put("txn_clbal", me.getString("wallet"))
            .put("status", if (failure == null) "SUCCESS" else "FAILED").put("statusdesc", failure ?: "OP" + txn.drop(2))
            .put("circle", r["circle"]).put("optional_info", r["optional_info"]).put("mobile_number", r["mobile_number"])
            .put("tds", "0.00").put("retailer", commission("retailer")).put("distributor", commission("distributor")).put("master", commission("master"))
            .put("dispute_status", "").put("recmedium", "App").put("reqdate", now())
        records().put(record)
        if (failure == null) payCommissions(me, listOf("retailer", "distributor", "master").map { record.getString(it) }, "${op.getString("operatorname")} $number ($txn)")
        return record
    }

    route("/appapi/verifyPin") { r ->
        if (r["mobile"] != r.me.getString("cus_mobile")) throw Fail("Mobile number does not match your account")
        if (r["pin"] != r.me.getString("cus_pin")) throw Fail("Invalid PIN")
        ok("PIN verified")
    }

    route("/appapi/getOperators") { r ->
        val list = operators().filter { it.getString("opsertype").equals(r["operator_type"], true) }
        if (list.isEmpty()) throw Fail("No operators found")
        ok("Operators", "result" to JSONArray(list))
    }

    route("/appapi/getcircle") { _ -> ok("Circles", "result" to data.getJSONArray("circles")) }

    route("/appapi/getOperator") { r ->
        val found = series(r["mobile"]) ?: throw Fail("Operator not found for this number")
        val op = operator(found.getString("operator"))!!
        val circle = data.getJSONArray("circles").objects().first { it.getString("circle_id") == found.getString("circle") }
        ok("Operator found", "result" to JSONObject()
            .put("0", JSONObject().put("operatorname", op.getString("operatorname")).put("opcodenew", op.getString("opcodenew"))
                .put("operator_image", op.getString("operator_image")))
            .put("records", JSONObject().put("circle", circle.getString("circle_name")).put("circle_id", circle.getString("circle_id"))))
    }

    route("/appapi/roffer") { r ->
        val op = operators().firstOrNull { it.getString("opsertype") == "mobile" && it.getString("operatorname") == r["operator"] }
            ?: throw Fail("Invalid operator")
        val found = series(r["mobile"]) ?: throw Fail("Circle not found for this number")
        plans(op.getString("opcodenew"), found.getString("circle"))
    }

    route("/appapi/Dthinfo") { r ->
        val op = operator(r["operator"])?.takeIf { it.getString("opsertype") == "dth" } ?: throw Fail("Please select operator")
        if (r["dth_number"].isBlank()) throw Fail("Invalid subscriber ID")
        plans(op.getString("opcodenew"), "")
    }

    route("/appapi/ElectricityInfo") { r ->
        val op = operators().firstOrNull { it.getString("qr_opcode") == r["qr_opcode"] }
        val bill = op?.let { bill(it.getString("opcodenew"), r["consumerNumber"]) }
        if (op == null || bill == null) {
            val desc = if (op == null) "Invalid operator" else "No bill found for consumer number ${r["consumerNumber"]}"
            JSONObject().put("status", "false").put("message", desc)
                .put("result", JSONObject().put("records", JSONArray().put(JSONObject().put("desc", desc))))
        } else ok("Bill fetched", "result" to JSONObject().put("tel", bill.getString("consumer")).put("operator", op.getString("operatorname"))
            .put("records", JSONArray().put(JSONObject().put("CustomerName", bill.getString("customername"))
                .put("Billamount", bill.getString("dueamount")).put("Billdate", bill.getString("billdate")).put("Duedate", bill.getString("duedate")))))
    }

    route("/appapi/FastagInfo") { r ->
        ok("Bill fetched", "result" to billView(bill(r["qr_opcode"], r["consumerNumber"]) ?: throw Fail("No bill found for this number")))
    }

    route("/appapi/LoanRepaymentDetail") { r ->
        ok("Details fetched", "result" to billView(bill(r["operatorCode"], r["consumerNo"]) ?: throw Fail("No account found for this number")))
    }

    route("/appapi/checkIfSameRecharge") { r ->
        val amount = Backend.money(r["amount"])
        val since = System.currentTimeMillis() - 3 * 60_000
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        if (records().objects().any {
                it.getString("cus_id") == r.me.getString("cus_id") && it.getString("mobileno") == r["mobile"].trim() &&
                    it.getString("operator") == r["operator_code"] && Backend.money(it.getString("amount")).compareTo(amount) == 0 &&
                    it.getString("status") != "FAILED" && format.parse(it.getString("reqdate"))!!.time >= since
            }) throw Fail("The same recharge was made a moment ago")
        ok("No same recharge")
    }

    route("/rechargeapi/billpay") { r ->
        val op = operator(r["operator"])?.takeIf { it.getString("opsertype").lowercase() !in setOf("mobile", "dth") }
            ?: throw Fail("Please select a valid operator")
        val failure = if (bill(op.getString("opcodenew"), r["mobile"]) == null) "Invalid consumer number" else null
        val record = pay(r, op, r["mobile"], failure)
        val mess = if (failure != null) "Payment failed: $failure"
        else "Payment of Rs ${record.getString("amount")} to ${op.getString("operatorname")} for ${record.getString("mobileno")} is successful. Txn ID ${record.getString("txn_id")}"
        ok(mess, "mess" to mess, "result" to JSONObject().put("mess", mess).put("result", JSONObject().put("status", record.getString("status"))))
    }

    route("/rechargeapi/recharge") { r ->
        val op = operator(r["operator"])?.takeIf { it.getString("opsertype") in setOf("mobile", "dth") } ?: throw Fail("Please select operator")
        if (op.getString("opsertype") == "mobile" && !r["mobile"].matches(Regex("[6-9][0-9]{9}"))) throw Fail("Invalid mobile number")
        if (r["circle"].isNotEmpty() && data.getJSONArray("circles").objects().none { it.getString("circle_id") == r["circle"] }) throw Fail("Invalid circle")
        val record = pay(r, op, r["mobile"], null)
        val mess = "Recharge of Rs ${record.getString("amount")} on ${record.getString("mobileno")} is successful. Txn ID ${record.getString("txn_id")}"
        ok(mess, "result" to JSONObject().put("mess", mess).put("balance", r.me.getString("wallet")))
    }

    route("/appapi/getLastFiveRecharges") { r ->
        ok("Recent recharges", "result" to JSONArray(records().objects().filter {
            it.getString("cus_id") == r.me.getString("cus_id") && it.getString("type").equals(r["type"], true)
        }.reversed().take(5)))
    }

    route("/appapi/rechargeHistoryFromTo") { r ->
        val me = r.me.getString("cus_id")
        val mine = users().objects().filter { it.getString("cus_id") == me || it.optString("parent_id") == me }.map { it.getString("cus_id") }
        val list = records().objects().filter { it.getString("cus_id") in mine && it.getString("reqdate").substring(0, 10) in r["fromDate"]..r["toDate"] }
        if (list.isEmpty()) throw Fail("No recharges found between these dates")
        ok("Recharge history", "result" to JSONArray(list.reversed()))
    }

    route("/appapi/submitdispute") { r ->
        val record = records().objects().firstOrNull { it.getString("txn_id") == r["rec_id"] && it.getString("cus_id") == r.me.getString("cus_id") }
            ?: throw Fail("Recharge not found")
        if (record.getString("dispute_status") == "disputed") throw Fail("A dispute is already open for this recharge")
        if (r["message"].isBlank()) throw Fail("Please describe the issue")
        record.put("dispute_status", "disputed")
        val ticket = nextId("T")
        if (!data.has("disputes")) data.put("disputes", JSONArray())
        data.getJSONArray("disputes").put(JSONObject().put("t_id", ticket).put("ticket_date", now()).put("cus_id", record.getString("cus_id"))
            .put("cus_name", record.getString("cus_name")).put("rec_id", record.getString("txn_id")).put("mobileno", record.getString("mobileno"))
            .put("issue", "Recharge " + record.getString("status")).put("message", r["message"]).put("dispute_status", "disputed").put("status", "open"))
        ok("Dispute raised. Ticket ID $ticket")
    }
}
