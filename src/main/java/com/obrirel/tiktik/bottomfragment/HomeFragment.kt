/*
 * Builds the home dashboard screen, which shows wallet, AEPS and Aadhar balances, banners, a news
 * ticker and payout shortcuts for the user saved in preferences. Each loader method sends one
 * request through AppApiCalls with a tag string and this fragment as listener.
 * onAPICallCompleteListner then matches the tag, parses the JSON reply and updates the views.
 * Three replies fill payout_service_user, payout_service_by_admin and newaepskyc_status, and the
 * redeem button reads all three together. Its click listener is attached only after the KYC reply
 * succeeds. Swipe refresh, the posted startup runnable and onResume send the balance and dashboard
 * requests again.
 */
package com.obrirel.tiktik.bottomfragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.BannerAdapter
import com.obrirel.tiktik.authentication.LoginActivity
import com.obrirel.tiktik.dashboard_tab.Frag_Banking_Assist
import com.obrirel.tiktik.dashboard_tab.Frag_Popular_Service
import com.obrirel.tiktik.dashboard_tab.MyAdapter
import com.obrirel.tiktik.fund_services.AddMoneyActivity
import com.obrirel.tiktik.fund_services.RequestFundsActivity
import com.obrirel.tiktik.fund_services.TransferFundsActivity
import com.obrirel.tiktik.main_controller.VolleySingleton
import com.obrirel.tiktik.model.BannerModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.navigation_activities.BookOrderAddress
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.payout.MoveAadharWalletBalanceActivity
import com.obrirel.tiktik.payout.PayoutActivity
import com.obrirel.tiktik.reports.ReportsActivity
import com.obrirel.tiktik.reports.recharge_reports.DayBookActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppConstants
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import java.math.RoundingMode
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_home.view.*
import kotlinx.android.synthetic.main.notification_image_layout.*

import org.json.JSONObject

/**
 * Acts as the completion listener for every tagged request it sends and as the refresh listener
 * for its own SwipeRefreshLayout, so one callback handles all reply types.
 */
class HomeFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * The inflated layout. It is assigned in onCreateView, and onStop, onResume and every reply
     * branch read it through the synthetic view accessors.
     */
    lateinit var root: View
    /**
     * Parsed from the "userModel" preference in onCreateView and again in onRefresh. onResume
     * reads it, which works because the fragment lifecycle runs onCreateView before onResume.
     */
    lateinit var userModel: UserModel
    /**
     * Set from the KYC_STATUS reply; only the value "done" lets the redeem and move buttons open
     * their screens.
     */
    var newaepskyc_status: String = ""
    lateinit var bannerModel: BannerModel
    /**
     * Rebuilt as a new list at the start of each DASHBOARD_API reply and handed to the banner
     * pager.
     */
    var bannerModelArrayList: java.util.ArrayList<BannerModel>? = null
    /**
     * Maps each banner's bid to its image. It is never cleared, so entries build up across
     * dashboard replies, and a repeated bid overwrites the earlier image.
     */
    var Hash_file_maps = HashMap<String, String>()

    /**
     * Tags passed to AppApiCalls and compared against the flag in the callback; only the string
     * values matter, and two differ from the property names.
     */
    private val AADHAR_BALANCE = "AADHAR_BALANCE"
    private val GET_ALL_SERVICE_STATUS: String = "GET_SERVICE_STATUS"
    private val CHECK_SERVICE_STATUS: String = "CHECK_SERVICE_STATUS"

    /**
     * Filled from the CHECK_SERVICE_STATUS reply; the redeem button requires "active".
     */
    var payout_service_by_admin: String = ""
    /**
     * Filled from the GET_SERVICE_STATUS reply; the redeem button also requires "active" here.
     */
    var payout_service_user: String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_home, container, false)

        // Needs the preference to hold valid UserModel JSON; every request below takes its
        // customer id or mobile number from this object.
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", requireContext()),
            UserModel::class.java
        )

        // These requests are all sent at once. Their replies go to the same callback under
        // different tags, so no branch relies on another having run, except the redeem check,
        // which reads whatever payout flags exist when tapped.
        dashboardApi(userModel.cus_mobile)
        getAadharBalanceApi(userModel.cus_id)

        val cus_mobilee = userModel.cus_mobile
        cusdetails(userModel.cus_id)
        getAllServiceStatus(userModel.cus_id)
        Checkservicestatus(userModel.cus_id)


        root.tvGetBalance.setOnClickListener {
            startActivity(Intent(requireContext(), AddMoneyActivity::class.java))
        }

        // Pulling down calls onRefresh, which reloads userModel from preferences before sending
        // the requests again.
        root.mSwipeRefresh.setOnRefreshListener(this)
        // The runnable runs after onCreateView returns. Only then can the synthetic mSwipeRefresh,
        // which resolves through the fragment's view rather than root, find the layout. The
        // runnable shows the spinner, sends the balance and dashboard requests and clears the
        // spinner in the same pass.
        root.mSwipeRefresh.post(Runnable {
            if (mSwipeRefresh != null) {
                mSwipeRefresh.isRefreshing = true
            }
            getBalanceApi(cus_mobilee)
            getAepsBalanceApi(userModel.cus_id)
            getAadharBalanceApi(userModel.cus_id)
            dashboardApi(cus_mobilee)
            mSwipeRefresh.isRefreshing = false
        })

        // The card is a "tap to view" placeholder. getBalanceApi hides it and the balance row, and
        // this shows the spinner until the BALANCE_API reply picks which of the two to show.
        root.cvViewBalance.setOnClickListener {
            getBalanceApi(cus_mobilee)
            progress_bar_balance.visibility = View.VISIBLE
        }

        // getAepsBalanceApi handles its own spinner and hides the placeholder until the AEPS reply
        // arrives.
        root.cvViewAepsBalance.setOnClickListener {
            getAepsBalanceApi(userModel.cus_id)
        }

        root.rl_requestmoney.setOnClickListener {
            startActivity(Intent(requireContext(), RequestFundsActivity::class.java))
        }

        root.rl_addmoneytowallet.setOnClickListener {
            startActivity(Intent(requireContext(), AddMoneyActivity::class.java))
        }

        root.rl_transferMoney.setOnClickListener {
            startActivity(Intent(requireContext(), TransferFundsActivity::class.java))
        }

        root.rlViewReport.setOnClickListener {
            startActivity(Intent(requireContext(), ReportsActivity::class.java))
        }

        root.rlViewDayBook.setOnClickListener {
            startActivity(Intent(requireContext(), DayBookActivity::class.java))
        }


        setupViewPager()
        initView()

        return root
    }

    /**
     * Puts both balances back behind their "view" cards whenever the screen stops, so the user has
     * to tap again after coming back.
     */
    override fun onStop() {
        super.onStop()
        root.rl_wallet_balance.visibility = View.GONE
        root.cvViewBalance.visibility = View.VISIBLE
        root.rl_aeps_balance.visibility = View.GONE
        root.cvViewAepsBalance.visibility = View.VISIBLE
        root.progress_bar_balance.visibility = View.GONE
        root.progress_bar_aeps.visibility = View.GONE
    }

    private fun initView()
    {
        root.cvViewBalance.setBackgroundResource(R.drawable.bg_kyc_verified)
        root.cvViewAepsBalance.setBackgroundResource(R.drawable.bg_kyc_verified)
        // Selecting the TextView and keeping it to one line lets the news text run as a marquee,
        // and the animation below also slides the whole view.
        val v: TextView = root.tvNews
        v.isSelected = true
        v.setSingleLine(true)
        setTickerAnimation(v)
    }

    fun setTickerAnimation(view: View) {
        // Slides the view horizontally from one full own-width to the right to one own-width to
        // the left, with no vertical move. For a 300 px view that is +300 px to −300 px in 8000
        // ms, about 75 px per second, and it restarts from the right forever at a linear speed.
        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            1f, Animation.RELATIVE_TO_SELF,
            -1f, Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF, 0f
        )
        animation.setRepeatCount(Animation.INFINITE)
        animation.setRepeatMode(Animation.RESTART)
        animation.setInterpolator(LinearInterpolator())
        animation.setDuration(8000)
        view.startAnimation(animation)
    }

    private fun setupViewPager() {
        // Uses childFragmentManager because the two tab fragments are nested inside this fragment.
        val mViewPagerAdapter = MyAdapter(childFragmentManager)

        val fragment1 = Frag_Popular_Service.newInstance("Popular Services")
        val fragment2 = Frag_Banking_Assist.newInstance("Banking Assists")

        mViewPagerAdapter.addFragment(fragment1, "Popular Services")
        mViewPagerAdapter.addFragment(fragment2, "Banking Assists")

        // With only two pages, a limit of 1 keeps both tab fragments alive while the user swipes
        // between them.
        root.viewPager.offscreenPageLimit = 1
        root.viewPager.adapter = mViewPagerAdapter
        root.tabLayout.setupWithViewPager(root.viewPager)
    }

    /**
     * Callers pass the customer's mobile number here, and the reply arrives under "DASHBOARD_API".
     */
    private fun dashboardApi(cus_id: String) {
        // The spinner is hidden by the DASHBOARD_API, CHECK_SERVICE_STATUS, GET_SERVICE_STATUS,
        // BOOK_ORDER or KYC_STATUS reply, whichever arrives first.
        root.progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(context)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), "DASHBOARD_API", this).dashboard(cus_id)
        } else {
            Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Requests the admin-side payout switch; the reply sets payout_service_by_admin.
     */
    private fun Checkservicestatus(cusId: String) {

        root.progress_bar.visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(VolleySingleton().context)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), CHECK_SERVICE_STATUS, this).CheckDmtservicestatus(cusId)

        } else {
            Toast.makeText(
                requireContext(),
                "Check Your Internet Connection",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Sends the mobile number and the customer id. The BALANCE_API reply shows either the balance
     * row or the "view" card again.
     */
    private fun getBalanceApi(cus_id: String) {
        root.rl_wallet_balance.visibility = View.GONE
        root.cvViewBalance.visibility = View.GONE
        val appCommonMethods = AppCommonMethods(context)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), "BALANCE_API", this).getBalance(cus_id, userModel.cus_id)
        } else {
            Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The reply only updates tvAadharpayBal on success, so a failed reply leaves the earlier text
     * in place.
     */
    private fun getAadharBalanceApi(cus_id: String) {
        val appCommonMethods = AppCommonMethods(context)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), AADHAR_BALANCE, this).getAadharBalance(cus_id)
        } else {
            Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The reply sets payout_service_user from one fixed position in the result array.
     */
    private fun getAllServiceStatus(cus_id: String) {

        val appCommonMethods = AppCommonMethods(context)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), GET_ALL_SERVICE_STATUS, this).getAllServicesStatus(cus_id)
        } else {
            Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Hides both the AEPS balance row and its "view" card and shows the spinner; the
     * AEPS_BALANCE_API reply decides which to show again.
     */
    private fun getAepsBalanceApi(cus_id: String) {
        root.progress_bar_aeps.visibility = View.VISIBLE
        root.rl_aeps_balance.visibility = View.GONE
        root.cvViewAepsBalance.visibility = View.GONE
        val appCommonMethods = AppCommonMethods(context)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), "AEPS_BALANCE_API", this).getAepsBalance(cus_id)
        } else {
            Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Its KYC_STATUS reply sets newaepskyc_status and attaches the redeem and move click
     * listeners.
     */
    private fun cusdetails(cusId: String) {

        val appCommonMethods = AppCommonMethods(VolleySingleton().context)
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), AppConstants.KYC_STATUS, this).cusdetails(cusId)
        } else {
            Toast.makeText(
                requireContext(),
                "Check Your Internet Connection",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Shared reply handler. Each block tests one tag, so only the block for the matching flag
     * runs, and a null flag matches none. Inside a block, a missing JSON key makes getString
     * throw, and the block's catch ends it, leaving any views it has not reached yet as they were.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals("BALANCE_API")) {
            try {
                root.progress_bar_balance.visibility = View.GONE
                Log.e("BALANCE_API", result)
                val mainObject = JSONObject(result)
                val status = mainObject.getString("status")
                val message = mainObject.getString("message")
                // contains matches "true" anywhere in the status value, so any status holding that
                // text counts as success.
                if (status.contains("true")) {
                    root.rl_wallet_balance.visibility = View.VISIBLE
                    root.cvViewBalance.visibility = View.GONE
                    // Shows the balance string exactly as the server sent it, after the rupee sign
                    // and a space, and also saves it under "walletBalance" for other screens.
                    root.tvWalletBalance.text = "${context?.getString(R.string.Rupee)}${" "}${
                        mainObject.getString(
                            "walletBalance"
                        )
                    }"

                    AppPrefs.putStringPref("walletBalance",mainObject.getString(
                        "walletBalance"
                    ),requireContext())
                } else {
                    root.progress_bar_balance.visibility = View.GONE
                    root.rl_wallet_balance.visibility = View.GONE
                    root.cvViewBalance.visibility = View.VISIBLE
                    // An expired-token message opens the shared logout dialog; any other failure
                    // message is shown as a toast.
                    if (message.equals(getString(R.string.error_expired_token))) {
                        AppCommonMethods.logoutOnExpiredDialog(requireContext())
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {

            }
        }


        // Needs "message" even though only "AdharBalance" is used; a reply without "message"
        // throws before the balance is shown.
        if (flag.equals(AADHAR_BALANCE)) {
            try {
                Log.e("AADHAR_BALANCE", result)
                val mainObject = JSONObject(result)
                val status = mainObject.getString("status")
                val message = mainObject.getString("message")
                if (status.contains("true")) {
                    val getbalance = mainObject.getString("AdharBalance")

                    root.tvAadharpayBal.setText(getbalance)
                }


            } catch (e: java.lang.Exception) {

            }

        }

        // Works the same way as BALANCE_API but reads "AEPSBalance" and does not save it to
        // preferences.
        if (flag.equals("AEPS_BALANCE_API")) {
            try {
                root.progress_bar_aeps.visibility = View.GONE
                Log.e("AEPS_BALANCE_API", result)
                val mainObject = JSONObject(result)
                val status = mainObject.getString("status")
                val message = mainObject.getString("message")
                Log.e("status", status)
                Log.e("message", message)
                if (status.contains("true")) {
                    root.rl_aeps_balance.visibility = View.VISIBLE
                    root.cvViewAepsBalance.visibility = View.GONE
                    root.tvAepsBalance.text =
                        "${getString(R.string.Rupee)} ${mainObject.getString("AEPSBalance")}"
                } else {
                    root.progress_bar_aeps.visibility = View.GONE
                    root.rl_aeps_balance.visibility = View.GONE
                    root.cvViewAepsBalance.visibility = View.VISIBLE
                    if (message.equals(getString(R.string.error_expired_token))) {
                        AppCommonMethods.logoutOnExpiredDialog(requireContext())
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: java.lang.Exception) {

            }
        }

        // The earning text is set before the status check, so it updates even on a failed reply as
        // long as "earning" exists.
        if (flag.equals("DASHBOARD_API")) {
            try {
                bannerModelArrayList = java.util.ArrayList<BannerModel>()
                root.progress_bar.visibility = View.GONE
                Log.e("DASHBOARD_API", result)
                val mainObject = JSONObject(result)
                val status = mainObject.getString("status")
                val message = mainObject.getString("message")
                val earning = mainObject.getString("earning")
                val df = DecimalFormat("#.##")
                df.roundingMode = RoundingMode.CEILING
                Math.round(earning.toDouble() * 10)
                root.tvTodayEarning.text =
                    resources.getString(R.string.today_earning) + "\n\u20b9 " + earning
                if (status.contains("true")) {
                    // Each banner object is turned into a BannerModel with Gson, so its keys must
                    // match that model's field names.
                    val jsonArray = mainObject.getJSONArray("banner")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        bannerModel = Gson().fromJson<BannerModel>(
                            jsonObject.toString(),
                            BannerModel::class.java
                        )
                        bannerModelArrayList!!.add(bannerModel)
                    }
                    for (bannerModel in bannerModelArrayList!!) {
                        Hash_file_maps[bannerModel.bid] = bannerModel.image
                    }

                    try {
                        // Has its own try so that a failure in the banner adapter does not skip
                        // the inactive and logout checks below.
                        root.viewPagerslider.setAdapter(
                            BannerAdapter(
                                bannerModelArrayList!!,
                                requireContext()
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        // Each cusData entry is checked on its own: an avability_status of "1"
                        // opens the inactive dialog, otherwise a login_status of "loggedout" opens
                        // the admin-logout one. A missing cusData array or field lands in the
                        // catch, which also opens the inactive dialog, so a reply without it sends
                        // the user toward logout.
                        val cusDataJsonArray = mainObject.getJSONArray("cusData")
                        for (i in 0 until cusDataJsonArray.length()) {
                            val cusDatajsonObject = cusDataJsonArray.getJSONObject(i)
                            val avability_status = cusDatajsonObject.getString("avability_status")
                            val login_status = cusDatajsonObject.getString("login_status")

                            if (avability_status == "1") {
                                logoutOnInactiveDialog("User is Inactive or Logged Out")

                            } else if (login_status == "loggedout") {
                                logoutOnInactiveDialog("Logged Out by Admin")
                            }
                        }

                    } catch (e: Exception) {
                        logoutOnInactiveDialog("User is Inactive or Logged Out")
                    }

                    // Each message overwrites tvNews, so the last entry is what the ticker shows.
                    // An empty array leaves the old text, and a missing key throws to the outer
                    // catch.
                    val panelSliderJsonArray = mainObject.getJSONArray("panel_slider")
                    for (i in 0 until panelSliderJsonArray.length()) {
                        val panelSliderJsonObject = panelSliderJsonArray.getJSONObject(i)
                        val panelMessage = panelSliderJsonObject.getString("message")
                        root.tvNews.text = panelMessage
                    }

                } else {
                    if (message.equals(getString(R.string.error_expired_token))) {
                        AppCommonMethods.logoutOnExpiredDialog(requireContext())
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        // If several result entries exist, the last entry's payout_service_by_admin is the one
        // kept.
        if (flag.equals(CHECK_SERVICE_STATUS)) {
            try {
                Log.d(CHECK_SERVICE_STATUS, result)
                // Hides the shared spinner that dashboardApi and Checkservicestatus show.
                root.progress_bar.visibility = View.GONE
                val mainObject = JSONObject(result)
                val status = mainObject.getString("status")
                val message = mainObject.getString("message")

                if (status.contains("true")) {
                    val jsonArray = mainObject.getJSONArray("result")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        payout_service_by_admin = jsonObject.getString("payout_service_by_admin")
                    }
                } else {

                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        if (flag.equals(GET_ALL_SERVICE_STATUS)) {
            try {
                root.progress_bar.visibility = View.GONE

                Log.e(GET_ALL_SERVICE_STATUS, result)

                val mainObject = JSONObject(result)
                val status = mainObject.getString("status")

                if (status.contains("true")) {

                    val jsonArray = mainObject.getJSONArray("result")
                    for (i in 0 until jsonArray.length()) {
                        // The user's payout service status is the eighth entry of the result
                        val jsonObject = jsonArray.getJSONObject(7)
                        // With fewer than eight entries, getJSONObject(7) throws and
                        // payout_service_user keeps its earlier value. An empty array skips the
                        // loop. Otherwise the same entry is read once per element.
                        payout_service_user = jsonObject.getString("status")
                    }
                } else {
                    root.progress_bar.visibility = View.GONE
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // The reply's "result" text is shown as a toast whether the status is true or not.
        if (flag.equals(AppConstants.BOOK_ORDER)) {
            try {
                root.progress_bar.visibility = View.GONE
                Log.e(AppConstants.BOOK_ORDER, result)
                val mainObject = JSONObject(result)
                val status = mainObject.getString("status")
                val msg = mainObject.getString("result")
                if (status.contains("true")) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                } else {
                    root.progress_bar.visibility = View.GONE
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        if (flag.equals(AppConstants.KYC_STATUS)) {
            try {
                Log.e("CUS_VERIFY", result)
                val mainObject = JSONObject(result)
                val status = mainObject.getString("status")
                Log.e("status", status)
                // The listeners below are attached only when this reply succeeds, so until then
                // tapping redeem or move does nothing.
                if (status.contains("true")) {
                    root.progress_bar.visibility = View.INVISIBLE

                    val jsonArray = mainObject.getJSONArray("AEPSBalance")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // If the array has several entries, the last entry's status is kept.
                        newaepskyc_status = jsonObject.getString("newaepskyc_status")
                    }

                    // Checks are made in this order: user service, then admin switch, then KYC.
                    // For example, user "active", admin "active" and KYC "pending" gives "Complete
                    // your KYC". If the service-status reply has not arrived, payout_service_user
                    // is still empty and the toast says "Service is Down".
                    root.tvRedeem.setOnClickListener {
                        Log.e("Payout", "$payout_service_user---$payout_service_by_admin")
                        if (payout_service_user == "active") {
                            if (payout_service_by_admin == "active") {
                                if (newaepskyc_status == "done") {
                                    startActivity(
                                        Intent(
                                            requireContext(),
                                            PayoutActivity::class.java
                                        )
                                    )
                                } else {
                                    requireActivity().toast("Complete your KYC")
                                }
                            } else {
                                requireActivity().toast("Service is Inactive by Admin")
                            }
                        } else {
                            requireActivity().toast("Service is Down")
                        }
                    }
                    // Moving Aadhar balance only requires the KYC status, not the two payout
                    // service flags.
                    root.tvMove.setOnClickListener {
                        if (newaepskyc_status == "done") {
                            startActivity(
                                Intent(
                                    requireContext(),
                                    MoveAadharWalletBalanceActivity::class.java
                                )
                            )
                        } else {
                            requireActivity().toast("Complete your KYC")
                        }
                    }


                } else {
                    root.progress_bar.visibility = View.INVISIBLE
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Shows a one-time image notice while the "isFirstTimeNotification" preference is false.
     * Closing or booking sets it to true. The inactive logout resets it to false, so it shows
     * again after the next login.
     */
    private fun showWebNotification(
        notification_image: String,
        notification: String,
        book_status: String,
    ) {
        try {

            if (!AppPrefs.getBooleanPref("isFirstTimeNotification", requireContext())) {
                val dialog = Dialog(requireContext())
                // The no-title feature has to be requested before setContentView, or the window
                // rejects it.
                dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(layoutInflater.inflate(R.layout.notification_image_layout, null))
                // Not cancelable, so only the close icon or the book button dismisses the dialog.
                dialog.setCancelable(false)

                // Glide loads the image source passed in straight into the dialog's ImageView.
                Glide.with(requireContext()).load(notification_image).into(
                    dialog.ivPicture
                )
                dialog.tv_notification.text = notification

                // The book button appears only when book_status is "active". It passes the image
                // and text to BookOrderAddress, then finishes the host activity.
                if (book_status == "active") {
                    dialog.tv_book.visibility = View.VISIBLE
                    dialog.tv_book.setOnClickListener {

                        AppPrefs.putBooleanPref("isFirstTimeNotification", true, requireContext())

                        val bundle = Bundle()
                        bundle.putString("notification_image",notification_image)
                        bundle.putString("notification",notification)

                        val intent = Intent(requireContext(),BookOrderAddress::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)

                        requireActivity().finish()
                        dialog.dismiss()
                    }
                }

                dialog.ivClose.setOnClickListener {

                    AppPrefs.putBooleanPref("isFirstTimeNotification", true, requireContext())
                    dialog.dismiss()
                }

                dialog.show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Re-reads the user from preferences so that changes saved by other screens are used. The
     * spinner is cleared right after the requests are sent, not when their replies arrive.
     */
    override fun onRefresh() {
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", requireContext()),
            UserModel::class.java
        )
        getBalanceApi(userModel.cus_mobile)
        getAepsBalanceApi(userModel.cus_id)
        getAadharBalanceApi(userModel.cus_id)
        dashboardApi(userModel.cus_mobile)
        root.mSwipeRefresh.isRefreshing = false
    }

    companion object {
        /**
         * Creates the fragment with the given bundle stored as its arguments.
         */
        fun newInstance(bundle: Bundle): HomeFragment {
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Runs the dashboard request every time the screen returns, so the inactive and logout checks
     * in its reply run again. On first display this adds to the request onCreateView already sent.
     */
    override fun onResume() {
        super.onResume()
        dashboardApi(userModel.cus_mobile)
    }

    /**
     * Clears the saved user, token and login flag and resets the notification flag, then opens
     * LoginActivity and finishes the host activity. The dialog cannot be cancelled, so OK is the
     * only way out. Several flagged cusData entries each open their own dialog.
     */
    fun logoutOnInactiveDialog(message: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Inactive")
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.btn_okay)
        ) { dialogInterface, i ->
            AppPrefs.putStringPref("userModel", "", requireContext())
            AppPrefs.putBooleanPref("isLogin", false, requireContext())
            AppPrefs.putStringPref("token", "", requireContext())

            AppPrefs.putBooleanPref("isFirstTimeNotification",false, requireContext())
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            requireActivity().finish()
            dialogInterface.cancel()
        }
        val dialog = builder.create()
        dialog.show()
    }
}
