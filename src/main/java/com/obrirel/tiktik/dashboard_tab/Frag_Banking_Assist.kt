/*
 * Runs the banking-assist screen: a set of service tiles whose taps lead to a transaction screen,
 * a KYC screen, a paid activation flow, or a "Service is Down" toast. Every tap decision reads
 * status fields that asynchronous server responses fill in. Every request passes this fragment and
 * a flag string, and onAPICallCompleteListner uses that flag to route each response to its parsing
 * block. The service, KYC and Aadhaar Pay status arrive through a chain: SERVICE_CHECK, then
 * KYC_STATUS, then ADHAAR_PAY_SERVICE_CHECK, each response starting the next request. onCreateView
 * starts the chain, and every BALANCE_API response from onResume starts it again. Activation runs
 * from a status dialog to a fee request, a fee dialog, a wallet or UPI choice, and finally
 * ACTIVE_SERVICE_STATUS, which opens the screen recorded in type.
 */
package com.obrirel.tiktik.dashboard_tab

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.AlarmClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.activities_aeps.AepsOnboardActivity
import com.obrirel.tiktik.activities_aeps.CashDepositOtpActivity
import com.obrirel.tiktik.activities_aeps.cashwithdraw.CashWithdrawalAcitvity
import com.obrirel.tiktik.authentication.LoginActivity
import com.obrirel.tiktik.fund_services.AddMoneyActivity
import com.obrirel.tiktik.main_controller.VolleySingleton
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.user_profile.KycVerificationActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppConstants
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import org.json.JSONObject

/**
 * Acts as the listener for its own requests, so the flag string given to AppApiCalls decides which
 * block of onAPICallCompleteListner parses the reply.
 */
