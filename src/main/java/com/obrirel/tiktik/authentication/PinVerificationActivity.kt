package com.obrirel.tiktik.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.DistributorORMasterMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.signup.AadharVerificationActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import org.json.JSONObject

/**
 * Entry gate for users who enabled a PIN. It checks the PIN against the server, then routes on the
 * stored user's KYC status and customer type.
 */
class PinVerificationActivity : AppCompatActivity() , AppApiCalls.OnAPICallCompleteListener{

    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
     
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_verification)

        val toolbar : Toolbar = findViewById(R.id.custToolbar)
        val ivBackBtn = toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener {
            onBackPressed()
        }


        findViewById<TextView>(R.id.tvForgotPin).setOnClickListener {
            val intent = Intent(this, ForgotPassword::class.java)
            val bundle = Bundle()
            bundle.putString("Forgot", "ForgotPin")
            intent.putExtras(bundle)
            startActivity(intent)
        }

        var userDataJson = AppPrefs.getStringPref("userModel", this)
        // Built from the "userModel" preference in onCreate. This happens before any click can
        // reach verifyPin, which reads cus_id from it.
        userModel = Gson().fromJson(userDataJson, UserModel::class.java)

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            val strOtp = findViewById<TextInputEditText>(R.id.etPin).text.toString()
            // An empty field only marks the input with an error and sends no request.
            if (strOtp.isNullOrEmpty()){
                findViewById<TextInputEditText>(R.id.etPin).requestFocus()
                findViewById<TextInputEditText>(R.id.etPin).error = "Please Enter Valid OTP"
            }else{
                // The request carries the stored mobile number, the entered PIN and the stored
                // cus_id.
                verifyPin(userModel.cus_mobile,findViewById<TextInputEditText>(R.id.etPin).text.toString())
            }
        }

    }
    private fun verifyPin(cusMobile: String, pin: String) {
        // The progress bar stays visible until onAPICallCompleteListner hides it on either
        // outcome.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        val context: Context = this
        if (AppCommonMethods(context).isNetworkAvailable()) {
            // This flag has to match the string tested in onAPICallCompleteListner, or the
            // response is ignored.
            var appApiCalls = AppApiCalls(context, "VERFY_PIN_API", this)
            appApiCalls.verifyPin(
                cusMobile, pin,userModel.cus_id
            )
        } else
            context.toast(getString(R.string.error_internet))
    }

    override fun onAPICallCompleteListner(`object`: Any?, flag: String?, result: String) {
        if (flag.equals("VERFY_PIN_API")) {
            Log.e("VERFY_PIN_API",result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status");
            val message = jsonObject.getString("message")
            Log.e("status",status)
            // The match is a substring test, so any status text containing "true" counts as
            // success.
            if (status.contains("true")) {
                toast(message)
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE

                // Only "complete" KYC reaches a dashboard. "retailer" gets DashboardMainActivity
                // and every other cus_type gets DistributorORMasterMainActivity.
                if (userModel.adhaar_kyc_status=="complete"){
                    if (userModel.cus_type=="retailer"){
                        startActivity(Intent(this,DashboardMainActivity::class.java))
                        finish()
                    }else{
                        startActivity(Intent(this,DistributorORMasterMainActivity::class.java))
                        finish()
                    }

                }else{
                    // The Aadhar screen is told it came from login. This activity is not finished
                    // on this path, so it stays on the back stack.
                    AppPrefs.putStringPref("fromPage","login",this)
                    startActivity(Intent(this,AadharVerificationActivity::class.java))
                }
            } else {
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                toast(message)
            }
        }
    }

}
