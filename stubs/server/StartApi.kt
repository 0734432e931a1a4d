/*
 * Stand-in backend: what the dashboards ask (balances, banners, the user's standing, service
 * switches and their paid activation, pages, logout), add money by UPI, the shop
 * offers and their purchase, booking from the login notification, and the app store's current
 * version of the app (see Backend.kt).
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal

/** The services in the order the app reads getAllServicesStatus's answer, by position. */
private val SERVICE_ORDER = listOf("dmt", "aeps", "recharge", "bbps", "microatm", "adharpay", "cashdeposit", "payout")

/** What a user made in the app starts with, as the seed users have it: KYC pending, every service available, none activated. */
fun newUser(): JSONObject = JSONObject().put("aeps_kyc_status", "pending").put("newaepskyc_status", "pending")
    .put("login_status", "loggedin").put("fcm_token", "").put("services", JSONObject(SERVICE_ORDER.associateWith { "active" }))
    .put("activated", JSONObject(listOf("aeps", "adharpay", "microatm", "dmt").associateWith { "inactivate" }))

fun Backend.installStart() {
    val files = baseUrl.removeSuffix("index.php")

    fun list(key: String): JSONArray {
        if (!data.has(key)) data.put(key, JSONArray())
        return data.getJSONArray(key)
    }

    /** {"status":"false"} with the text under "result" too, for the screens that read it there. */
    fun refusal(message: String?) = JSONObject().put("status", "false").put("message", message).put("result", message)

    route("/appapi/aepsBalance") { r -> ok("AEPS balance", "AEPSBalance" to r.me.getString("aeps_balance")) }

    route("/appapi/adharBalance") { r -> ok("Aadhaar Pay balance", "AdharBalance" to r.me.getString("aadhar_balance")) }

    route("/appapi/dashboard") { r ->
        val me = r.me
        val board = data.getJSONObject("dashboard")
        val earning = ledgerOf(me, today(), today()).fold(Backend.money("0")) { sum, it -> sum + Backend.money(it.getString("commission")) }
        val cus = JSONObject(me.toString())
            .put("avability_status", if (me.getString("status") == "active") "0" else "1")
        val banners = JSONArray()
        board.getJSONArray("banners").objects().forEach { banners.put(JSONObject().put("bid", it.getString("bid")).put("image", files + it.getString("image"))) }
        val notifications = JSONArray()
        board.getJSONArray("login_notifications").objects().forEach {
            notifications.put(JSONObject(it.toString()).put("notification_image", files + it.getString("notification_image")))
        }
        ok("Dashboard", "earning" to Backend.format(earning), "voice" to files + board.getString("voice"),
            "banner" to banners, "cusData" to JSONArray().put(cus), "panel_slider" to board.getJSONArray("news"),
            "login_notification" to notifications)
    }

    route("/appapi/cusdetails") { r ->
        ok("Customer details", "AEPSBalance" to JSONArray().put(JSONObject()
            .put("aeps_kyc_status", r.me.getString("aeps_kyc_status"))
            .put("newaepskyc_status", r.me.getString("newaepskyc_status"))))
    }

    route("/appapi/getAllServicesStatus") { r ->
        val services = r.me.getJSONObject("services")
        val result = JSONArray()
        SERVICE_ORDER.forEach { result.put(JSONObject().put("service", it).put("status", services.getString(it))) }
        ok("Services status", "result" to result)
    }

    fun activation(r: Request, service: String) = r.me.getJSONObject("activated").getString(service)

    // also asked as the DMT status: one answer serves both
    route("/aeps/checkservicestatus") { r ->
        val admin = data.getJSONObject("admin_services")
        ok("Service status", "result" to JSONArray().put(JSONObject()
            .put("aeps_service", activation(r, "aeps")).put("dmt_service", activation(r, "dmt"))
            .put("dmt_service_by_admin", admin.getString("dmt")).put("payout_service_by_admin", admin.getString("payout"))))
    }

    route("/aeps/checkcashdepositeservicestatus") { r ->
        ok("Service status", "result" to JSONArray().put(JSONObject().put("aeps_service", activation(r, "aeps"))))
    }

    route("/aeps/checkadharpayservicestatus") { r ->
        ok("Service status", "result" to JSONArray().put(JSONObject().put("adharpay_service", activation(r, "adharpay"))))
    }

    route("/aeps/checkmicroatmservicestatus") { r ->
        ok("Service status", "result" to JSONArray().put(JSONObject().put("microatm_service", activation(r, "microatm"))))
    }

    // DMT's charge is the one the DMT area's getdmtserviceamt answers
    fun fee(service: String) =
        if (service == "dmt") data.getJSONObject("dmt_settings").getString("service_amount") else data.getJSONObject("service_fees").getString(service)

    route("/aeps/getaepsserviceamt") { ok("Activation charge", "result" to JSONArray().put(JSONObject().put("tekdigi", fee("aeps")))) }

    route("/aeps/getadharpayserviceamt") { ok("Activation charge", "result" to JSONArray().put(JSONObject().put("tekdigi", fee("adharpay")))) }

    route("/aeps/getmicroatmserviceamt") { ok("Activation charge", "result" to JSONArray().put(JSONObject().put("tekdigi", fee("microatm")))) }

    /**
     * A payment by UPI: taken, once, from the wallet that this UPI transaction credited. The app posts that credit
     * (add_wallet_balance) along with it, so it may come second: waited for a few seconds, other requests answered meanwhile.
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    fun paidByUpi(me: JSONObject, ids: List<String>, amount: BigDecimal, comment: String) {
        fun credit() = list("upi_payments").objects().firstOrNull { it.getString("transaction_id") in ids && it.getString("cus_id") == me.getString("cus_id") }
        val until = System.currentTimeMillis() + 3000
        while (credit() == null && ids.any { it.isNotEmpty() } && System.currentTimeMillis() < until) (this as Object).wait(20)
        val payment = credit() ?: throw Fail("Invalid UPI transaction")
        if (payment.has("spent_on")) throw Fail("Transaction already used")
        debit(me, "wallet", amount, comment)
        payment.put("spent_on", comment)
    }

    /** Paid activation of a service: its charge from the wallet, or from the wallet credit of a UPI payment not used before. */
    fun activate(r: Request, service: String): JSONObject {
        val me = r.me
        if (!me.getJSONObject("activated").has(service)) throw Fail("Invalid service")
        val amount = Backend.money(r["amount"])
        if (amount.compareTo(Backend.money(fee(service))) != 0) throw Fail("Invalid amount")
        when (r["payment_method"]) {
            "wallet" -> debit(me, "wallet", amount, "Service activation: $service")
            "upi" -> paidByUpi(me, listOf(r["transaction_id"]), amount, "Service activation: $service")
            else -> throw Fail("Invalid payment method")
        }
        me.getJSONObject("activated").put(service, "activate")
        return ok("Service activated successfully")
    }

    route("/aeps/activateservicestatus") { r ->
        if (r["service_type"] !in listOf("aeps", "adharpay", "microatm")) throw Fail("Invalid service")
        activate(r, r["service_type"])
    }

    route("/Dmt_transaction/activatedmtservicestatus") { r -> activate(r, "dmt") }

    route("/appapi/getPagesDetails") { ok("Pages", "result" to JSONArray().put(data.getJSONObject("pages"))) }

    route("/appapi/userlogout") { r ->
        forgetTokens(r.me)
        ok("Logged out successfully")
    }

    route("/appapi/getupidetails") { ok("UPI details", "result" to JSONArray().put(data.getJSONObject("upi_details"))) }

    // after the UPI app reported success: the payment's id may credit the wallet once
    route("/appapi/add_wallet_balance") { r ->
        val me = r.me
        if (r["transactionId"].isEmpty() || r["transactionId"] == "null") throw Fail("Invalid UPI transaction")
        if (list("upi_payments").objects().any { it.getString("transaction_id") == r["transactionId"] }) throw Fail("Transaction already used")
        val amount = Backend.money(r["amount"])
        credit(me, "wallet", amount, "Added by UPI: ${r["transactionId"]}")
        list("upi_payments").put(JSONObject().put("transaction_id", r["transactionId"]).put("refno", r["refno"]).put("cus_id", me.getString("cus_id"))
            .put("amount", Backend.format(amount)).put("purpose", "wallet").put("date", now()))
        ok("Money added to your wallet", "walletBalance" to me.getString("wallet"))
    }

    route("/appapi/offers") {
        val result = JSONArray()
        data.getJSONArray("product_offers").objects().forEach { result.put(JSONObject(it.toString()).put("product_image", files + it.getString("product_image"))) }
        ok("Offers", "result" to result)
    }

    route("/appapi/puchaseOffer") { r ->
        try {
            val me = r.me
            val offer = data.getJSONArray("product_offers").objects().firstOrNull { it.getString("offer_id") == r["offer_id"] } ?: throw Fail("Invalid offer")
            val quantity = r["quantity"].toIntOrNull()?.takeIf { it > 0 } ?: throw Fail("Invalid quantity")
            if (r["name"].isEmpty() || r["address"].isEmpty() || r["pincode"].isEmpty()) throw Fail("Invalid address")
            val amount = Backend.money(r["amount"])
            val paid = r["payment_status"] == "payment_success"
            if (paid) {
                val available = offer.getString("available_quantity").toInt()
                if (available < quantity) throw Fail("Insufficient Stock")
                when (r["payment_type"]) {
                    "wallet" -> debit(me, "wallet", amount, "Offer: ${offer.getString("product_name")}")
                    // the UPI payment's id comes as transaction_id or transaction_ref: the callers swap them
                    "upi" -> paidByUpi(me, listOf(r["transaction_id"], r["transaction_ref"]), amount, "Offer: ${offer.getString("product_name")}")
                    else -> throw Fail("Invalid payment type")
                }
                offer.put("available_quantity", (available - quantity).toString())
                if (available == quantity) offer.put("stock", "outofstock")
            }
            list("purchases").put(JSONObject().put("purchase_id", nextId("PO")).put("cus_id", me.getString("cus_id"))
                .put("offer_id", r["offer_id"]).put("product_name", offer.getString("product_name"))
                .put("product_image", files + offer.getString("product_image")).put("product_description", offer.getString("product_description"))
                .put("purchase_date", now()).put("purchase_status", if (paid) "ordered" else "payment failed").put("delivery_date", "")
                .put("delivery_address", "${r["name"]}, ${r["address"]}, ${r["pincode"]}").put("amount", Backend.format(amount))
                .put("quantity", quantity.toString()).put("payment_type", r["payment_type"])
                .put("transaction_id", r["transaction_id"]).put("transaction_ref", r["transaction_ref"]))
            if (!paid) throw Fail("Payment failed: the order is not placed")
            ok("Order placed", "result" to "Your order has been placed successfully")
        } catch (e: Fail) {
            refusal(e.message)
        }
    }

    route("/appapi/bookNotificationOrder") { r ->
        try {
            val me = r.me
            if (r["name"].isEmpty() || r["mobile"].isEmpty() || r["address"].isEmpty() || r["pincode"].isEmpty()) throw Fail("Invalid details")
            list("book_orders").put(JSONObject().put("bookNotificationOrderId", nextId("BO")).put("cus_id", me.getString("cus_id"))
                .put("description", r["notification"]).put("order_date", now()).put("order_image", r["notificationImage"])
                .put("order_satus", "booked").put("delivery_date", "").put("name", r["name"]).put("mobile", r["mobile"])
                .put("email", r["email"]).put("address", r["address"]).put("pincode", r["pincode"]))
            ok("Order booked", "result" to "Your order has been booked")
        } catch (e: Fail) {
            refusal(e.message)
        }
    }

    // the app store's page for the app (GetVersionCode asks it at tiktik.store_url)
    open("/store/details") { ok("App details", "softwareVersion" to data.getString("store_version")) }
}
