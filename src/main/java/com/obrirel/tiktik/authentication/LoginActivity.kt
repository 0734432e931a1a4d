/*
 * Runs the login screen. It offers a mobile-and-password login guarded by a six-digit code made on
 * the device, and Facebook or Twitter sign-in through Firebase that then calls the app's social
 * login. Every server reply comes back through onAPICallCompleteListner, and the flag string picks
 * which branch handles it. On success the user model, token, device id, device name and customer
 * type go into AppPrefs, and the user is sent to the retailer dashboard, the distributor/master
 * screen, or Aadhaar verification when KYC is not "complete". The fields otp, userModel and
 * adhaar_kyc_status, and the "resent" preference, are shared between the LOGIN_API reply and the
 * code dialog. The touch-blocking window flag set after Twitter sign-in is cleared only on failure
 * paths.
 */
package com.obrirel.tiktik.authentication

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.TwitterAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.obrirel.tiktik.DashboardMainActivity
import com.obrirel.tiktik.DistributorORMasterMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.BannerAdapterStatic
import com.obrirel.tiktik.model.BannerModelStatic
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.signup.AadharVerificationActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONArray
import org.json.JSONObject
import java.security.SecureRandom
import java.util.Locale

/**
 * Passes itself as the listener to every AppApiCalls request, so all replies arrive in
 * onAPICallCompleteListner, told apart by the flag given at request time.
 */
class LoginActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Holds the last element of the "result" array from a successful LOGIN_API or LOGIN_API_SOCIAL
     * reply. As a lateinit it throws if read before any such reply has set it.
     */
    lateinit var userModel: UserModel
    /**
     * permission, loginotp and adhaar_kyc_status are set only in the LOGIN_API loop, and each
     * keeps the value from the last array element.
     */
    lateinit var permission: String
    lateinit var loginotp: String
    lateinit var adhaar_kyc_status: String
    private val TAG = "FacebookLogin"
    private val LOGIN_API_SOCIAL = "LOGIN_API_SOCIAL"
    /**
     * The three flag strings are compared against the flag handed back with each reply to pick the
     * handling branch.
     */
    private val FIREBASE_TOKEN_API = "FIREBASE_TOKEN_API"
    /**
     * Filled asynchronously by the instance id listener in onCreate; until that listener runs it
     * stays "", and that empty value is what updatefcmtoken would send.
     */
    var refreshedToken = ""
    private var mAuth: FirebaseAuth? = null
    private lateinit var mAuthListener: FirebaseAuth.AuthStateListener
    /**
     * Written only in the social login branch, from the parsed user model.
     */
    var cus_type: String = ""

    // facebook
    private var mCallbackManager: CallbackManager? = null
    var editText: EditText? = null
    var dialogBuilder: AlertDialog? = null
    /**
     * Reassigned to a new Dialog on every confirmOtp call.
     */
    lateinit var dialog: Dialog
    /**
     * Set on each valid login tap and compared in confirmOtp against what the user types, so the
     * dialog checks the code from the request that opened it.
     */
    private lateinit var otp: String
    lateinit var locale: Locale

    /**
     * Dotted text form of the Wi-Fi address, sent with both kinds of login.
     */
    lateinit var ipAddress: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