class Frag_Banking_Assist : Fragment(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Inflated in onCreateView before any request starts; the response blocks and the fee helpers
     * look up progress_bar through it.
     */
    lateinit var root: View
    /**
     * Each request helper casts this to Activity when building AppApiCalls, so it is set in
     * onCreateView before the first request.
     */
    private var mContext: Context? = null

    /**
     * Parsed by Gson from the "userModel" preference in onCreateView; onResume also reads it, and
     * onResume runs after onCreateView in the fragment lifecycle.
     */
    lateinit var userModel: UserModel
    lateinit var walletBalance: String
    var transactionType: String = ""
    var transaction: String = ""
    /**
     * Flag strings: a helper passes one to AppApiCalls and the reply is matched against the same
     * value in onAPICallCompleteListner, so any renamed value has to stay paired in both places.
     */
    val SERVICE_CHECK: String = "SERVICE_CHECK"
    val SERVICE: String = "SERVICE"
    val ACTIVE_SERVICE_STATUS: String = "ACTIVE_SERVICE_STATUS"
    val ADHAAR_PAY_SERVICE_CHECK: String = "ADHAAR_PAY_SERVICE_CHECK"
    private val GET_ALL_SERVICE_STATUS: String = "GET_SERVICE_STATUS"
    var amount = 0
    /**
     * Assigned when the KYC_STATUS response arrives, which is the second step of the chain started
     * by checkservicestatus. Until then it is "", so the tiles treat the KYC as not done.
     */
    var newaepskyc_status: String = ""
    /**
     * Filled from SERVICE_CHECK and CHECK_CASH_DEPOSIT_SERVICE_STATUS replies; the AEPS tiles and
     * the cash deposit tile open the activation dialog only on "inactivate", showing this text as
     * the dialog message.
     */
    var aeps_service: String = ""
    var transaction_id: String = ""
    var transaction_ref: String = ""
    /**
     * Written by a tile just before it opens the activation dialog, and read when
     * ACTIVE_SERVICE_STATUS succeeds to pick which transaction screen to open.
     */
    var type: String = ""
    /**
     * Filled from the KYC_STATUS reply; "KYC Completed" is the only value the tiles test for.
     */
    var aeps_kyc_status: String? = ""
    /**
     * Filled from the ADHAAR_PAY_SERVICE_CHECK reply. The Aadhaar Pay tile proceeds only on
     * "activate", so while this is still "" a tap opens the activation dialog with an empty
     * message.
     */
    var adharpay_service: String? = ""
    var AADHAR_SERVICE_AMOUNT: String = "AADHAR_SERVICE_AMOUNT"
    var CHECK_CASH_DEPOSIT_SERVICE_STATUS: String = "CHECK_CASH_DEPOSIT_SERVICE_STATUS"
    var cus_mobile: String = ""
    var cus_id: String = ""
    /**
     * The three *_service_user switches come from GET_ALL_SERVICE_STATUS, and "active" is the only
     * value that lets a gated tile go on. aeps_service_user gates withdrawal, balance check and
     * mini statement, cash_deposit_service_user gates both deposit tiles, and
     * aadhaarpay_service_user gates Aadhaar Pay.
     */
    var aeps_service_user: String = ""
    var aadhaarpay_service_user: String = ""
    var cash_deposit_service_user: String = ""


    companion object {
        /**
         * Factory that stores message as the single argument entry; Bundle(1) is sized for that
         * one entry.
         */
        fun newInstance(message: String): Frag_Banking_Assist {
            val f = Frag_Banking_Assist()
            val args = Bundle(1)
            args.putString(AlarmClock.EXTRA_MESSAGE, message)
            f.arguments = args
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_banking_assists, container, false)
        // Must come before the request calls below, because each helper casts mContext to
        // Activity.
        this.mContext = activity

        val json = AppPrefs.getStringPref("userModel", activity)
        // Depends on the preference holding a user saved as JSON; the cus_mobile and cus_id copied
        // next are the identifiers every request uses.
        userModel = Gson().fromJson(json, UserModel::class.java)
        cus_mobile = userModel.cus_mobile
        cus_id = userModel.cus_id
        // load service, KYC and account status
        checkservicestatus(cus_id)
        // Shows progress_bar and loads the per-service switches. It is called only here, so the
        // switches are not refreshed on resume.
        getAllServiceStatus(userModel.cus_id)
        // Asks whether the account is still available and logged in; the reply can force the
        // logout dialog.
        dashboard(userModel.cus_mobile)

        // The OTP deposit tile checks only the cash deposit switch, with no activation or KYC
        // test.
        root.findViewById<RelativeLayout>(R.id.rl_CashDepositOtp).setOnClickListener {
            if (cash_deposit_service_user.equals("active")) {
                startActivity(
                    Intent(
                        requireContext(),
                        CashDepositOtpActivity ::class.java
                    )
                )
            } else {
                requireActivity().toast("Service is Down")
            }
        }

        // Checks run in a fixed order: service switch, then AEPS activation, then KYC. Example:
        // switch "active", aeps_service "activate", aeps_kyc_status "KYC Completed" and
        // newaepskyc_status "not-done" lead to KycVerificationActivity.
        root.findViewById<RelativeLayout>(R.id.rl_CashWithdraw).setOnClickListener {
            if (aeps_service_user.equals("active")) {
                // Activation comes before KYC, so a user who is both unactivated and without KYC
                // sees the activation dialog first.
                if (aeps_service.equals("inactivate")) {
                    type = "cash withdraw"
                    showActiveoRnotdialoug(aeps_service, type)
                } else if (aeps_kyc_status.equals("KYC Completed") && newaepskyc_status.equals("not-done")) {
                    startActivity(
                        Intent(
                            requireContext(),
                            KycVerificationActivity ::class.java
                        )
                    )
                } else if (newaepskyc_status.equals(("done"))) {
                    val bundle = Bundle()
                    bundle.putString("transactionType", "cashwithdrawal")
                    bundle.putString("transaction", "Cash Withdrawal")
                    val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    showKYCStatusDailog()
                }
            } else {
                requireActivity().toast("Service is Down")
            }
        }

        // Not gated by any service switch. Before KYC_STATUS arrives both KYC fields are "", so a
        // tap opens AepsOnboardActivity.
        root.findViewById<RelativeLayout>(R.id.rl_kyc).setOnClickListener {
            if (aeps_kyc_status.equals("KYC Completed") && newaepskyc_status.equals("not-done")) {
                startActivity(
                    Intent(
                        requireContext(),
                        KycVerificationActivity ::class.java
                    )
                )
            } else if (newaepskyc_status.equals(("done"))) {
                Toast.makeText(requireContext(), "KYC Completed", Toast.LENGTH_SHORT)
                    .show()
            } else {
                startActivity(
                    Intent(
                        requireContext(),
                        AepsOnboardActivity ::class.java
                    )
                )


            }
        }

        // Uses the same order of checks as the withdrawal tile; the KYC dialog appears only when
        // neither KYC branch matches.
        root.findViewById<RelativeLayout>(R.id.rl_balCheck).setOnClickListener {
            if (aeps_service_user.equals("active")) {
                if (aeps_service.equals("inactivate")) {
                    type = "bal. check"
                    showActiveoRnotdialoug(aeps_service, type)
                } else if (aeps_kyc_status.equals("KYC Completed") && newaepskyc_status.equals("not-done")) {
                    val bundle = Bundle()
                    bundle.putString("transactionType", "balancecheck")
                    bundle.putString("transaction", "Balance Check")
                    val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else if (newaepskyc_status.equals(("done"))) {
                    val bundle = Bundle()
                    bundle.putString("transactionType", "balancecheck")
                    bundle.putString("transaction", "Balance Check")
                    val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    showKYCStatusDailog()
                }
            } else {
                requireActivity().toast("Service is Down")
            }
        }

        // Tests for "activate" instead of "inactivate", and checks only aeps_kyc_status, not
        // newaepskyc_status.
        root.findViewById<RelativeLayout>(R.id.rl_aadharPay).setOnClickListener {
            if (aadhaarpay_service_user.equals("active")) {
                if (adharpay_service.equals("activate")) {
                    if (aeps_kyc_status.equals("KYC Completed")) {
                        val bundle = Bundle()
                        bundle.putString("transactionType", "aadharpay")
                        bundle.putString("transaction", "Aadhar Pay")
                        val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    } else {
                        showKYCStatusDailog()
                    }
                } else {
                    // Its activation is paid through the Aadhaar Pay fee request, because
                    // showActiveoRnotdialoug branches on "aadhar pay".
                    type = "aadhar pay"
                    showActiveoRnotdialoug(adharpay_service!!, type)
                }
            } else {
                requireActivity().toast("Service is Down")
            }
        }

        // Gated by the AEPS switch. After activation, "mi. statement" reaches the final else
        // branch of the ACTIVE_SERVICE_STATUS block, which opens Mini Statement.
        root.findViewById<RelativeLayout>(R.id.rl_miStatement).setOnClickListener {

            if (aeps_service_user.equals("active")) {
                if (aeps_service_user.equals("active")) {
                    if (aeps_service.equals("inactivate")) {
                        type = "mi. statement"
                        showActiveoRnotdialoug(aeps_service, type)
                    } else if (aeps_kyc_status.equals("KYC Completed") && newaepskyc_status.equals("not-done")) {
                        val bundle = Bundle()
                        bundle.putString("transactionType", "ministatement")
                        bundle.putString("transaction", "Mini Statement")
                        val intent =
                            Intent(requireContext(), KycVerificationActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    } else if (newaepskyc_status.equals(("done"))) {
                        val bundle = Bundle()
                        bundle.putString("transactionType", "ministatement")
                        bundle.putString("transaction", "Mini Statement")
                        val intent =
                            Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    } else {
                        showKYCStatusDailog()
                    }
                } else {
                    requireActivity().toast("Service is Down")
                }
            } else {
                requireActivity().toast("Service is Down")
            }
        }

        // Gated by the cash deposit switch, but activation and KYC read the AEPS fields, and
        // activation goes through the AEPS fee request.
        root.findViewById<RelativeLayout>(R.id.rl_CashDeposit).setOnClickListener {
            if (cash_deposit_service_user.equals("active")) {
                if (aeps_service.equals("inactivate")) {
                    type = "cash deposit"
                    showActiveoRnotdialoug(aeps_service, type)
                } else if (aeps_kyc_status.equals("KYC Completed") && newaepskyc_status.equals("not-done")) {
                    startActivity(
                        Intent(
                            requireContext(),
                            KycVerificationActivity ::class.java
                        )
                    )
                } else if (newaepskyc_status.equals(("done"))) {
                    val bundle = Bundle()
                    bundle.putString("transactionType", "cashdeposit")
                    bundle.putString("transaction", "Cash Deposit")
                    val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    showKYCStatusDailog()
                }
            } else {
                requireActivity().toast("Service is Down")
            }

        }

        return root
    }

    /**
     * Every matching block below runs, since they are separate ifs. String?.equals returns false
     * for a null flag, so a null flag matches nothing. Each block parses with
     * JSONObject.getString, which throws JSONException on a malformed body or a missing key; the
     * service and KYC status blocks catch it and leave their fields as they were.
     * status.contains("true") accepts any status text containing that substring.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        // First step of the status chain; its success is what triggers the KYC request.
        if (flag.equals(SERVICE_CHECK)) {
            try {
                Log.e(SERVICE_CHECK, result)
                val jsonObject = JSONObject(result)

                val status = jsonObject.getString("status")
                val message = jsonObject.getString("message")

                // When several entries arrive the last aeps_service wins. A false status stops the
                // chain here with a toast, so the KYC and Aadhaar Pay fields keep their earlier
                // values.
                if (status.contains("true")) {
                    val jsonArray = jsonObject.getJSONArray("result")
                    for (i in 0 until jsonArray.length()) {
                        aeps_service = jsonArray.getJSONObject(i).getString("aeps_service")
                    }
                    // fetch the AEPS KYC details
                    cusdetails(cus_id)
                } else {
                    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Checks the account state. It is handled on every onCreateView and every onResume, so the
        // logout dialog can appear on any return to this screen.
        if (flag.equals("DASHBOARD_API")) {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Log.e("DASHBOARD_API", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            if (status.contains("true")) {
                try {
                    val jsonArray = jsonObject.getJSONArray("cusData")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObj = jsonArray.getJSONObject(i)

                        val avability_status = jsonObj.getString("avability_status")
                        val login_status = jsonObj.getString("login_status")

                        // avability_status "1" is tested before login_status, so login_status is
                        // read only when the account is available; each matching entry opens its
                        // own dialog.
                        if (avability_status.equals("1")) {
                            logoutOnInactiveDialog("User is Inactive or Logged Out")
                        } else if (login_status.equals("loggedout")) {
                            logoutOnInactiveDialog("Logged Out by Admin")
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while reading cusData, such as a missing key, also opens the
                    // inactive dialog.
                    logoutOnInactiveDialog("User is Inactive or Logged Out")
                }


            } else if (message.equals(getString(R.string.error_expired_token))) {
                AppCommonMethods.logoutOnExpiredDialog(requireContext())
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }

        }
        // Writes the same aeps_service field as SERVICE_CHECK, so whichever of the two replies
        // arrives later sets the value.
        if (flag.equals(CHECK_CASH_DEPOSIT_SERVICE_STATUS)) {
            Log.e(CHECK_CASH_DEPOSIT_SERVICE_STATUS, result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")

            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    aeps_service = jsonArray.getJSONObject(i).getString("aeps_service")
                }
            } else {

                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }

        // Last step of the status chain; nothing is requested after it.
        if (flag.equals(ADHAAR_PAY_SERVICE_CHECK)) {
            Log.e("ADHAAR_PAY_SERVICE_CHECK", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")

            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    adharpay_service = jsonArray.getJSONObject(i).getString("adharpay_service")
                }

            } else {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }

        // Reply to the AEPS fee request. It opens one fee dialog for each result entry, reading
        // the fee from "tekdigi" and tagging the dialog "aeps".
        if (flag.equals(SERVICE)) {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Log.e(SERVICE, result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")

            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    val amount = jsonArray.getJSONObject(i).getString("tekdigi")
                    showDialog(amount, "aeps")
                }

            } else {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }

        // Reply to the Aadhaar Pay fee request. The dialog is tagged "adhaar", and getwallet and
        // getUPI map every tag other than "aeps" to the "adharpay" service type.
        if (flag.equals(AADHAR_SERVICE_AMOUNT)) {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Log.e(AADHAR_SERVICE_AMOUNT, result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")

            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    val amount = jsonArray.getJSONObject(i).getString("tekdigi")
                    showDialog(amount, "adhaar")
                }

            } else {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        }


        // Reached only through the wallet payment path; the UPI path hands off to AddMoneyActivity
        // and does not come back here.
        if (flag.equals(ACTIVE_SERVICE_STATUS)) {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Log.e(ACTIVE_SERVICE_STATUS, result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")

            if (status.contains("true")) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                // type is the field that a tile set before opening the activation dialog. Any
                // value other than the first three opens Mini Statement, or Cash Deposit for
                // "cash deposit".
                if (type.equals("cash withdraw")) {
                    val bundle = Bundle()
                    bundle.putString("transactionType", "cashwithdrawal")
                    bundle.putString("transaction", "Cash Withdrawal")
                    val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else if (type.equals("bal. check")) {
                    val bundle = Bundle()
                    bundle.putString("transactionType", "balancecheck")
                    bundle.putString("transaction", "Balance Check")
                    val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else if (type.equals("aadhar pay")) {
                    val bundle = Bundle()
                    bundle.putString("transactionType", "aadharpay")
                    bundle.putString("transaction", "Aadhar Pay")
                    val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    val bundle = Bundle()
                    bundle.putString("transactionType", if (type.equals("cash deposit")) "cashdeposit" else "ministatement")
                    bundle.putString("transaction", if (type.equals("cash deposit")) "Cash Deposit" else "Mini Statement")
                    val intent = Intent(requireContext(), CashWithdrawalAcitvity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            } else {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                view!!.findViewById<RelativeLayout>(R.id.progress_bar).visibility =
                    View.GONE
            }
        }

        // Requested from onResume. Success stores the balance and restarts the status chain, so
        // returning from activation or KYC screens refreshes the tile state. A failure shows a
        // toast and does not restart the chain.
        if (flag.equals("BALANCE_API")) {
            Log.e("BALANCE_API", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            if (status.contains("true")) {
                val bal = jsonObject.getString("walletBalance")
                walletBalance = bal

                checkservicestatus(userModel.cus_id)
            } else {
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }

        }
        // Second step of the chain. On success it requests the Aadhaar Pay status; on a false
        // status the chain ends and adharpay_service keeps its earlier value.
        if (flag.equals(AppConstants.KYC_STATUS)) {
            try {
                Log.e("CUS_VERIFY", result)
                val jsonObject = JSONObject(result)
                val status = jsonObject.getString("status")
                Log.e("status", status)
                if (status.contains("true")) {
                    root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                    // The last entry wins for both KYC fields. An empty array leaves
                    // newaepskyc_status as it was, yet the chain still continues to the Aadhaar
                    // Pay check.
                    val jsonArray = jsonObject.getJSONArray("AEPSBalance")
                    for (i in 0 until jsonArray.length()) {
                        val jsonObj = jsonArray.getJSONObject(i)
                        var kycstatus = jsonObj.getString("aeps_kyc_status")
                        aeps_kyc_status = kycstatus
                        var newstatus = jsonObj.getString("newaepskyc_status")
                        newaepskyc_status = newstatus


                    }
                    checkadharpayservicestatus(cus_id)

                } else {
                    root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Independent of the chain and requested only from onCreateView.
        if (flag.equals(GET_ALL_SERVICE_STATUS)) {
            try {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                Log.e(GET_ALL_SERVICE_STATUS, result)
                val jsonObject = JSONObject(result)

                val status = jsonObject.getString("status")

                if (status.contains("true")) {
                    val jsonArray = jsonObject.getJSONArray("result")
                    for (i in 0 until jsonArray.length()) {
                        // Fixed positions are read: index 1 is the AEPS switch, 5 Aadhaar Pay and
                        // 6 cash deposit. The result must hold at least seven entries, or
                        // getJSONObject throws JSONException, caught below. The loop repeats the
                        // same three reads once per entry. An empty array skips them, leaving all
                        // switches at "", so every gated tile shows "Service is Down".
                        val aeps_status = jsonArray.getJSONObject(1).getString("status")
                        aeps_service_user = aeps_status
                        val aadhaarpay_status = jsonArray.getJSONObject(5).getString("status")
                        aadhaarpay_service_user = aadhaarpay_status
                        val cash_deposit_status = jsonArray.getJSONObject(6).getString("status")
                        cash_deposit_service_user = cash_deposit_status
                    }

                } else {
                    root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun checkcashdepositeservicestatus(cusId: String) {

        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,CHECK_CASH_DEPOSIT_SERVICE_STATUS,this).checkcashdepositeservicestatus(cusId)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Not cancelable by back or outside taps. Ok opens AepsOnboardActivity, and No only closes the
     * dialog.
     */
    private fun showKYCStatusDailog() {

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Incomplete KYC")
        builder.setMessage("Please Complete your Kyc")
        builder.setIcon(android.R.drawable.ic_dialog_alert)

        //performing positive action
        builder.setPositiveButton("Ok") { dialogInterface, which ->
            startActivity(
                Intent(
                    activity,
                    AepsOnboardActivity ::class.java
                )
            )
            dialogInterface.dismiss()
        }
        //performing cancel action
        builder.setNegativeButton("No") { dialogInterface, which ->

            dialogInterface.dismiss()
        }
        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        // Set other dialog properties
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Tagged KYC_STATUS, so its reply continues the chain to the Aadhaar Pay check.
     */
    private fun cusdetails(cusId: String) {
        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,AppConstants.KYC_STATUS,this).cusdetails(cusId)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Also runs right after the first onCreateView, so on first display the dashboard check and
     * the status chain each run twice: once directly, and once through the balance reply.
     */
    override fun onResume() {
        super.onResume()
        getBalanceApi(userModel.cus_mobile)
        dashboard(userModel.cus_mobile)
    }

    /**
     * onResume passes the mobile number as the first argument; the customer id comes from
     * userModel.
     */
    private fun getBalanceApi(cus_id: String) {
        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,"BALANCE_API",this).getBalance(cus_id,userModel.cus_id)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Callers pass the customer mobile number here.
     */
    private fun dashboard(cus_id: String) {
        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,"DASHBOARD_API",this).dashboard(cus_id)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Starts the chain SERVICE_CHECK, KYC_STATUS, ADHAAR_PAY_SERVICE_CHECK; each later step is
     * requested only from the previous reply.
     */
    private fun checkservicestatus(cusId: String) {

        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,SERVICE_CHECK,this).checkservicestatus(cusId)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }

    private fun checkadharpayservicestatus(cusId: String) {
        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,ADHAAR_PAY_SERVICE_CHECK,this).checkadharpayservicestatus(cusId)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }

    private fun getAllServiceStatus(cus_id: String) {
        // The bar is shown before the network check, and the GET_ALL_SERVICE_STATUS reply hides
        // it.
        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(requireContext(),GET_ALL_SERVICE_STATUS,this).getAllServicesStatus(cus_id)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The message is the raw service status text. The type parameter only chooses the fee request,
     * while the field of the same name, set by the tile, is what ACTIVE_SERVICE_STATUS later
     * reads.
     */
    private fun showActiveoRnotdialoug(message: String, type: String) {

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Your Service Status")
        builder.setMessage(message)
        builder.setIcon(android.R.drawable.ic_dialog_alert)

        //performing positive action
        builder.setPositiveButton("Active") { dialogInterface, which ->

            if (type.equals("aadhar pay")) {
                // Aadhaar Pay has its own fee; every other tile type uses the AEPS fee.
                getadharpayserviceamt()
            } else {
                getaepsserviceamt()
            }
            dialogInterface.dismiss()
        }
        //performing cancel action
        builder.setNegativeButton("No") { dialogInterface, which ->

            dialogInterface.dismiss()
        }
        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        // Set other dialog properties
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Shows the bar; the AADHAR_SERVICE_AMOUNT reply hides it and opens the fee dialog.
     */
    private fun getadharpayserviceamt() {
        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,AADHAR_SERVICE_AMOUNT,this).getadharpayserviceamt(userModel.cus_id)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Prefixes the rupee sign to the fee. Pay passes the displayed text onward, which is why
     * getwallet and getUPI drop the first character: "150" becomes "₹150" here and then "150"
     * again there.
     */
    private fun showDialog(amount: String, flag: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only Pay or No closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_layout)

        val tvAmount = dialog.findViewById(R.id.tv_amount) as TextView
        tvAmount.text = "\u20B9$amount"
        val tvPay = dialog.findViewById(R.id.tv_pay) as TextView
        val tvNo = dialog.findViewById(R.id.tv_no) as TextView

        tvPay.setOnClickListener {
            showPaymentOption(tvAmount.text.toString(), flag)
            dialog.dismiss()
        }

        tvNo.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Fee request for every activation except Aadhaar Pay, covering withdrawal, balance check,
     * mini statement and cash deposit.
     */
    private fun getaepsserviceamt() {
        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,SERVICE,this).getaepsserviceamt(userModel.cus_id)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }
    }


    private fun showPaymentOption(amount: String, flag: String) {

        // The when below depends on this order: index 0 is Wallet and index 1 is UPI.
        val options = arrayOf<CharSequence>("Wallet", "UPI")
// The dialog box will display when click on the button
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Select Action")
        builder.setItems(options) { dialog, item ->
// Get the index value of the item that is clicked.
            when (item) {
                0 -> {
                    getwallet(amount, flag)
                }

                1 -> {
                    getUPI(amount, flag)
                }
            }
        }
        builder.show()
    }

    /**
     * substring(1) removes the rupee sign added by showDialog; the flag "aeps" selects service
     * type "aeps", and any other flag selects "adharpay".
     */
    private fun getwallet(amount: String, flag: String) {
        if (flag.equals("aeps")) {
            activateservicestatus(
                cus_id,
                amount.substring(1),
                "wallet",
                transaction_id,
                transaction_ref,
                "aeps"
            )
        } else {
            activateservicestatus(
                cus_id,
                amount.substring(1),
                "wallet",
                transaction_id,
                transaction_ref,
                "adharpay"
            )
        }

    }

    /**
     * Here type is the payment method ("wallet"), not the tile field of the same name; the reply
     * comes back as ACTIVE_SERVICE_STATUS.
     */
    private fun activateservicestatus(
        cusid: String,
        amount: String,
        type: String,
        trans_id: String,
        trans_ref: String,
        servicetype: String
    ) {
        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(VolleySingleton().context).isNetworkAvailable) {
            AppApiCalls(mContext as Activity,ACTIVE_SERVICE_STATUS,this).activateservicestatus(cusid,amount,type,trans_id,trans_ref,servicetype)
        }else{
            Toast.makeText(requireContext(),"Check Your Internet Connection", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Hands the fee without its rupee sign, plus the service type, to AddMoneyActivity. When the
     * user comes back, onResume reloads the balance and the status chain.
     */
    private fun getUPI(amount: String, flag: String) {

        if (flag.equals("aeps")) {
            val bundle = Bundle()
            bundle.putString("AMOUNT_FOR_ACTIVATION", amount.substring(1))
            bundle.putString("servicetype", "aeps")
            val intent = Intent(activity, AddMoneyActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            val bundle = Bundle()
            bundle.putString("AMOUNT_FOR_ACTIVATION", amount.substring(1))
            bundle.putString("servicetype", "adharpay")
            val intent = Intent(activity, AddMoneyActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }

    }

    /**
     * Not cancelable and has only one button. Okay clears the saved user, login flag, token and
     * first-time notification flag, then opens LoginActivity.
     */
    fun logoutOnInactiveDialog(message: String){
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Inactive")
        //set message for alert dialog
        builder.setMessage(message)
        builder.setCancelable(false)

        //performing positive action
        builder.setPositiveButton(getString(R.string.btn_okay)){dialogInterface, which ->
            AppPrefs.putStringPref("userModel", "", requireContext())
            AppPrefs.putBooleanPref("isLogin", false, requireContext())
            AppPrefs.putStringPref("token", "", requireContext())
            AppPrefs.putBooleanPref("isFirstTimeNotification", false, requireContext())
            startActivity(Intent(requireContext(), LoginActivity ::class.java))
            dialogInterface.cancel()
        }


        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
}
