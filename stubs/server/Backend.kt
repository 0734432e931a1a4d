/*
 * Stand-in for the app's backend, which can't be had here. A small HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver) that answers the paths AppApiCalls posts to, in the JSON the
 * calling screens parse, computed from each request and from in-memory state seeded from
 * seed.json beside this file. Each area's answers are in its own file (AuthApi.kt, ...); the files
 * they name are served by FilesApi.kt.
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

/** A refusal: answered as {"status":"false","message":...}. */
class Fail(message: String) : Exception(message)

/** One posted request: its form fields and, when its token is known, the logged-in user. */
class Request(val path: String, val params: Map<String, String>, val user: JSONObject?) {
    operator fun get(name: String): String = params[name] ?: ""
    /** The logged-in user; answered with the expired-token message when there is none. */
    val me: JSONObject get() = user ?: throw Fail(Backend.EXPIRED_TOKEN)
}

class Backend private constructor(private val server: HttpServer) {

    /** The value AppApiUrl's BASE_URL takes: tests set it as the property tiktik.base_url. */
    val baseUrl = "http://127.0.0.1:${server.address.port}/app/index.php"

    private val handlers = HashMap<String, (Request) -> JSONObject>()
    private val openPaths = HashSet<String>()

    /** The seed data, reloaded by reset(); areas keep their mutable lists in it. */
    lateinit var data: JSONObject
        private set
    private val tokens = HashMap<String, String>()
    private var counter = 0

    /** Messages the backend would send by SMS: (mobile, text). */
    val sms = ArrayList<Pair<String, String>>()

    /** The paths asked for, in order, so a test can see what a screen called. */
    val calls = ArrayList<String>()

    init {
        reset()
        installAuth()
        installDmt()
        installAeps()
        installReports()
        installBbps()
        installRecharge()
        installFunds()
        installStart()
        server.createContext("/app/index.php") { exchange -> answer(exchange) }
        server.createContext("/app/uploads/") { exchange -> serveFile(exchange) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /** Registers the answer for a path (as after index.php) that needs a logged-in user. */
    fun route(path: String, handler: (Request) -> JSONObject) {
        handlers[path] = handler
    }

    /** Registers the answer for a path that is asked before login. */
    fun open(path: String, handler: (Request) -> JSONObject) {
        handlers[path] = handler
        openPaths.add(path)
    }

    @Synchronized
    fun reset() {
        data = JSONObject(File(SEED).readText())
        tokens.clear()
        sms.clear()
        calls.clear()
        counter = 0
    }

    @Synchronized
    fun lastSms(mobile: String): String? = sms.lastOrNull { it.first == mobile }?.second

    fun users(): JSONArray = data.getJSONArray("users")

    fun user(id: String): JSONObject? = users().objects().firstOrNull { it.getString("cus_id") == id }

    fun userByMobile(mobile: String): JSONObject? = users().objects().firstOrNull { it.getString("cus_mobile") == mobile }

    fun newToken(user: JSONObject): String {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.getString("cus_id")
        return token
    }

    fun forgetTokens(user: JSONObject) {
        tokens.values.removeAll { it == user.getString("cus_id") }
    }

    /** A new id for a record: the prefix and a running number. */
    fun nextId(prefix: String): String = prefix + (100000 + ++counter)

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())

    fun today(): String = now().substring(0, 10)

    /**
     * Takes amount off one of the user's balances ("wallet", "aeps_balance", "aadhar_balance");
     * refuses when short. Like credit(), it records the movement in the ledger (data "ledger").
     */
    fun debit(user: JSONObject, balance: String, amount: BigDecimal, comment: String) {
        if (amount.signum() <= 0) throw Fail("Invalid amount")
        if (money(user.getString(balance)) < amount) throw Fail("Insufficient balance")
        move(user, balance, amount.negate(), comment)
    }

    /** commission: the part of amount that the user earned as commission (the dashboard's Today's Earning). */
    fun credit(user: JSONObject, balance: String, amount: BigDecimal, comment: String, commission: BigDecimal = BigDecimal.ZERO) {
        move(user, balance, amount, comment, commission)
    }

    /** Credits each level's share of a payment's commission to its wallet: the payer's, the distributor's above, the master's above that. */
    fun payCommissions(payer: JSONObject, shares: List<String>, what: String) {
        var level: JSONObject? = payer
        for (share in shares) {
            val amount = money(share)
            if (level == null) break
            if (amount.signum() > 0) credit(level, "wallet", amount, "Commission on $what", amount)
            level = user(level.optString("parent_id"))
        }
    }

    private fun move(user: JSONObject, balance: String, amount: BigDecimal, comment: String, commission: BigDecimal = BigDecimal.ZERO) {
        val before = money(user.getString(balance))
        user.put(balance, format(before + amount))
        if (!data.has("ledger")) data.put("ledger", JSONArray())
        data.getJSONArray("ledger").put(
            JSONObject()
                .put("ledger_id", nextId("L"))
                .put("cus_id", user.getString("cus_id"))
                .put("balance", balance)
                .put("type", if (amount.signum() < 0) "debit" else "credit")
                .put("amount", format(amount.abs()))
                .put("opbal", format(before))
                .put("clbal", user.getString(balance))
                .put("comment", comment)
                .put("commission", format(commission))
                .put("date", now())
        )
    }

    /** The user's ledger entries between two dates (yyyy-MM-dd, both included). */
    fun ledgerOf(user: JSONObject, from: String, to: String): List<JSONObject> =
        (data.optJSONArray("ledger") ?: JSONArray()).objects().filter {
            it.getString("cus_id") == user.getString("cus_id") && it.getString("date").substring(0, 10) in from..to
        }

    private fun answer(exchange: HttpExchange) {
        val body = try {
            val path = exchange.requestURI.path.removePrefix("/app/index.php")
            val params = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            dispatch(path, params).toString()
        } catch (e: Exception) {
            JSONObject().put("status", "false").put("message", e.toString()).toString()
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    fun dispatch(path: String, params: Map<String, String>): JSONObject {
        calls.add(path)
        val handler = handlers[path] ?: return JSONObject().put("status", "false").put("message", "No such path: $path")
        val user = tokens[params["token"] ?: ""]?.let { user(it) }
        return try {
            if (user == null && path !in openPaths) throw Fail(EXPIRED_TOKEN)
            handler(Request(path, params, user))
        } catch (e: Fail) {
            JSONObject().put("status", "false").put("message", e.message)
        }
    }

    private fun parseForm(body: String): Map<String, String> = body.split("&").filter { it.contains("=") }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    companion object {
        /** The message for an unknown or expired token: the app's R.string.error_expired_token. */
        const val EXPIRED_TOKEN = "Your session has expired. Please login again."
        const val SEED = "stubs/server/seed.json"

        /** Starts the stand-in on a free loopback port. */
        fun start(): Backend = Backend(HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0))

        fun money(text: String): BigDecimal = text.trim().toBigDecimalOrNull() ?: throw Fail("Invalid amount")

        fun format(amount: BigDecimal): String = amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }
}

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

/** {"status":"true","message":message} plus the given fields. */
fun ok(message: String, vararg fields: Pair<String, Any?>): JSONObject {
    val answer = JSONObject().put("status", "true").put("message", message)
    fields.forEach { answer.put(it.first, it.second) }
    return answer
}
