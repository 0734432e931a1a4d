/*
 * Stand-in backend: login (with password, or with the email a sign-in service confirmed), the
 * forgotten password and PIN (each reset carrying the OTP that the stand-in sent), registration
 * with its Aadhaar and mobile OTPs (see Backend.kt).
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
        val user = if (r["logintype"] == "sociallogin") {
            // the email address that Facebook or Twitter confirmed, in place of the mobile number
            users().objects().firstOrNull { it.optString("cus_email") == r["mobile"] } ?: throw Fail("No account is registered with this email")
        } else {
            (userByMobile(r["mobile"]) ?: throw Fail("Mobile number is not registered")).also {
                if (it.getString("cus_pass") != r["password"]) throw Fail("Invalid mobile number or password")
            }
        }
        if (user.getString("status") != "active") throw Fail("Your account is inactive. Please contact support")
        if (r["otp"].isNotEmpty() && user.getString("loginotp") != "without_otp") {
            sms.add(user.getString("cus_mobile") to "Your login OTP is ${r["otp"]}")
        }
        ok("Login successful", "token" to newToken(user), "result" to JSONArray().put(loginView(user)))
    }

    // A reset's OTP is the stand-in's own (the one the app sends is not taken), kept under
    // "reset_otps" until the reset that carries it: a new one replaces it
    fun resetOtps(): JSONObject = data.optJSONObject("reset_otps") ?: JSONObject().also { data.put("reset_otps", it) }
    fun issueResetOtp(what: String, user: JSONObject): String =
        String.format("%06d", random.nextInt(1000000)).also { resetOtps().put(what + user.getString("cus_mobile"), it) }
    fun takeResetOtp(what: String, user: JSONObject, otp: String) {
        if (resetOtps().opt(what + user.getString("cus_mobile")) != otp) throw Fail("Invalid OTP")
        resetOtps().remove(what + user.getString("cus_mobile"))
    }

    open("/applogin/getpassotp") { r ->
        val user = userByMobile(r["mobile"]) ?: throw Fail("Mobile number is not registered")
        sms.add(user.getString("cus_mobile") to "Your OTP to reset your password is ${issueResetOtp("pass", user)}")
        ok("OTP sent to your mobile number")
    }

    open("/applogin/forgetPass") { r ->
        val user = userByMobile(r["mobile"]) ?: throw Fail("Invalid User")
        takeResetOtp("pass", user, r["otp"])
        val password = "Tk" + (100000 + random.nextInt(900000))
        user.put("cus_pass", password)
        forgetTokens(user)
        sms.add(user.getString("cus_mobile") to "Your new password is $password")
        ok("Your new password has been sent to your mobile number")
    }

    // asked from the login too, with nobody logged in: the user is named by the mobile number
    open("/appapi/getpinotp") { r ->
        val user = userByMobile(r["mobile"]) ?: throw Fail("Mobile number is not registered")
        sms.add(user.getString("cus_mobile") to "Your OTP to reset your PIN is ${issueResetOtp("pin", user)}")
        ok("OTP sent to your mobile number")
    }

    open("/appapi/forgetpin") { r ->
        val user = userByMobile(r["mobile"]) ?: throw Fail("Mobile number is not registered")
        takeResetOtp("pin", user, r["otp"])
        val pin = String.format("%04d", random.nextInt(10000))
        user.put("cus_pin", pin)
        sms.add(user.getString("cus_mobile") to "Your new PIN is $pin")
        ok("Your new PIN has been sent to your registered mobile number")
    }

    // asked right after login, before the app keeps the new token: the user is named by cus_id
    open("/Aeps/updatefcmtoken") { r ->
        val user = user(r["cus_id"]) ?: throw Fail("Invalid User")
        user.put("fcm_token", r["fcm_token"])
        ok("Token updated")
    }

    open("/adharkyc/generate_otp") { r ->
        val record = data.getJSONArray("aadhaar_records").objects().firstOrNull { it.getString("adhaar_no") == r["adhaar_no"] }
            ?: throw Fail("Invalid Aadhaar number")
        val otp = String.format("%06d", random.nextInt(1000000))
        val clientId = nextId("AK")
        if (!data.has("aadhaar_otps")) data.put("aadhaar_otps", JSONArray())
        data.getJSONArray("aadhaar_otps").put(JSONObject().put("client_id", clientId).put("adhaar_no", r["adhaar_no"]).put("otp", otp).put("verified", false))
        sms.add(record.getString("mobile") to "Your Aadhaar verification OTP is $otp")
        ok("OTP sent to the mobile number linked with your Aadhaar", "result" to JSONObject().put("client_id", clientId))
    }

    // a wrong OTP is still status "true": the answer's result tells FAILED
    open("/adharkyc/submit_otp") { r ->
        val request = (data.optJSONArray("aadhaar_otps") ?: JSONArray()).objects().firstOrNull { it.getString("client_id") == r["client_id"] }
        if (request == null || request.getString("otp") != r["otp"]) {
            return@open ok("OTP checked", "result" to JSONObject().put("status", "FAILED").put("message", "Invalid OTP"))
        }
        request.put("verified", true).put("mobile", r["mobile"])
        val record = data.getJSONArray("aadhaar_records").objects().first { it.getString("adhaar_no") == request.getString("adhaar_no") }
        user(r["cus_id"])?.put("adhaar_kyc_status", "complete")
        ok("OTP checked", "result" to JSONObject().put("status", "SUCCESS").put("message", "Aadhaar verified successfully")
            .put("result", record.toString()).put("cus_name", record.getString("name"))
            .put("adhaar_no", record.getString("adhaar_no")).put("address", record.getString("address")))
    }

    // the app sends the mobile OTP it made; the stand-in only delivers it by SMS
    open("/applogin/register") { r ->
        if (userByMobile(r["mobile"]) != null) throw Fail("Mobile number is already registered")
        val verified = (data.optJSONArray("aadhaar_otps") ?: JSONArray()).objects().any { it.getString("adhaar_no") == r["adhaar_no"] && it.getBoolean("verified") }
        if (!verified) throw Fail("Aadhaar is not verified")
        users().put(newUser()
            .put("cus_id", (users().objects().maxOf { it.getString("cus_id").toInt() } + 1).toString())
            .put("cus_name", r["name"]).put("cus_mobile", r["mobile"]).put("cus_email", r["email"])
            .put("cus_type", "retailer").put("cus_pass", r["password"]).put("cus_pin", r["pin"])
            .put("cus_outlate", r["shop_name"]).put("adhaar_no", r["adhaar_no"]).put("address", r["address"]).put("pincode", r["pincode"])
            .put("adhaar_kyc_status", "complete").put("loginotp", "without_otp").put("permission", "1").put("status", "active")
            .put("parent_id", "").put("wallet", "0.00").put("aeps_balance", "0.00").put("aadhar_balance", "0.00"))
        sms.add(r["mobile"] to "Your OTP to verify your mobile number is ${r["otp"]}")
        ok("Registration successful. Enter the OTP sent to your mobile number")
    }

    // the mobile OTP step's resend: the same OTP again, and where the number stands
    open("/applogin/verifyOtp") { r ->
        sms.add(r["mobile"] to "Your OTP to verify your mobile number is ${r["otp"]}")
        ok("OTP sent", "user_status" to (userByMobile(r["mobile"])?.getString("status") ?: "new"))
    }
}
