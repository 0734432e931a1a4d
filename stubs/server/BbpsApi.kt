/*
 * Stand-in backend: BBPS bill payments (see Backend.kt). The billers per category, with their
 * parameters, fetch and validation support and amount limits, are seed.json's "bbps_billers"
 * (amounts in paise). A consumer's bill is computed from the biller and the consumer number (the
 * first parameter) and is due until paid in the month. Fetches and validations are kept as
 * requests ("bbps_requests") that a payment names; payments are kept in "bbps_txns". The pay
 * request's billerResponse, additionalInfo and amountInfo come as XML made with org.json.XML (or
 * the biller's JSON, or empty) and are read back here. A biller's refusal of a fetch or validation
 * comes, as the screens expect, as a plain-text message in a "true" status.
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory

fun Backend.installBbps() {
    fun billers() = data.getJSONArray("bbps_billers").objects()
    fun biller(id: String) = billers().firstOrNull { it.getString("blr_id") == id } ?: throw Fail("Invalid biller id")
    fun list(key: String): JSONArray = data.optJSONArray(key) ?: JSONArray().also { data.put(key, it) }
    fun rupees(paise: Long) = Backend.format(BigDecimal(paise).movePointLeft(2))
    fun refuse(message: String) = JSONObject().put("status", "true").put("message", message)

    /** The values posted for the biller's parameters, by name ("(optional)" dropped), or why not. */
    fun values(biller: JSONObject, inputParams: String): Pair<List<String>, String?> {
        val posted = (if (inputParams.startsWith("[")) JSONArray(inputParams) else JSONArray()).objects()
            .associate { it.optString("paramName").removeSuffix("(optional)") to it.optString("paramValue").trim() }
        val values = biller.getJSONArray("params").objects().map { it to (posted[it.getString("paramName")] ?: "") }
        for ((param, value) in values) {
            val name = param.getString("paramName")
            if (value.isEmpty() && param.getString("isOptional") == "false") return values.map { it.second } to "Please enter $name"
            if (value.isNotEmpty() && (value.length !in param.getString("minLength").toInt()..param.getString("maxLength").toInt()
                        || (param.getString("dataType") == "NUMERIC" && !value.all { it.isDigit() }))) {
                return values.map { it.second } to "Invalid $name"
            }
        }
        return values.map { it.second } to null
    }

    fun paidThisMonth(billerId: String, consumer: String) = list("bbps_txns").objects().any {
        it.getString("billerId") == billerId && it.getString("consumer") == consumer && it.getString("txn_date").startsWith(now().substring(0, 7))
    }

    /** A consumer's bill this month: its amount (paise, whole rupees) comes from the biller and the consumer. */
    fun bill(biller: JSONObject, consumer: String, name: String): JSONObject {
        val seed = Math.floorMod((biller.getString("blr_id") + consumer).hashCode(), 1900)
        val day = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
        val cal = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        val billDate = day.format(cal.time)
        cal.add(Calendar.DAY_OF_MONTH, 20)
        return JSONObject().put("customerName", name).put("billAmount", ((100 + seed) * 100L).toString())
            .put("billDate", billDate).put("dueDate", day.format(cal.time))
            .put("billNumber", "BN" + now().substring(0, 7).replace("-", "") + (1000 + seed))
    }

    fun request(kind: String, r: Request, biller: JSONObject, consumer: String, bill: JSONObject?): String {
        val id = nextId("BR")
        list("bbps_requests").put(JSONObject().put("request_id", id).put("kind", kind).put("cus_id", r.me.getString("cus_id"))
            .put("billerId", biller.getString("blr_id")).put("consumer", consumer).put("bill", bill))
        return id
    }

    route("/appapi/walletBalance") { r ->
        val asked = userByMobile(r["cus_id"]) ?: user(r["cus_id"])
        if (asked == null || asked.getString("cus_id") != r.me.getString("cus_id")) throw Fail("Invalid user")
        ok("Wallet balance", "walletBalance" to r.me.getString("wallet"))
    }

    route("/Bbps/getBillerList") { r ->
        val found = billers().filter { it.getString("category") == r["blr_category_name"] }
        if (found.isEmpty()) throw Fail("No billers found for ${r["blr_category_name"]}")
        ok("Biller list", "result" to JSONArray(found.map {
            JSONObject().put("blr_id", it.getString("blr_id")).put("blr_name", it.getString("blr_name")).put("op_id", it.getString("op_id"))
        }))
    }

    route("/Bbps/getBillerInfo") { r ->
        val b = biller(r["billerId"])
        val params = b.getJSONArray("params")
        val info = JSONObject().put("billerId", b.getString("blr_id")).put("billerName", b.getString("blr_name"))
            .put("billerCategory", b.getString("category"))
            .put("billerFetchRequiremet", b.getString("fetch")).put("billerPaymentExactness", b.getString("exactness"))
            .put("billerSupportBillValidation", b.getString("validation"))
            .put("billerMinAmount", b.getString("min_amount")).put("billerMaxAmount", b.getString("max_amount"))
            // one parameter comes as an object, as the biller's XML turned into JSON gives it
            .put("billerInputParams", JSONObject().put("paramInfo", if (params.length() == 1) params.get(0) else params))
        JSONObject().put("status", "true").put("message", JSONObject().put("biller", info))
    }

    route("/Bbps/billFetchRequest") { r ->
        val b = biller(r["billerId"])
        if (b.getString("fetch") == "NOT_SUPPORTED") return@route refuse("Bill fetch is not supported for this biller")
        val (values, error) = values(b, r["reqparam"])
        if (error != null) return@route refuse(error)
        if (paidThisMonth(b.getString("blr_id"), values[0])) return@route refuse("No bill is due for this consumer")
        val bill = bill(b, values[0], "Customer " + values[0].takeLast(4))
        val id = request("fetch", r, b, values[0], bill)
        JSONObject().put("status", "true").put("request_id", id).put("message", JSONObject().put("billerResponse", bill)
            .put("additionalInfo", JSONObject().put("info", JSONArray()
                .put(JSONObject().put("infoName", "Bill Period").put("infoValue", now().substring(0, 7)))
                .put(JSONObject().put("infoName", "Consumer Number").put("infoValue", values[0]))))
            .put("amountInfo", JSONObject().put("amount", bill.getString("billAmount")).put("currency", "356").put("custConvFee", "0")))
    }

    route("/Bbps/billValidation") { r ->
        val b = biller(r["billerId"])
        if (b.getString("validation") == "NOT_SUPPORTED") return@route refuse("Bill validation is not supported for this biller")
        val (values, error) = values(b, r["inputParams"])
        if (error != null) return@route refuse(error)
        JSONObject().put("status", "true").put("request_id", request("validation", r, b, values[0], null))
            .put("message", JSONObject().put("responseReason", "Successful"))
    }

    route("/Bbps/billPayRequest") { r ->
        val me = r.me
        if (r["cus_id"] != me.getString("cus_id")) throw Fail("Invalid user")
        val b = biller(r["billerId"])
        val (values, error) = values(b, r["inputParams"])
        if (error != null) throw Fail(error)
        val consumer = values[0]
        val amount = r["amount"].toLongOrNull() ?: throw Fail("Invalid amount")
        val min = b.getString("min_amount").toLong()
        val max = b.getString("max_amount").toLong()
        if (amount !in min..max) throw Fail("Amount should be between ₹${rupees(min)} and ₹${rupees(max)}")

        val req = list("bbps_requests").objects().firstOrNull { it.getString("request_id") == r["requestId"] }
        if (r["requestId"].isNotEmpty() && (req == null || req.getString("cus_id") != me.getString("cus_id")
                    || req.getString("billerId") != b.getString("blr_id") || req.getString("consumer") != consumer)) {
            throw Fail("Invalid request id")
        }
        if (req == null && (b.getString("fetch") == "MANDATORY" || b.getString("validation") == "MANDATORY")) {
            throw Fail("Please fetch or validate the bill first")
        }
        if (req != null && req.optBoolean("used")) throw Fail("This bill request is already paid")

        // the parts as the app sent them: XML read back, the biller's JSON, or nothing
        val parts = listOf("billerResponse", "additionalInfo", "amountInfo").associateWith { readPart(r[it]) }
        val fetched = req?.optJSONObject("bill")
        var customerName = ""
        if (fetched != null) {
            val sent = parts.getValue("billerResponse")
            if (sent.optString("billAmount") != fetched.getString("billAmount") || sent.optString("billNumber") != fetched.getString("billNumber")) {
                throw Fail("Bill details do not match the fetched bill")
            }
            customerName = sent.optString("customerName")
            val due = fetched.getString("billAmount").toLong()
            val allowed = when (b.getString("exactness")) {
                "Exact" -> amount == due
                "Exact and above" -> amount >= due
                else -> true
            }
            if (!allowed) throw Fail("Amount must be ${if (b.getString("exactness") == "Exact") "equal to" else "at least"} the bill amount ₹${rupees(due)}")
        }

        debit(me, "wallet", BigDecimal(amount).movePointLeft(2), "BBPS bill payment ${b.getString("blr_name")} $consumer")
        req?.put("used", true)
        val txn = JSONObject().put("txn_id", nextId("BB")).put("txn_date", now()).put("cus_id", me.getString("cus_id"))
            .put("billerId", b.getString("blr_id")).put("biller_name", b.getString("blr_name")).put("consumer", consumer)
            .put("customer_name", customerName).put("amount", rupees(amount)).put("request_id", r["requestId"])
            .put("operator", r["operator"]).put("status", "Success")
            .put("additional_info", parts.getValue("additionalInfo")).put("amount_info", parts.getValue("amountInfo"))
        list("bbps_txns").put(txn)
        ok("Transaction Successful", "result" to JSONObject().put("mess", "Transaction Successful")
            .put("txn_id", txn.getString("txn_id")).put("txn_date", txn.getString("txn_date")))
    }
}

/** One part of a pay request: XML (a run of elements, as org.json.XML writes it), JSON, or empty. */
private fun readPart(text: String): JSONObject = when {
    text.isBlank() -> JSONObject()
    text.trimStart().startsWith("{") -> JSONObject(text)
    else -> elementToJson(
        DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(("<part>$text</part>").byteInputStream()).documentElement
    ) as? JSONObject ?: throw Fail("Invalid bill details")
}

/** An element with child elements becomes an object (repeated names an array), a leaf its text. */
private fun elementToJson(element: Element): Any {
    val children = (0 until element.childNodes.length).map { element.childNodes.item(it) }.filterIsInstance<Element>()
    if (children.isEmpty()) return element.textContent
    val json = JSONObject()
    for (child in children) json.accumulate(child.tagName, elementToJson(child))
    return json
}
