/*
 * Stand-in backend: login and the forgotten password and PIN (see Backend.kt).
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom

/** The user as the login answer gives it: the stored fields the app reads, without its balances. */
fun loginView(user: JSONObject): JSONObject = JSONObject()
    .put("cus_id", user.getString("cus_id"))
    .put("cus_name", user.getString("cus_name"))
    .put("cus_mobile", user.getString("cus_mobile"))
    .put("cus_type", user.getString("cus_type"))
    .put("cus_pin", user.getString("cus_pin"))
    .put("cus_pass", user.getString("cus_pass"))
    .put("cus_outlate", user.getString("cus_outlate"))
    .put("adhaar_kyc_status", user.getString("adhaar_kyc_status"))
    .put("loginotp", user.getString("loginotp"))
    .put("permission", user.getString("permission"))

fun Backend.installAuth() {
    val random = SecureRandom()

    open("/applogin/userLogin") { r ->
        val user = userByMobile(r["mobile"]) ?: throw Fail("Mobile number is not registered")
        if (user.getString("cus_pass") != r["password"]) throw Fail("Invalid mobile number or password")
        if (user.getString("status") != "active") throw Fail("Your account is inactive. Please contact support")
        if (r["otp"].isNotEmpty() && user.getString("loginotp") != "without_otp") {
            sms.add(user.getString("cus_mobile") to "Your login OTP is ${r["otp"]}")
        }
        ok("Login successful", "token" to newToken(user), "result" to JSONArray().put(loginView(user)))
    }

    open("/applogin/getpassotp") { r ->
        val user = userByMobile(r["mobile"]) ?: throw Fail("Mobile number is not registered")
        sms.add(user.getString("cus_mobile") to "Your OTP to reset your password is ${r["otp"]}")
        ok("OTP sent to your mobile number")
    }

    open("/applogin/forgetPass") { r ->
        val user = userByMobile(r["mobile"]) ?: throw Fail("Invalid User")
        val password = "Tk" + (100000 + random.nextInt(900000))
        user.put("cus_pass", password)
        forgetTokens(user)
        sms.add(user.getString("cus_mobile") to "Your new password is $password")
        ok("Your new password has been sent to your mobile number")
    }

    route("/appapi/getpinotp") { r ->
        if (r["mobile"] != r.me.getString("cus_mobile")) throw Fail("Mobile number does not match your account")
        sms.add(r["mobile"] to "Your OTP to reset your PIN is ${r["otp"]}")
        ok("OTP sent to your mobile number")
    }

    route("/appapi/forgetpin") { r ->
        val pin = String.format("%04d", random.nextInt(10000))
        r.me.put("cus_pin", pin)
        sms.add(r.me.getString("cus_mobile") to "Your new PIN is $pin")
        ok("Your new PIN has been sent to your registered mobile number")
    }
}
