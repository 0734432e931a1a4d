/*
 * Lets a user open the money-transfer flow by mobile number, or register as a sender when the
 * number is unknown, and then moves on to DmtBenificiaryActivity. The api_name intent extra picks
 * one of two backends. "BILLAVENUE" goes through a sender lookup, an add-sender call and an OTP
 * dialog; any other value goes through plain login and register calls. Each request builds an
 * AppApiCalls with a flag string and this activity as listener, and the reply comes back through
 * onAPICallCompleteListner, which branches on that flag. Every successful path stores the mobile
 * under "dmtMobile", passes it and api_name on, and finishes this screen.
 */
package com.obrirel.tiktik.dmt

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import kotlinx.android.synthetic.main.activity_dmt_login.*
import org.json.JSONObject

class DmtLoginActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Flag strings that tag each request. The callback compares them with equals, so each value
     * must stay distinct and match the one handed to AppApiCalls.
     */
    private val LOGIN_DMT = "LOGIN_DMT"
    private val BILL_AVENUE_LOGIN_DMT = "BILL_AVENUE_LOGIN_DMT"
    private val SEND_OTP = "SEND_OTP"
    private val REGISTER_DMT = "REGISTER_DMT"
    private val ADD_SENDER_DMT = "ADD_SENDER_DMT"
    private val VERIFY_SENDER = "VERIFY_SENDER"
    private val RESEND_OTP_DMT = "RESEND_OTP_DMT"
    var otp: String = ""
    /**
     * Backend selector from the launching intent. It is only compared against "BILLAVENUE" and is
     * forwarded unchanged to the next screen.
     */
    var api_name = ""

    lateinit var userModel: UserModel
    lateinit var dmtUserModel: DmtUserModel
    /**
     * Counts successful OTP resends. It only goes up, in the RESEND_OTP_DMT branch, and as a field
     * it carries over to later OTP dialogs opened on this same activity instance.
     */
    var count = 0

    /**
     * Set by confirmOtp. Being lateinit, it must be assigned there before any code touches it.
     */
    lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmt_login)
        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn = toolbar.findViewById<ImageView>(R.id.ivBackBtn)

        ivBackBtn.setOnClickListener {
            onBackPressed()
        }

        // The signed-in user is stored as JSON under "userModel"; its cus_id goes with every
        // request made from this screen.
        userModel = Gson().fromJson<UserModel>(
            AppPrefs.getStringPref("userModel", this@DmtLoginActivity),
            UserModel::class.java
        )

        // A missing extra becomes the text "null" through Kotlin's toString on a null value, and
        // that value takes the non-BILLAVENUE path.
        api_name = intent.getStringExtra("api_name").toString()


        btnDmtLogin.setOnClickListener {
            if (!AppCommonMethods.checkForMobile(etDmtMobile)) {
                etDmtMobile.requestFocus()
                etDmtMobile.setError("Invalid Mobile")
            } else {
                val imei = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val deviceName: String = getDeviceName()
                Log.e("DEVICE ID", "" + imei)
                // Both branches send only the mobile. The reply flag, BILL_AVENUE_LOGIN_DMT or
                // LOGIN_DMT, picks the callback block, and both blocks handle the reply the same
                // way.
                if (api_name == "BILLAVENUE") {
                    senderDetails(etDmtMobile.text.toString())
                } else {
                    loginDmt(
                        etDmtMobile.text.toString()
                    )
                }
            }
        }

        // Checks run in the order name, mobile, pin code, and only the first failing field gets
        // focus and an error.
        btnDmtRegister.setOnClickListener {
            if (etDmtRegFName.text.toString().isEmpty()) {
                etDmtRegFName.requestFocus()
                etDmtRegFName.setError("Invalid Name")
            } else if (!AppCommonMethods.checkForMobile(etDmtRegMobileNo)) {
                etDmtRegMobileNo.requestFocus()
                etDmtRegMobileNo.setError("Invalid Mobile")
            } else if (etPinCode.text.toString().isEmpty() || etPinCode.text.toString().length < 6) {
                etPinCode.requestFocus()
                etPinCode.setError("Invalid Pin Code")
            } else {
                // BILLAVENUE adds the sender and needs an OTP step before navigation, while the
                // other backend registers and navigates directly on its reply.
                if (api_name == "BILLAVENUE") {
                    addSender(
                        etDmtRegMobileNo.text.toString(),
                        etDmtRegFName.text.toString(),
                        etPinCode.text.toString()
                    )
                } else {
                    resgisterDmt(
                        etDmtRegMobileNo.text.toString(), etDmtRegFName.text.toString(),
                        etPinCode.text.toString(), userModel.cus_id

                    )
                }
            }
        }

    }

    /**
     * Posts the new sender. On success the ADD_SENDER_DMT branch opens the OTP dialog with the
     * returned additionalRegData.
     */
    private fun addSender(
        senderMobileNumber: String,
        senderName: String,
        senderPin: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtLoginActivity).isNetworkAvailable()) {
            AppApiCalls(this@DmtLoginActivity, ADD_SENDER_DMT, this@DmtLoginActivity)
                .addSender(senderMobileNumber, senderName, senderPin, userModel.cus_id)
        } else {
            Toast.makeText(this@DmtLoginActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Looks up an existing sender on the BILLAVENUE backend; the reply is handled under
     * BILL_AVENUE_LOGIN_DMT.
     */
    private fun senderDetails(mobile: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtLoginActivity).isNetworkAvailable()) {
            AppApiCalls(this@DmtLoginActivity, BILL_AVENUE_LOGIN_DMT, this@DmtLoginActivity)
                .senderDetails(mobile, userModel.cus_id)
        } else {
            Toast.makeText(this@DmtLoginActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Login for the non-BILLAVENUE backend. The LOGIN_DMT branch either navigates or swaps to the
     * register card.
     */
    private fun loginDmt(mobile: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtLoginActivity).isNetworkAvailable()) {
            AppApiCalls(this@DmtLoginActivity, LOGIN_DMT, this@DmtLoginActivity)
                .loginDmt(mobile, userModel.cus_id)
        } else {
            Toast.makeText(this@DmtLoginActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Registers the sender under the customer's id; the REGISTER_DMT branch shows the server
     * message either way.
     */
    private fun resgisterDmt(mobile: String, name: String, cus_pin: String, cus_id: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtLoginActivity).isNetworkAvailable()) {
            AppApiCalls(this@DmtLoginActivity, REGISTER_DMT, this@DmtLoginActivity)
                .registerDmt(
                    mobile,
                    name,
                    cus_pin,
                    cus_id
                )
        } else {
            Toast.makeText(this@DmtLoginActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun verifySenderOtp(
        mobile: String,
        verifyReferenceNo: String,
        otp: String,
        deviceId: String,
        deviceNameDet: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtLoginActivity).isNetworkAvailable()) {
            AppApiCalls(this@DmtLoginActivity, SEND_OTP, this@DmtLoginActivity)
                .verifySenderOtp(
                    mobile,
                    verifyReferenceNo,
                    otp,
                    deviceId,
                    deviceNameDet,
                    userModel.cus_id
                )
        } else {
            Toast.makeText(this@DmtLoginActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a modal OTP dialog for a sender that was just added. The typed OTP and the
     * additionalRegData from the add-sender reply go to verifySender, and resend taps are capped
     * by count.
     */
    fun confirmOtp(mobile: String, additionalRegData: String) {
        dialog = Dialog(this@DmtLoginActivity, R.style.ThemeOverlay_MaterialComponents_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so the back key and outside taps leave it open. Only Cancel or a
        // non-empty Confirm closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmotp)

        dialog.findViewById<EditText>(R.id.etOtp).requestFocus()

        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }
        // Opens the keyboard at once, so the OTP field focused above can be typed into right away.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmOtp).setOnClickListener {

            // Only an empty entry is rejected here; length and digits are not checked.
            if (dialog.findViewById<EditText>(R.id.etOtp).text.toString().isEmpty()) {
                dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
                dialog.findViewById<EditText>(R.id.etOtp).setError("Please Enter Valid OTP")
            } else {
                verifySender(
                    mobile,
                    dialog.findViewById<EditText>(R.id.etOtp).text.toString(),
                    additionalRegData
                )

                // Closed as soon as the request is sent, before any reply. A failed verification
                // only hides the progress bar, so the user stays on the register card.
                dialog.dismiss()
            }
        }

        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }

        // At most three successful resends are allowed
        dialog.findViewById<TextView>(R.id.tvDialogResend).setOnClickListener {
            if (count < 3) {
                resendSenderOtp(mobile)
            } else {
                Toast.makeText(this@DmtLoginActivity, "Over Limit", Toast.LENGTH_SHORT).show()
            }
        }

        dialog.show()

    }

    /**
     * Asks the server to send the OTP again to this mobile. count rises only when the reply status
     * contains "true".
     */
    private fun resendSenderOtp(mobile: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtLoginActivity).isNetworkAvailable()) {
            AppApiCalls(this@DmtLoginActivity, RESEND_OTP_DMT, this@DmtLoginActivity)
                .resendSenderOtp(mobile, userModel.cus_id)
        } else {
            Toast.makeText(this@DmtLoginActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Single entry point for all replies. Each block runs only when flag equals its constant, and
     * a null flag matches none, because Kotlin's equals on a nullable receiver returns false.
     * JSONObject.getString throws when a key is missing, so each branch relies on the reply
     * carrying every key it reads.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(LOGIN_DMT)) {

            Log.e("LOGIN_DMT", result)

            val obj = JSONObject(result)
            val status = obj.getString("status")

            Log.e("status", status.toString())

            // Success is a substring test, so any status text containing "true" counts. Anything
            // else, such as "false", is treated as an unregistered user.
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                // Stored for later screens and also sent in the extras. finish() removes this
                // screen, so back does not return here.
                AppPrefs.putStringPref("dmtMobile", etDmtMobile.text.toString(), this@DmtLoginActivity)
                val bundle = Bundle()
                bundle.putString("dmtMobile", etDmtMobile.text.toString())
                bundle.putString("api_name", api_name)
                val intent = Intent(this@DmtLoginActivity, DmtBenificiaryActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            } else {
                Toast.makeText(
                    this@DmtLoginActivity,
                    "User not Register",
                    Toast.LENGTH_SHORT
                ).show()
                progress_bar.visibility = View.GONE
                // Hides the login card and shows the registration form, so the user can register
                // this number.
                cvDmtLogin.visibility = View.GONE
                cvDmtRegister.visibility = View.VISIBLE
            }

        }
        if (flag.equals(REGISTER_DMT)) {

            Log.e("REGISTER_DMT", result)

            val obj = JSONObject(result)
            val status = obj.getString("status")
            // Read before the status check, so this reply must carry "message" on success and on
            // failure alike.
            val message = obj.getString("message")

            Log.e("status", status.toString())

            if (status.contains("true")) {

                Toast.makeText(this@DmtLoginActivity, message, Toast.LENGTH_SHORT
                ).show()
                progress_bar.visibility = View.GONE

                // Uses the registration mobile field rather than the login one, since that is the
                // number just registered.
                AppPrefs.putStringPref("dmtMobile", etDmtRegMobileNo.text.toString(), this@DmtLoginActivity)
                val bundle = Bundle()
                bundle.putString("dmtMobile", etDmtRegMobileNo.text.toString())
                bundle.putString("api_name", api_name)
                val intent = Intent(this@DmtLoginActivity, DmtBenificiaryActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()

            } else {
                progress_bar.visibility = View.GONE
                Toast.makeText(this@DmtLoginActivity, message, Toast.LENGTH_SHORT)
                    .show()

            }
        }
        // Same handling as LOGIN_DMT, but for the BILLAVENUE sender lookup.
        if (flag.equals(BILL_AVENUE_LOGIN_DMT)) {

            Log.e("BILL_AVENUE_LOGIN_DMT", result)

            val obj = JSONObject(result)
            val status = obj.getString("status")

            Log.e("status", status.toString())

            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                AppPrefs.putStringPref("dmtMobile", etDmtMobile.text.toString(), this@DmtLoginActivity)
                val bundle = Bundle()
                bundle.putString("dmtMobile", etDmtMobile.text.toString())
                bundle.putString("api_name", api_name)
                val intent = Intent(this@DmtLoginActivity, DmtBenificiaryActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            } else {
                Toast.makeText(
                    this@DmtLoginActivity,
                    "User not Register",
                    Toast.LENGTH_SHORT
                ).show()
                progress_bar.visibility = View.GONE
                cvDmtLogin.visibility = View.GONE
                cvDmtRegister.visibility = View.VISIBLE
            }

        }
        if (flag.equals(ADD_SENDER_DMT)) {

            Log.e("ADD_SENDER_DMT", result)

            val obj = JSONObject(result)
            val status = obj.getString("status")

            Log.e("status", status.toString())

            if (status.contains("true")) {

                // On success the reply nests a "result" object, whose "additionalRegData" must be
                // sent back with the OTP.
                val resultObj = obj.getJSONObject("result");

                progress_bar.visibility = View.GONE

                val additionalRegData = resultObj.getString("additionalRegData");

                confirmOtp(etDmtRegMobileNo.text.toString(), additionalRegData)
            } else {
                progress_bar.visibility = View.GONE
                // On failure the server's "message" is shown, and the form stays as it is for
                // another try.
                val message = obj.getString("message")
                this@DmtLoginActivity.toast(message)
            }

        }
        // Reply to verifySender. It navigates only on success, with the registration mobile as
        // dmtMobile.
        if (flag.equals(VERIFY_SENDER)) {

            Log.e("VERIFY_SENDER", result)

            val obj = JSONObject(result)
            val status = obj.getString("status")
            val message = obj.getString("result")


            Log.e("status", status.toString())

            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                AppPrefs.putStringPref("dmtMobile", etDmtRegMobileNo.text.toString(), this@DmtLoginActivity)
                val bundle = Bundle()
                bundle.putString("dmtMobile", etDmtRegMobileNo.text.toString())
                bundle.putString("api_name", api_name)
                val intent = Intent(this@DmtLoginActivity, DmtBenificiaryActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            } else {

                progress_bar.visibility = View.GONE

            }
        }
        if (flag.equals(RESEND_OTP_DMT)) {

            Log.e("RESEND_OTP_DMT", result)

            val obj = JSONObject(result)
            val status = obj.getString("status")
            val message = obj.getString("result")


            Log.e("status", status.toString())

            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                // Each successful resend reply adds one toward the cap tested in confirmOtp.
                count++

            } else {

                progress_bar.visibility = View.GONE

            }
        }
    }

    /**
     * Sends the mobile, the OTP and the additionalRegData from confirmOtp; the VERIFY_SENDER
     * branch handles the reply.
     */
    private fun verifySender(mobile: String, otp: String, additionalRegData: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtLoginActivity).isNetworkAvailable()) {
            AppApiCalls(this@DmtLoginActivity, VERIFY_SENDER, this@DmtLoginActivity)
                .verifySender(mobile, otp, additionalRegData, userModel.cus_id)
        } else {
            Toast.makeText(this@DmtLoginActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a readable device label from Build values and avoids repeating the maker when the
     * model already starts with it.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The test is case-sensitive. With maker "Maker", model "Maker X1" gives "Maker X1" and
        // model "X1" also gives "Maker X1", but model "maker X1" gives "Maker maker X1".
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }
}