// Resets the "resent" flag on every create so the first LOGIN_API reply may open the code dialog.
AppPrefs.putStringPref("resent","false",this)
        // Twitter is configured before setContentView, so the Twitter login button in the layout
        // is built after the SDK is set up.
        Twitter.initialize(
            TwitterConfig.Builder(this)
                .twitterAuthConfig(
                    TwitterAuthConfig(
                        getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret)
                    )
                )
                .build()
        )

        // From API 23 the status bar colour is set using the theme-aware getColor; on 21 and 22
        // only the flag is added and the colour is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = resources.getColor(R.color.status_bar, theme)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        setContentView(R.layout.activity_login)

        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        ipAddress = Formatter.formatIpAddress(wifiManager.connectionInfo.ipAddress)

        // The listener reads the current user but neither stores it nor acts on it; onStart
        // registers it.
        mAuth = FirebaseAuth.getInstance()
        mAuthListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            firebaseAuth.currentUser
        }

        // twitter login
        twitter_login_button.callback = object : Callback<TwitterSession>() {
            // Firebase sign-in continues asynchronously from here. The window is then made
            // untouchable until a failure path clears the flag or the activity finishes after
            // routing.
            override fun success(result: Result<TwitterSession>) { // Success

                Toast.makeText(this@LoginActivity, "Signed in to twitter successful", Toast.LENGTH_LONG)
                    .show()

                signInToFirebaseWithTwitterSession(result.data)
                twitter_login_button.visibility = View.VISIBLE

                //User Cannot click on the Screen
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }

            // Clears the touch block in case an earlier success had set it.
            override fun failure(exception: TwitterException?) {
                Toast.makeText(
                    this@LoginActivity,
                    "Login failed. No internet or No Twitter app found on your phone",
                    Toast.LENGTH_LONG
                ).show()
                //Enable other components on the screen of the parent activity
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }

        // facebok login
        mCallbackManager = CallbackManager.Factory.create()
        // The read permissions must be set on the button before the user taps it.
        fb_login_button.setReadPermissions(
            "email",
            "public_profile",
            "user_friends"
        )
        // These callbacks fire only after onActivityResult hands the Facebook result to
        // mCallbackManager.
        fb_login_button.registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                println("facebook loginResult : $loginResult")
                Log.d(TAG, "onSuccess: facebook loginResult :  $loginResult")
                handleFacebookAccessToken(loginResult.accessToken)
            }

            // A cancelled Facebook login has no effect on the screen.
            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {
                println("loginResult : " + exception.localizedMessage)
                Log.d(TAG, "onError: facebook loginResult :   " + exception.localizedMessage)
            }
        })

        // Tied to this activity, so the token is saved only if the task succeeds while the
        // activity is still running.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this) { instanceIdResult ->
            refreshedToken = instanceIdResult.token
        }
        // Checks run in order: the mobile number first, then a non-empty password. Only the first
        // failing field gets focus and an error.
        tv_login.setOnClickListener {
            if (!AppCommonMethods.checkForMobile(etLoginMobile)) {
                etLoginMobile.requestFocus()
                etLoginMobile.error = getString(R.string.error_mobile_number)
            } else if (etLoginPassword.text.toString().isEmpty()) {
                etLoginPassword.requestFocus()
                etLoginPassword.error = getString(R.string.error_password)
            } else {
                // nextInt(999999) yields 0 to 999998, and %06d pads it to six digits; for example
                // 4217 becomes "004217".
                otp = String.format("%06d",SecureRandom().nextInt(999999))

                // The code goes to the server with the credentials, and the same value is kept in
                // the otp field for the dialog to check.
                loginApi(
                    etLoginMobile.text.toString(),
                    etLoginPassword.text.toString(),
                    AppCommonMethods.getDeviceId(this),
                    AppCommonMethods.getDeviceName(),otp,ipAddress)
            }

        }

        // The password and PIN links open the same screen and differ only in the "Forgot" extra.
        tvForgotPassword.setOnClickListener {
            var intent=Intent(this,ForgotPassword::class.java)
            intent.putExtra("Forgot","ForgotPassword")
            startActivity(intent)
        }
        tvForgotPin.setOnClickListener {
            var intent=Intent(this,ForgotPassword::class.java)
            intent.putExtra("Forgot","ForgotPin")
            startActivity(intent)
        }

        // Writes "register" under fromPage, while the login paths write "login" before opening the
        // same verification screen.
        tvRegisterHere.setOnClickListener {
            AppPrefs.putStringPref("fromPage", "register", this@LoginActivity)
            startActivity(Intent(this@LoginActivity, AadharVerificationActivity::class.java))
        }

        // Titles and posters are paired by index, so both arrays must line up; getResourceId gives
        // -1 when no resource is found at an index.
        val coverFlow = ArrayList<BannerModelStatic>()

        val typedArray: TypedArray = resources.obtainTypedArray(R.array.posters)

        for (i in resources.getStringArray(R.array.titles).indices) {
            coverFlow.add(
                BannerModelStatic(
                    resources.getStringArray(R.array.titles)[i],
                    typedArray.getResourceId(i, -1)
                )
            )
        }

        // Selection is set before the ticker animation starts on the same view.
        title2.setSelected(true)
        setTickerAnimation(title2)



        // Recycled only after the loop has read every id; the array must not be read after this.
        typedArray.recycle()

        // Banners are built from the static arrays only, so no network data is involved.
        viewPagerslider.adapter = BannerAdapterStatic(coverFlow, this)



    }

    /**
     * Slides the view from one own-width to the right to one own-width to the left over 8000 ms at
     * constant speed. It restarts from the right forever, with no vertical movement.
     */
    fun setTickerAnimation(view: View) {
        // Initialize the animation
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            -1f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        translateAnimation.setRepeatCount(Animation.INFINITE)
        translateAnimation.setRepeatMode(Animation.RESTART)
        translateAnimation.setInterpolator(LinearInterpolator())
        translateAnimation.setDuration(8000)
        view.startAnimation(translateAnimation)


    }

    /**
     * Shares progress_bar with the login calls. The FIREBASE_TOKEN_API branch hides it again, and
     * the no-network branch hides it at once.
     */
    private fun updatefcmtoken(cusId: String, token: String) {
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(this, FIREBASE_TOKEN_API, this).updatefcmtoken(cusId, token)
        } else {
            progress_bar.visibility = View.GONE
            this@LoginActivity.toast(getString(R.string.error_internet))
        }
    }

    /**
     * Sends "normallogin" as the mode. The reply comes back under the flag "LOGIN_API", which the
     * first branch of onAPICallCompleteListner matches as a literal.
     */
    private fun loginApi(
        userMobile: String,
        password: String,
        deviceId: String,
        deviceNameDet: String,
        otp: String,ipAddress: String

    ) {
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(this, "LOGIN_API", this).login(
                userMobile,
                password,
                deviceId,
                deviceNameDet,otp,"normallogin",ipAddress

            )
        } else {
            progress_bar.visibility = View.GONE
            this@LoginActivity.toast(getString(R.string.error_internet))
        }
    }

    /**
     * Same request as loginApi but with the "sociallogin" mode and the LOGIN_API_SOCIAL flag.
     * Without a network it also lifts the touch block left by Twitter sign-in.
     */
    private fun loginApiSocialMedia(
        userMobile: String,
        password: String,
        deviceId: String,
        deviceNameDet: String,
        otp: String,ipAddress: String

    ) {
        progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(this)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(this, LOGIN_API_SOCIAL, this).login(
                userMobile,
                password,
                deviceId,
                deviceNameDet,otp,"sociallogin",ipAddress

            )
        } else {
            progress_bar.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            this@LoginActivity.toast(getString(R.string.error_internet))
        }
    }

    /**
     * Each flag branch parses the reply on its own. JSONObject.getString throws JSONException when
     * "status" or "message" is missing, and status counts as success whenever its text contains
     * "true".
     */
    @SuppressLint("NewApi")
    override fun onAPICallCompleteListner(item: Any?, flag: String?, response: String) {
        if (flag == "LOGIN_API") {
            progress_bar.visibility = View.GONE
            val jsonObject = JSONObject(response)
            val statusStr = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", statusStr)
            Log.e("message", message)
            if (statusStr.contains("true")) {

                // The token and result array are read only on success, so a failed reply without
                // them still reaches the dialog below.
                val token = jsonObject.getString("token")
                val jsonArray: JSONArray = jsonObject.getJSONArray("result")

                // Every element overwrites the fields, so only the last one counts. An empty array
                // leaves them unset on a first reply, or holding values from an earlier reply.
                for (i in 0 until jsonArray.length()) {
                    userModel = Gson().fromJson(
                        jsonArray.getJSONObject(i).toString(),
                        UserModel::class.java
                    )
                    adhaar_kyc_status = userModel.adhaar_kyc_status
                    loginotp = jsonArray.getJSONObject(i).getString("loginotp")
                    permission = jsonArray.getJSONObject(i).getString("permission")
                }
                // The token update is fired before routing. Its reply goes to the
                // FIREBASE_TOKEN_API branch and may arrive after this activity has finished.
                updatefcmtoken(userModel.cus_id, refreshedToken)
                // With permission "1" the session is saved and the user is routed directly, with
                // no code dialog and no loginotp check.
                if (permission == "1") {
                    val userDataModel = Gson().toJson(userModel)
                    AppPrefs.putStringPref("userModel", userDataModel, this@LoginActivity)
                    AppPrefs.putBooleanPref("isLogin", true, this@LoginActivity)
                    AppPrefs.putStringPref("token", token, this@LoginActivity)
                    AppPrefs.putStringPref("deviceId", AppCommonMethods.getDeviceId(this@LoginActivity),this@LoginActivity)
                    AppPrefs.putStringPref("deviceName", AppCommonMethods.getDeviceName(),this@LoginActivity)
                    AppPrefs.putStringPref("CUS_TYPE", userModel.cus_type, this@LoginActivity)

                    // Any cus_type other than "retailer" goes to the distributor/master screen.
                    // For incomplete KYC this activity is not finished, so back returns to the
                    // login screen.
                    if (adhaar_kyc_status == "complete") {
                        if (userModel.cus_type == "retailer") {
                            startActivity(
                                Intent(
                                    this@LoginActivity,
                                    DashboardMainActivity::class.java
                                )
                            )
                            finish()
                        } else {
                            startActivity(
                                Intent(
                                    this@LoginActivity,
                                    DistributorORMasterMainActivity::class.java
                                )
                            )
                            finish()
                        }
                    } else {
                        AppPrefs.putStringPref("fromPage", "login", this@LoginActivity)
                        startActivity(
                            Intent(
                                this@LoginActivity,
                                AadharVerificationActivity::class.java
                            )
                        )
                    }
                } else {
                    // Outside permission "1", "without_otp" follows the same save-and-route steps,
                    // except that the KYC-complete branch also writes fromPage "login".
                    if (loginotp == "without_otp") {
                        val userDataModel = Gson().toJson(userModel)
                        AppPrefs.putStringPref("userModel", userDataModel, this@LoginActivity)
                        AppPrefs.putBooleanPref("isLogin", true, this@LoginActivity)
                        AppPrefs.putStringPref("token", token, this@LoginActivity)
                        AppPrefs.putStringPref("deviceId", AppCommonMethods.getDeviceId(this@LoginActivity),this@LoginActivity)
                        AppPrefs.putStringPref("deviceName", AppCommonMethods.getDeviceName(),this@LoginActivity)
                        AppPrefs.putStringPref("CUS_TYPE", userModel.cus_type, this@LoginActivity)
                        if (adhaar_kyc_status == "complete") {
                            AppPrefs.putStringPref("fromPage", "login", this@LoginActivity)
                            if (userModel.cus_type == "retailer") {
                                startActivity(
                                    Intent(
                                        this@LoginActivity,
                                        DashboardMainActivity::class.java
                                    )
                                )
                                finish()
                            } else {
                                startActivity(
                                    Intent(
                                        this@LoginActivity,
                                        DistributorORMasterMainActivity::class.java
                                    )
                                )
                                finish()
                            }
                        } else {
                            AppPrefs.putStringPref("fromPage", "login", this@LoginActivity)
                            startActivity(
                                Intent(
                                    this@LoginActivity,
                                    AadharVerificationActivity::class.java
                                )
                            )
                        }

                    }


                  else if(AppPrefs.getStringPref("resent",this)=="false") {



                    // Shown only while "resent" is "false". Resend sets it to "true", so the reply
                    // to a resend does not open a second dialog over the open one, and Cancel sets
                    // it back to "false".
                    confirmOtp(otp, userModel, token)

                  }
                }
            } else {
                // Shown for any reply whose status lacks "true", with the server message. "Yes"
                // only dismisses and "No" only shows a toast.
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("InActive")
                builder.setMessage(message.trim())
                    .setPositiveButton("Yes") { dialogInterface, which ->
                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(
                        "No"
                    ) { _, _ ->
                        Toast.makeText(applicationContext, "Nothing Happened", Toast.LENGTH_LONG)
                            .show()
                    }.show()

            }
        }

        // The social reply skips the permission, code and KYC checks. On success it always saves
        // the session and routes by cus_type.
        if (flag == LOGIN_API_SOCIAL) {
            progress_bar.visibility = View.GONE
            val jsonObject = JSONObject(response)
            val statusStr = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", statusStr)
            Log.e("message", message)
            if (statusStr.contains("true")) {
                val token = jsonObject.getString("token")
                val jsonArray: JSONArray = jsonObject.getJSONArray("result")
                // As in the normal branch, only the last element of the array is kept.
                for (i in 0 until jsonArray.length()) {
                    userModel = Gson().fromJson(
                        jsonArray.getJSONObject(i).toString(),
                        UserModel::class.java
                    )
                }
                updatefcmtoken(userModel.cus_id, refreshedToken)
                // Copied into the field so the routing below reads the parsed value.
                cus_type = userModel.cus_type
                val userDataModel = Gson().toJson(userModel)
                AppPrefs.putStringPref("userModel", userDataModel, this@LoginActivity)
                AppPrefs.putBooleanPref("isLogin", true, this@LoginActivity)
                AppPrefs.putStringPref("token", token, this@LoginActivity)
                AppPrefs.putStringPref("CUS_TYPE", userModel.cus_type, this)
                AppPrefs.putStringPref("deviceId", AppCommonMethods.getDeviceId(this@LoginActivity),this@LoginActivity)
                AppPrefs.putStringPref("deviceName", AppCommonMethods.getDeviceName(),this@LoginActivity)
                if (cus_type == "retailer") {
                    startActivity(Intent(this@LoginActivity, DashboardMainActivity::class.java))
                    finish()
                } else {
                    startActivity(
                        Intent(
                            this@LoginActivity,
                            DistributorORMasterMainActivity::class.java
                        )
                    )
                    finish()
                }
                // Facebook and Firebase are signed out right after routing, so the app's session
                // rests only on the AppPrefs values written above.
                LoginManager.getInstance().logOut()
                mAuth?.signOut()
            } else {
                // On failure both provider sessions are dropped and the touch block is lifted, so
                // the user can try again.
                LoginManager.getInstance().logOut()
                mAuth?.signOut()
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                this@LoginActivity.toast(message.trim())
            }
        }

        // Update Firebase Token Api
        if (flag == FIREBASE_TOKEN_API) {
            // Both outcomes only hide the progress bar and show the server message, so a failed
            // token update does not affect login.
            progress_bar.visibility = View.GONE
            Log.e(FIREBASE_TOKEN_API, response)
            val jsonObject = JSONObject(response)
            val statusStr = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            Log.e("status", statusStr)
            Log.e("message", message)
            if (statusStr.contains("true")) {
                this@LoginActivity.toast(message.trim())
            } else {
                this@LoginActivity.toast(message.trim())
            }
        }
    }

    /**
     * finishAffinity also closes the activities below this one in the same task, so back leaves
     * the app rather than returning to an earlier screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        finishAffinity()
    }
    /**
     * Builds a dialog that cannot be cancelled by back or outside taps. Only Cancel or a matching
     * code closes it, and a match saves the same prefs as the other login paths before routing.
     */
    fun confirmOtp(
        otp: String,
        userModel: UserModel,
        token: String
    ){
        // A new Dialog replaces the field each call; the earlier instance is not dismissed here.
        dialog= Dialog(this@LoginActivity,R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmotp)
        var etOtp=dialog.findViewById<EditText>(R.id.etOtp)
        etOtp.requestFocus()





        // Resetting "resent" lets the next login tap open a fresh dialog.
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
            AppPrefs.putStringPref("resent","false",this)
        }
        // Asks for the keyboard to be visible as soon as the dialog window appears.
        dialog.getWindow()!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);



        dialog.findViewById<TextView>(R.id.tvConfirmOtp).setOnClickListener {
           // Plain string comparison, so leading zeros must be typed: with otp "004217", typing
           // "4217" fails.
           if(dialog.findViewById<EditText>(R.id.etOtp).text.toString()!=otp)
           {
               dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
               dialog.findViewById<EditText>(R.id.etOtp).error="Please Enter Valid OTP"
           }
            else
           {
               val userDataModel = Gson().toJson(userModel)
               AppPrefs.putStringPref("userModel", userDataModel, this@LoginActivity)
               AppPrefs.putBooleanPref("isLogin", true, this@LoginActivity)
               AppPrefs.putStringPref("token", token, this@LoginActivity)
               AppPrefs.putStringPref("deviceId", AppCommonMethods.getDeviceId(this@LoginActivity),this@LoginActivity)
               AppPrefs.putStringPref("deviceName", AppCommonMethods.getDeviceName(),this@LoginActivity)
               AppPrefs.putStringPref("CUS_TYPE", userModel.cus_type, this@LoginActivity)
               // Reads the field set by the LOGIN_API loop, not a parameter, so it depends on that
               // reply having been parsed before this dialog was shown.
               if (adhaar_kyc_status == "complete") {

                   dialog.dismiss()
                   if (userModel.cus_type == "retailer") {
                       startActivity(
                           Intent(
                               this@LoginActivity,
                               DashboardMainActivity::class.java
                           )
                       )
                       finish()
                   } else {
                       startActivity(
                           Intent(
                               this@LoginActivity,
                               DistributorORMasterMainActivity::class.java
                           )
                       )
                       finish()
                   }
               } else {
                   // For incomplete KYC the dialog closes but the activity stays, so back returns
                   // here.
                   AppPrefs.putStringPref("fromPage", "login", this@LoginActivity)
                   startActivity(
                       Intent(
                           this@LoginActivity,
                           AadharVerificationActivity::class.java
                       )
                   )
                   dialog.dismiss()
               }
           }
        }

        // Sends the same code again and reads whatever the login fields hold now. Because "resent"
        // is now "true", the reply does not reopen the dialog, and the open dialog still checks
        // the same code.
        dialog.findViewById<TextView>(R.id.tvDialogResend).setOnClickListener {
            AppPrefs.putStringPref("resent","true",this)
            loginApi(
                etLoginMobile.text.toString(),
                etLoginPassword.text.toString(),
                AppCommonMethods.getDeviceId(this),
                AppCommonMethods.getDeviceName(),otp,ipAddress)
        }

        dialog.show()

    }

    /**
     * When no Firebase user is signed in, the !! throws NullPointerException, which the catch
     * swallows. The auth listener is then added only when a user exists.
     */
    override fun onStart() {
        super.onStart()
        try {

            val currentUser = mAuth!!.currentUser!!
            if (currentUser != null) {
                Log.d("TAG", "Currently Signed in: " + currentUser.email)
            }
            mAuth!!.addAuthStateListener(mAuthListener)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Both SDKs get every result; the Facebook callback and the Twitter button callback above run
     * only through these calls.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mCallbackManager!!.onActivityResult(requestCode, resultCode, data)
        twitter_login_button.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Exchanges the Facebook token for a Firebase credential, then calls the social login with the
     * Firebase user's email as identifier and empty password and code.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        Log.d(TAG, "handleFacebookAccessToken:$token")
        val credential = FacebookAuthProvider.getCredential(token.token)
        mAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d("TAG", "signInWithCredential:success")
                    // The !! assumes a successful sign-in always leaves a current user.
                    val mFirebaseUser: FirebaseUser = mAuth!!.getCurrentUser()!!
                    Log.d(
                        TAG,
                        "onComplete: " + mFirebaseUser.displayName + " " + mFirebaseUser.phoneNumber
                    )
                    Log.d(
                        TAG,
                        "onComplete: " + mFirebaseUser.email + " " + mFirebaseUser.photoUrl
                    )
                    // A null email becomes the text "null" through toString, so it is sent as is
                    // rather than throwing.
                    try {
                        loginApiSocialMedia(
                            mFirebaseUser.email.toString(),
                            "",
                            AppCommonMethods.getDeviceId(this@LoginActivity),
                            AppCommonMethods.getDeviceName(),"",ipAddress
                        )
                        Toast.makeText(this@LoginActivity, "Authentication Succeeded.", Toast.LENGTH_SHORT).show()
                    }
                    catch (e:NullPointerException)
                    {
                        this@LoginActivity.toast("Your email not link with facebook")
                    }


                } else {
                    // If sign in fails, display a message to the user.
                    Log.w("TAG", "signInWithCredential:failure", task.exception)
                    Toast.makeText(
                        this@LoginActivity, "Authentication failed.",
                        Toast.LENGTH_SHORT
                    ).show()


                }
            }
    }

    /**
     * Runs three asynchronous steps in order: the email request to Twitter, then Firebase sign-in
     * with the session token and secret, then the social login using the email Twitter returned,
     * not the Firebase user's.
     */
    private fun signInToFirebaseWithTwitterSession(session: TwitterSession?) {
        // Captured by the callback and filled only when the email request succeeds.
        var twitterEmail = ""

        val twitterAuthClient = TwitterAuthClient()
        // Twitter answers later: the sign-in and the social login wait for the email
        twitterAuthClient.requestEmail(session, object : Callback<String>() {
            override fun failure(exception: TwitterException?) {
                this@LoginActivity.toast(exception?.message + " Can't Login")
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }

            override fun success(result: Result<String>) {
                // The result provides the email address
                Log.d(TAG, "success: " + result?.data)
                // A null result becomes the text "null" and is still used as the login identifier.
                twitterEmail = result?.data.toString()
                val credential = TwitterAuthProvider.getCredential(
                    session!!.authToken.token,
                    session.authToken.secret
                )
                // The touch block set by the button callback stays on while this sign-in runs.
                mAuth!!.signInWithCredential(credential)
                    .addOnCompleteListener(this@LoginActivity) { task ->
                        if (task.isSuccessful) {
                            var mFirebaseUser: FirebaseUser = mAuth!!.getCurrentUser()!!
                            Log.d(TAG, "onComplete: " + mFirebaseUser.displayName + " " + mFirebaseUser.phoneNumber)
                            Log.d(TAG, "onComplete: " + mFirebaseUser.email + " " + mFirebaseUser.photoUrl)
                            try {
                                loginApiSocialMedia(
                                    twitterEmail,
                                    "",
                                    AppCommonMethods.getDeviceId(this@LoginActivity),
                                    AppCommonMethods.getDeviceName(),"",ipAddress
                                )
                                Toast.makeText(this@LoginActivity, "Authentication Succeeded.", Toast.LENGTH_SHORT).show()
                            }
                            catch (e:NullPointerException)
                            {
                            Log.d(TAG, "signInToFirebaseWithTwitterSession: ${e.message}")
                                this@LoginActivity.toast(e.message+" Can't Login")
                            }
                            Toast.makeText(
                                this@LoginActivity,
                                "Signed in firebase twitter successful",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        // Only a failed Firebase sign-in lifts the touch block here; on success it
                        // stays until the LOGIN_API_SOCIAL reply handles it.
                        if (!task.isSuccessful) {
                            Toast.makeText(
                                this@LoginActivity, "Auth firebase twitter failed",
                                Toast.LENGTH_LONG
                            ).show()
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        }
                    }
            }
        })
    }

}
