/*
 * Runs the distributor or master home screen: a bottom navigation bar that swaps fragments, a side
 * drawer that opens other screens, and three server requests for page texts, support contacts and
 * logout. onCreate loads the stored UserModel, fills the drawer header and starts the page and
 * contact requests. Every request reports back through onAPICallCompleteListner, which tells the
 * responses apart by the flag string passed to AppApiCalls. The responses save page texts to
 * AppPrefs, wire the WhatsApp button, or clear the login state and go to LoginActivity. All three
 * requests share one progress bar, so whichever response arrives hides it.
 */
package com.obrirel.tiktik

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.obrirel.tiktik.authentication.LoginActivity
import com.obrirel.tiktik.bottomfragment.AboutUsFragment
import com.obrirel.tiktik.bottomfragment.DistributorFragment
import com.obrirel.tiktik.bottomfragment.OffersFragment
import com.obrirel.tiktik.bottomfragment.ScanToPayFragment
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.multilanguage.MultiLanguageActivity
import com.obrirel.tiktik.navigation_activities.SettingsActivity
import com.obrirel.tiktik.navigation_activities.SupportActivity
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.reports.ReportsActivity
import com.obrirel.tiktik.user_profile.ProfileActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.CommonMethods
import com.obrirel.tiktik.utils.toast

import kotlinx.android.synthetic.main.activity_distributor_o_r_master_main.*
import kotlinx.android.synthetic.main.activity_distributor_o_r_master_main.view.*

import org.json.JSONObject

class DistributorORMasterMainActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    /**
     * Request tags used to route results in onAPICallCompleteListner; the leading space is part of
     * the value, and the comparison there matches it because the same field is used on both sides.
     */
    val GET_DETAIL_PAGE = " GET_DETAIL_PAGE"
    val CONTACTUS = "CONTACTUS"
    private val USER_LOGOUT = "USER_LOGOUT"
    /**
     * Passed to userLogout as they stand; no shown line assigns them a new value, so logout sends
     * these values, not the deviceId and deviceName preferences that contactUs reads.
     */
    var deviceId=""
    var deviceNameDet: String? = ""
    /**
     * The boolean result tells BottomNavigationView whether to mark the tapped item as selected. A
     * null fragment from an unmatched id makes openFragment return false, so the selection does
     * not change.
     */
    private val navListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        var selectedFragment: Fragment? = null
        when (item.itemId) {
            R.id.navigation_home -> selectedFragment = DistributorFragment()
            R.id.scan_to_pay -> selectedFragment = ScanToPayFragment(this)
            R.id.offers -> selectedFragment = OffersFragment()
            R.id.aboutus -> selectedFragment = AboutUsFragment()
            // Opens a video page in the YouTube app instead of a fragment, and returns true
            // directly so openFragment is skipped and the current fragment stays shown. setPackage
            // limits the intent to that app, so when it is missing startActivity throws
            // ActivityNotFoundException and a toast is shown.
            R.id.demo_vedio -> {
                val uri = Uri.parse("https://youtube.com/channel/YOUR_CHANNEL_ID")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setPackage("com.google.android.youtube")
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    toast("Youtube is not installed in your phone.")
                }
                return@OnNavigationItemSelectedListener true
            }
        }
        openFragment(selectedFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_distributor_o_r_master_main)
        // Shows the home fragment first, matching the bottom bar's home item.
        openFragment(DistributorFragment())
        checkGooglePlayServices()
        // A non-empty "message" extra is shown once in a dialog whose OK button only closes it.
        val message = intent.getStringExtra("message")
        if (!message.isNullOrEmpty()) {
            AlertDialog.Builder(this)
                .setTitle("Notification")
                .setMessage(message)
                .setPositiveButton(
                    "Ok"
                ) { dialogInterface, i ->

                }
                .show()
        }
        val displaySize: String? = CommonMethods.getDisplaySize(this)
        val size = displaySize!!.toDouble()
        Log.d(getString(R.string.scrern_sixe), size.toString())
        val gson = Gson()
        // Rebuilds the logged-in user from the JSON string saved under "userModel"; every later
        // use of userModel, including the request parameters, depends on this pref holding that
        // JSON.
        userModel = gson.fromJson(
            AppPrefs.getStringPref("userModel", this@DistributorORMasterMainActivity),
            UserModel::class.java
        )
        navigation_view_dashboard.tvCustName.setText(userModel.cus_name)
        navigation_view_dashboard.tvCustMobile.setText(userModel.cus_mobile)
        navigation_view_dashboard.tvOutletName.setText(userModel.cus_outlate)
        navigation_view_dashboard.tvId.setText("Id :-" + userModel.cus_id)
        // Both requests run at the same time and their responses can arrive in either order.
        getPagesDetails()
        contactUs(userModel.cus_id,AppPrefs.getStringPref("deviceId", this@DistributorORMasterMainActivity).toString(),AppPrefs.getStringPref("deviceName", this@DistributorORMasterMainActivity).toString(),
            userModel.cus_pin,userModel.cus_pass,userModel.cus_mobile,userModel.cus_type)
        ivHamburgerBtn.setOnClickListener {
            openDrawer()
        }
        initView()
        ivProfile.setOnClickListener {
            val intent = Intent(this, ProfileActivity::class.java)
            startActivity(intent)
        }
        navigation_view_dashboard.tv_logout.setOnClickListener {
            showLogout()
        }
        navigation_view_dashboard.tvHome.setOnClickListener {
            // Home restarts this activity and finishes the current one, which resets the fragment
            // and reruns both startup requests.
            val intent = Intent(this, DistributorORMasterMainActivity::class.java)
            startActivity(intent)
            finish()
            mDrawerLayout.closeDrawers()
        }
        navigation_view_dashboard.tvProfile.setOnClickListener {
            val intent = Intent(this, ProfileActivity::class.java)
            startActivity(intent)
        }
        navigation_view_dashboard.tvSettings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }
        navigation_view_dashboard.tv_reports.setOnClickListener {
            val intent = Intent(this, ReportsActivity::class.java)
            startActivity(intent)

        }
        navigation_view_dashboard.tvSupport.setOnClickListener {
            val intent = Intent(this, SupportActivity::class.java)
            startActivity(intent)
        }
        // The shared text joins a store link built from this app's package name with a
        // registration link and a line that both carry the user's mobile number. Any exception
        // while building or launching the chooser is caught and ignored.
        navigation_view_dashboard.tvShare.setOnClickListener {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name")
                var shareMessage =
                    """
                    
Let me recommend you this application

https://play.google.com/store/apps/details?id=${applicationContext.packageName}
                    """.trimIndent()
                shareMessage += "\n\nAfter Installing app register using this link: \n" +
                        "https://www.paylink.example/?id="+"${userModel.cus_mobile}"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage +"\nDistributor Number: "+ userModel.cus_mobile)
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            } catch (e: Exception) {
            }

        }
        bottom_navigation.setOnNavigationItemSelectedListener(navListener)
    }

    /**
     * Replaces whatever fragment is in fragment_contain. It returns true only when a fragment was
     * given, and that value becomes the navigation listener's result.
     */
    private fun openFragment(fragment: Fragment?): Boolean {
        if (fragment != null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_contain, fragment).commit()
            return true
        }
        return false
    }

    private fun showLogout() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attention!")
        builder.setMessage("Do you want to Log Out?")
        builder.setCancelable(true)
        builder.setPositiveButton(
            "OK"
        ) { dialog, which ->
            val gson = Gson()
            // Reads the user again from prefs before the logout request, so the request uses the
            // stored values even if the field was changed after onCreate.
            userModel = gson.fromJson(
                AppPrefs.getStringPref("userModel", this),
                UserModel::class.java
            )

            userLogout(userModel.cus_id, deviceId, deviceNameDet.toString(), userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile,
                userModel.cus_type)
            dialog.cancel()
        }
        builder.setNegativeButton("CANCEL",
            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        val alert = builder.create()
        alert.show()
    }


    /**
     * Switching language opens MultiLanguageActivity with from set to "1" and finishes this
     * screen. Menu items in the drawer are only checked and close the drawer, because the drawer's
     * actions are wired to its own text views in onCreate.
     */
    private fun initView() {
        setUpDrawerLayout()
        navigation_view_dashboard.tvNavLanguage.setOnClickListener {
            val intent = Intent(this, MultiLanguageActivity::class.java)
            intent.putExtra("from", "1")
            startActivity(intent)
            finish()
        }
        navigation_view_dashboard.setNavigationItemSelectedListener { menuItem ->
            menuItem.isChecked = true
            mDrawerLayout.closeDrawers()
            true
        }
    }

    private fun setUpDrawerLayout() {
        // No toolbar is passed, so the toggle only tracks drawer state; the hamburger image opens
        // the drawer through openDrawer.
        val toggle = ActionBarDrawerToggle(
            this,
            mDrawerLayout,
            null,
            R.string.drawerOpen,
            R.string.drawerClose
        )
        mDrawerLayout.addDrawerListener(toggle)
        toggle.syncState()
    }

    private fun userLogout(cusid: String, deviceId:String, deviceNameDet :String, pin: String, pass: String,
                           cus_mobile:String, cus_type:String) {
        // The bar is shown before the network check and hidden again when offline; when online it
        // stays until the USER_LOGOUT response arrives.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, USER_LOGOUT, this).userLogout(cusid,deviceId,deviceNameDet,pin,pass,cus_mobile,
            cus_type)
        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }
    fun openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START)
    }
    /**
     * Unlike the other two requests, this shows the bar only after the call is made, and does
     * nothing to it when offline.
     */
    private fun getPagesDetails() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, GET_DETAIL_PAGE, this).getPagesDetails(userModel.cus_id)
            progress_bar.visibility = View.VISIBLE
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    fun contactUs(cus_id: String, deviceId: String, deviceName: String, pin: String, pass: String, cus_mobile: String, cus_type:String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, CONTACTUS, this).contactUsApi(cus_id, deviceId, deviceName, pin, pass, cus_mobile,
            cus_type)

        } else {
            progress_bar.visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Only logs whether Google Play services report SUCCESS; the returned value is not read in
     * onCreate.
     */
    private fun checkGooglePlayServices(): Boolean {
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        return if (status != ConnectionResult.SUCCESS) {
            Log.e("TAG", "Error")
            false
        } else {
            Log.i("TAG", "Google play services updated")
            true
        }
    }

    /**
     * Each block parses result with JSONObject, so a body that is not JSON throws here. A status
     * counts as success when it contains "true", for example "true" or "status_true".
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(GET_DETAIL_PAGE)) {
            Log.e("GET_DETAIL_PAGE", result)
            val json = JSONObject(result)
            val status = json.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                // Every element overwrites the same three prefs, so only the last element's values
                // are kept. With two elements, the second one's about, scan_to_pay and services
                // are saved. Each element must have all three keys or getString throws
                // JSONException.
                val OBJarray = json.getJSONArray("result")

                var reportpagestring: JSONObject
                var scan_pay: JSONObject
                var servi: JSONObject
                for (i in 0 until OBJarray.length()) {
                    reportpagestring = OBJarray.getJSONObject(i)
                    scan_pay = OBJarray.getJSONObject(i)
                    servi = OBJarray.getJSONObject(i)
                    var reportpage = reportpagestring.getString("about")
                    var scanpay = scan_pay.getString("scan_to_pay")
                    var services = servi.getString("services")
                    AppPrefs.putStringPref("about", reportpage, this)
                    AppPrefs.putStringPref("scan_to_pay", scanpay, this)
                    AppPrefs.putStringPref("services", services, this)

                }
            } else {
                progress_bar.visibility = View.INVISIBLE
                var message = json.getString("message")

            }
        }

        if (flag.equals(CONTACTUS)) {
            Log.e("CONTACTUS", result)
            val json = JSONObject(result)
            val status = json.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.GONE
                val OBJarray = json.getJSONArray("result")
                var objId = JSONObject()
                // After the loop, objId holds the last element, and the WhatsApp click reads its
                // number. With an empty array, objId stays the empty object created above, so the
                // click's getString finds no "watsappnum" key and throws JSONException.
                for (i in 0 until OBJarray.length()) {
                    objId = OBJarray.getJSONObject(i)
                    var conta_id = objId.getString("supportid")
                    Log.e("contat_id", conta_id)

                }
                iv_whatsapp.setOnClickListener {
                    var contat_id = objId.getString("watsappnum")
                    // Builds the link with a +91 prefix; for watsappnum "9876543210" the phone
                    // parameter becomes "+91 9876543210".
                    val smsNumber = "+91 $contat_id"
                    val url = "https://api.whatsapp.com/send?phone=$smsNumber"
                    try {
                        // Used only as a check that WhatsApp is installed: getPackageInfo throws
                        // NameNotFoundException when it is not, and the toast is shown instead of
                        // opening the link.
                        packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(url)
                        startActivity(i)
                    } catch (e: PackageManager.NameNotFoundException) {
                        Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                }
            } else {
                progress_bar.visibility = View.GONE
            }
        }
        if (flag.equals(USER_LOGOUT)) {
            Log.e("USER_LOGOUT", result)
            val json = JSONObject(result)
            val status = json.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                // Clears the stored user and login flags but writes cus_type back, so the user
                // type survives logout. The activity then opens LoginActivity and finishes itself,
                // so back does not return here.
                AppPrefs.putStringPref("userModel", "", this)
                AppPrefs.putStringPref("cus_id", "", this)
                AppPrefs.putStringPref("user_id", "", this)
                AppPrefs.putStringPref("cus_type", userModel.cus_type, this)
                AppPrefs.putBooleanPref("isLogin", false, this)
                AppPrefs.putBooleanPref("isFirstTimeNotification", false, this)
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                progress_bar.visibility = View.INVISIBLE
                val message = json.getString("message")
                toast(message)
            }
        }
    }



    /**
     * Back first closes an open drawer. Then, on any tab other than home, it only switches to
     * home; setting selectedItemId runs navListener, which loads a new DistributorFragment. The
     * activity finishes only when back is pressed on the home tab.
     */
    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers()
        } else {
            if (bottom_navigation.selectedItemId == R.id.navigation_home) {
                super.onBackPressed()
                finish()
            } else {
                bottom_navigation.selectedItemId = R.id.navigation_home
            }
        }
    }
}
