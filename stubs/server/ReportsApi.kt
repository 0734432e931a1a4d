/*
 * Stand-in backend: the reports, the distributor's users, the profile and support (see Backend.kt).
 * Lists that other areas record (data "recharges", "disputes", "fund_requests", "purchases",
 * "book_orders") are read with optJSONArray, so one that no one has recorded yet is empty; each
 * answer row carries exactly the fields its screen's model reads.
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom

fun Backend.installReports() {
    val random = SecureRandom()
    val day = Regex("\\d{4}-\\d{2}-\\d{2}")

    fun records(key: String) = (data.optJSONArray(key) ?: JSONArray()).objects()

    /** The user and every user under them (a distributor's retailers, a master's distributors and theirs). */
    fun scope(me: JSONObject): Set<String> {
        val ids = linkedSetOf(me.getString("cus_id"))
        while (ids.addAll(users().objects().filter { it.optString("parent_id") in ids }.map { it.getString("cus_id") })) Unit
        return ids
    }

    /** The dates asked (yyyy-MM-dd), refused when either is missing or they are in the wrong order. */
    fun dates(r: Request): ClosedRange<String> {
        if (!r["fromDate"].matches(day) || !r["toDate"].matches(day) || r["fromDate"] > r["toDate"]) throw Fail("Invalid date")
        return r["fromDate"]..r["toDate"]
    }

    fun name(id: String) = user(id)?.getString("cus_name") ?: ""

    /** A copy of a record with just these fields, each a string ("" when the record lacks it). */
    fun pick(record: JSONObject, vararg fields: String) =
        JSONObject().also { row -> fields.forEach { row.put(it, record.optString(it)) } }

    fun list(rows: List<JSONObject>): JSONObject {
        if (rows.isEmpty()) throw Fail("No records found")
        return ok("Records found", "result" to JSONArray(rows))
    }

    fun wallet(r: Request) = ledgerOf(r.me, dates(r).start, dates(r).endInclusive).filter { it.getString("balance") == "wallet" }

    route("/appapi/ledgerfromto") { r -> list(wallet(r)) }

    route("/appapi/viewcreditwallet") { r -> list(wallet(r).filter { it.getString("type") == "credit" }) }

    route("/appapi/viewmyfundreq") { r ->
        val range = dates(r)
        list(records("fund_requests").filter { it.optString("cus_id") == r.me.getString("cus_id") && it.optString("date").take(10) in range }
            .map { pick(it, "req_id", "date", "amount", "pay_mode", "bank", "ref_no", "status") })
    }

    fun recharges(me: JSONObject) = scope(me).let { ids -> records("recharges").filter { it.optString("cus_id") in ids } }

    fun rechargeRow(it: JSONObject) =
        pick(it, "txn_id", "reqdate", "operatorname", "mobileno", "amount", "status").put("cus_name", name(it.optString("cus_id")))

    route("/appapi/rechargehistorybymobile") { r ->
        list(recharges(r.me).filter { it.optString("mobileno") == r["mobile"] }.map { rechargeRow(it) })
    }

    route("/appapi/rechargehistorybydate") { r ->
        val range = dates(r)
        list(recharges(r.me).filter { it.optString("reqdate").take(10) in range }.map { rechargeRow(it) })
    }

    // Asked with dates: the commission the user earned on each successful recharge of theirs or of
    // the users under them (the recharge's field named as the user's type). Without: the slabs.
    route("/appapi/getcommslab") { r ->
        if (r["fromDate"].isEmpty() && r["toDate"].isEmpty()) {
            list(records("commission_slabs"))
        } else {
            val range = dates(r)
            list(recharges(r.me).filter { it.optString("status").equals("success", true) && it.optString("reqdate").take(10) in range }
                .map { rechargeRow(it).put("commission", it.optString(r.me.getString("cus_type"), "0.00")) })
        }
    }

    route("/appapi/disputehistory") { r ->
        val range = dates(r)
        val ids = scope(r.me)
        list(records("disputes").filter { it.optString("cus_id") in ids && it.optString("ticket_date").take(10) in range }.map {
            pick(it, "t_id", "ticket_date", "issue", "message", "mobileno", "rec_id", "dispute_status", "status")
                .put("cus_name", name(it.optString("cus_id")))
        })
    }

    route("/appapi/purchaseHistory") { r ->
        list(records("purchases").filter { it.optString("cus_id") == r.me.getString("cus_id") }.map {
            pick(it, "product_name", "product_image", "product_description", "purchase_date", "purchase_status",
                "delivery_date", "delivery_address", "amount", "quantity")
        })
    }

    route("/appapi/bookNotificationOrderHistory") { r ->
        list(records("book_orders").filter { it.optString("cus_id") == r.me.getString("cus_id") }.map {
            pick(it, "bookNotificationOrderId", "cus_id", "description", "order_date", "order_image", "order_satus", "delivery_date")
        })
    }

    fun userRow(it: JSONObject) = pick(it, "cus_id", "cus_name", "cus_mobile").put("clbal", it.getString("wallet"))

    fun myUsers(me: JSONObject) = (scope(me) - me.getString("cus_id")).map { user(it)!! }

    route("/appapi/user_list") { r -> list(myUsers(r.me).map { userRow(it) }) }

    route("/appapi/user_list_byname_or_mobile") { r ->
        val search = r["search"].trim()
        if (search.isEmpty()) throw Fail("Enter name or mobile")
        list(myUsers(r.me).filter { it.getString("cus_name").contains(search, true) || it.getString("cus_mobile").contains(search) }
            .map { userRow(it) })
    }

    route("/appapi/getAllDistributor") { r ->
        list(scope(r.me).map { user(it)!! }.filter { it.getString("cus_type") == "distributor" }.map { userRow(it) })
    }

    // CreateRetailerActivity reads "result" whether or not the user is made.
    route("/appapi/create_retailer_api") { r ->
        val refusal = when {
            r.me.getString("cus_type") == "retailer" -> "Only a distributor can create a retailer"
            !r["mobile"].matches(Regex("[6-9]\\d{9}")) -> "Invalid mobile number"
            userByMobile(r["mobile"]) != null -> "Mobile number is already registered"
            r["dist_id"] !in scope(r.me) || user(r["dist_id"])?.getString("cus_type") != "distributor" -> "Invalid distributor"
            r["name"].isBlank() -> "Enter name"
            else -> null
        }
        if (refusal != null) return@route JSONObject().put("status", "false").put("message", refusal).put("result", refusal)
        val password = "Tk" + (100000 + random.nextInt(900000))
        val pin = String.format("%04d", random.nextInt(10000))
        val id = (users().objects().maxOf { it.getString("cus_id").toInt() } + 1).toString()
        users().put(
            newUser().put("cus_id", id).put("cus_name", r["name"]).put("cus_mobile", r["mobile"]).put("cus_email", r["email"])
                .put("cus_type", "retailer").put("cus_pass", password).put("cus_pin", pin).put("cus_outlate", r["outlet_name"])
                .put("cus_address", r["address"]).put("cus_pincode", r["pincode"]).put("adhaar_kyc_status", "pending")
                .put("loginotp", "without_otp").put("permission", "1").put("status", "active").put("parent_id", r["dist_id"])
                .put("wallet", "0.00").put("aeps_balance", "0.00").put("aadhar_balance", "0.00")
        )
        sms.add(r["mobile"] to "Welcome ${r["name"]}. Your login password is $password and your PIN is $pin")
        val message = "Retailer created successfully"
        ok(message, "result" to message)
    }

    route("/appapi/profile") { r ->
        ok("Profile", "result" to pick(r.me, "cus_id", "cus_name", "cus_mobile", "cus_email", "cus_outlate", "cus_type"))
    }

    route("/applogin/kycPersonal") { r ->
        val kyc = data.optJSONObject("kyc")?.optJSONObject(r.me.getString("cus_id")) ?: throw Fail("KYC details not found")
        ok("KYC details", "result" to pick(kyc, "cus_adharno", "cus_panno", "cus_dob", "cus_address", "cus_pincode", "cus_city",
            "cus_state", "cus_country").put("cus_name", r.me.getString("cus_name")).put("cus_email", r.me.optString("cus_email"))
            .put("cus_mobile", r.me.getString("cus_mobile")))
    }

    route("/appapi/changepin") { r ->
        if (r["old_pin"] != r.me.getString("cus_pin")) throw Fail("Old PIN is incorrect")
        if (!r["new_pin"].matches(Regex("\\d{4}"))) throw Fail("Enter 4 digit PIN")
        r.me.put("cus_pin", r["new_pin"])
        ok("PIN changed successfully")
    }

    route("/appapi/changepassword") { r ->
        if (r["old_password"] != r.me.getString("cus_pass")) throw Fail("Old password is incorrect")
        if (r["new_password"].length < 6) throw Fail("Password must be at least 6 characters")
        r.me.put("cus_pass", r["new_password"])
        ok("Password changed successfully")
    }

    route("/appapi/support") { list(records("support")) }
}
