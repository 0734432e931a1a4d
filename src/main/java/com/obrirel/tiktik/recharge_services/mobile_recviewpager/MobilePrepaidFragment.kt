/*
 * Drives a prepaid mobile recharge screen: it reads the saved user from preferences, fetches the
 * wallet balance, operator list and circle list, and looks up the operator and circle once ten
 * digits are typed. Every request goes through AppApiCalls with a flag string, and every response
 * comes back into onAPICallCompleteListner, which branches on that flag. A recharge is a strict
 * chain: the button validates and disables itself, the same-recharge check must pass before the
 * PIN dialog opens, PIN verification must pass before rechargeApi runs, and the recharge result
 * opens a details screen or a status dialog. The fields operator_code and circle_id are filled by
 * lookup or by the selection sheets and are read when the recharge is sent.
 */
package com.obrirel.tiktik.recharge_services.mobile_recviewpager

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.AlarmClock
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.CircleListAdapter
import com.obrirel.tiktik.adapters_recyclerview.OfferDetailsAdapter
import com.obrirel.tiktik.adapters_recyclerview.OperatorListAdapter
import com.obrirel.tiktik.model.CircleModel
import com.obrirel.tiktik.model.GetOperatorModel
import com.obrirel.tiktik.model.OfferSModel
import com.obrirel.tiktik.model.OperatorsModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.network_calls.AppApiUrl
import com.obrirel.tiktik.reports.recharge_reports.AllRechargeReportsActivity
import com.obrirel.tiktik.reports.recharge_reports.RechargeDetailsActivity
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONObject

/**
 * Implements three adapter listener interfaces, so the three onClickAtOKButton overloads below are
 * told apart only by their parameter type: operator, offer or circle.
 */
class MobilePrepaidFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener,
    OfferDetailsAdapter.ListAdapterListener, CircleListAdapter.ListAdapterListener {

    /**
     * Set in onCreateView and used by every helper to reach the progress bar and input fields.
     */
    lateinit var root: View
    /**
     * Set in onViewCreated from the view that onCreateView returned; used to re-enable the
     * recharge button.
     */
    lateinit var rootChild: View
    /**
     * Parsed from the "userModel" JSON preference in onCreateView; every API helper reads cus_id
     * from it, so it must be set before any request starts.
     */
    lateinit var userModel: UserModel
    /**
     * Shared by the operator sheet and the circle sheet; whichever was shown last is the one the
     * selection callbacks dismiss.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    var bottomSheetDialogOffers: BottomSheetDialog? = null
    /**
     * Read from the "is_voice_setting_on" preference in onCreateView and passed to
     * playRechargeAudio after a successful recharge.
     */
    var isVoiceSettingsOn = false

    /**
     * Filled by the Circle_API response and handed by reference to CircleListAdapter when the
     * circle sheet opens.
     */
    var circleModelArrayList = ArrayList<CircleModel>()
    /**
     * Filled by the OPERATOR_API response and handed by reference to OperatorListAdapter when the
     * operator sheet opens.
     */
    var operatorsModelArrayList: ArrayList<OperatorsModel> = ArrayList()
    lateinit var operatorAdapter: OperatorListAdapter
    var operator_name: String = ""
    var circleName: String = ""
    var getOperatorModelArrayList: ArrayList<GetOperatorModel> = ArrayList()
    lateinit var operator_image: String
    /**
     * Sent with the same-recharge check and the recharge; set from "opcodenew" by the number
     * lookup or by the operator sheet.
     */
    var operator_code: String = ""
    /**
     * Set only when a circle is picked in the circle sheet; the number lookup fills the circle
     * text but not this id, so it stays empty until the user picks a circle.
     */
    var circle_id: String = ""
    /**
     * Flag strings must match exactly between the AppApiCalls request and the branch in
     * onAPICallCompleteListner; the other flags are written inline as literals.
     */
    private val GET_SINGLE_OPERATORS = "GET_SINGLE_OPERATORS"
    private val MOBILEOFFERS_API = "MOBILEOFFERS_API"
    private val Circle_API = "Circle_API"
    var offersModalArrayList = ArrayList<OfferSModel>()
    lateinit var offerDetailsAdapter: OfferDetailsAdapter
    lateinit var circleListAdapter: CircleListAdapter

    companion object {
        /**
         * Stores the message under the AlarmClock.EXTRA_MESSAGE key in a one-entry argument
         * bundle.
         */
        fun newInstance(message: String): MobilePrepaidFragment {
            val fragment = MobilePrepaidFragment()
            val args = Bundle(1)
            args.putString(AlarmClock.EXTRA_MESSAGE, message)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_mobile_prepaid, container, false)
        // Parsed before initView and getBalanceApi because the balance request reads
        // userModel.cus_id.
        userModel =
            Gson().fromJson(AppPrefs.getStringPref("userModel", context), UserModel::class.java)
        initView(root)
        getBalanceApi(userModel.cus_mobile)
        // Attaches the watcher that starts the operator and circle lookup when the number reaches
        // ten characters.
        root.findViewById<EditText>(R.id.etMobileNumberPrepaid).addTextChangedListener(textWatcher)
        isVoiceSettingsOn = AppPrefs.getBooleanPref("is_voice_setting_on", requireContext())
        Log.d("TAG", "onCreateView: "+isVoiceSettingsOn)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the operator list and circle list requests; both show the shared progress bar,
        // and each response hides it.
        getOperatorApi("mobile")
        rootChild = view
        getcircle()

        view.findViewById<TextView>(R.id.tvChooseOperator).setOnClickListener {
            showOperatorsBottomSheet()
        }

        view.findViewById<TextView>(R.id.tvCircle).setOnClickListener {
            showStateBottomSheet()
        }

        // First step of the recharge chain; on success it hands off to checkIfSameRecharge, whose
        // response opens the PIN dialog.
        view.findViewById<CardView>(R.id.cvRechargePrepaidBtn).setOnClickListener {
            if (!AppCommonMethods.checkForMobile(view.findViewById<EditText>(R.id.etMobileNumberPrepaid))) {
                view.findViewById<EditText>(R.id.etMobileNumberPrepaid).requestFocus()
                view.findViewById<EditText>(R.id.etMobileNumberPrepaid)
                    .setError(requireContext().getString(R.string.error_mobile_number))
            }
            else if (TextUtils.isEmpty(view.findViewById<EditText>(R.id.etAmountPrepaid).getText()) ||
                view.findViewById<EditText>(R.id.etAmountPrepaid).getText()!!.length == 0
            ) {
                view.findViewById<EditText>(R.id.etAmountPrepaid).requestFocus()
                view.findViewById<EditText>(R.id.etAmountPrepaid)
                    .setError(requireContext().getString(R.string.error_invalid_amount))
            }
            else {
                // Disabled to block a second submit; the no-network path, a failed same-recharge
                // check, and either PIN dialog button turn it back on.
                view.findViewById<CardView>(R.id.cvRechargePrepaidBtn).setEnabled(false)
                checkIfSameRecharge(
                    userModel.cus_mobile,
                    view.findViewById<EditText>(R.id.etMobileNumberPrepaid).getText().toString(),
                    view.findViewById<EditText>(R.id.etAmountPrepaid).getText().toString(),
                    operator_code
                )
            }
        }
        // Fetches plans for the typed number; requires a valid number and a non-empty operator
        // label, and sends the displayed operator name along with the stored device id, device
        // name and user credentials.
        view.findViewById<CardView>(R.id.cvBrowsePlans).setOnClickListener {

            if (!AppCommonMethods.checkForMobile(view.findViewById<EditText>(R.id.etMobileNumberPrepaid))) {
                view.findViewById<EditText>(R.id.etMobileNumberPrepaid).requestFocus()
                view.findViewById<EditText>(R.id.etMobileNumberPrepaid)
                    .setError("Invalid Mobile")
            } else if (view.findViewById<TextView>(R.id.tvChooseOperator).getText().toString().length == 0) {
                view.findViewById<TextView>(R.id.tvChooseOperator).requestFocus()
                view.findViewById<TextView>(R.id.tvChooseOperator).setError("Invalid Operator")

            } else {
                offersApi(view.findViewById<EditText>(R.id.etMobileNumberPrepaid).getText().toString(),
                    view.findViewById<TextView>(R.id.tvChooseOperator).getText().toString(),
                    AppPrefs.getStringPref("deviceId", requireContext()).toString(),
                    AppPrefs.getStringPref(
                        "deviceName",
                        requireContext()
                    )
                        .toString(),
                            userModel.cus_pin,
                userModel.cus_pass,
                userModel.cus_mobile,
                userModel.cus_type
                )
            }
        }
    }

    /**
     * Requests the circle list; the result lands in the Circle_API branch, which appends to
     * circleModelArrayList.
     */
    private fun getcircle() {
        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(context).isNetworkAvailable()) {

            AppApiCalls(requireContext(), Circle_API, this).getcircle(userModel.cus_id)
        } else {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            requireContext().toast(getString(R.string.error_internet))
        }
    }

    /**
     * Builds a new adapter over the current circle list on every open; if the circle request has
     * not returned yet, the sheet opens with an empty list.
     */
    private fun showStateBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet_circle, null)
        val customList = view.findViewById<RecyclerView>(R.id.rvcircle)
        customList!!.layoutManager = LinearLayoutManager(requireContext())
        circleListAdapter = CircleListAdapter(customList!!.context, circleModelArrayList, this)
        view.findViewById<RecyclerView>(R.id.rvcircle).adapter = circleListAdapter
        // Replaces any earlier sheet in the shared field so onClickAtOKButton(CircleModel)
        // dismisses this one.
        bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        bottomSheetDialog!!.show()
    }

    /**
     * Gives the balance card and the browse-plans card their curved backgrounds.
     */
    fun initView(root: View) {
        root.findViewById<CardView>(R.id.cvWalletBalancePrepaid).setBackgroundResource(R.drawable.bg_leftcurved)
        root.findViewById<CardView>(R.id.cvBrowsePlans).setBackgroundResource(R.drawable.bg_rightcurved)
    }

    /**
     * Requests operators of the given type; the OPERATOR_API branch turns each result entry into
     * an OperatorsModel.
     */
    private fun getOperatorApi(operator_type: String) {

        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(context).isNetworkAvailable()) {

            AppApiCalls(requireContext(), "OPERATOR_API", this).getOperators(
                operator_type,
                userModel.cus_id
            )
        } else {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            requireContext().toast(getString(R.string.error_internet))
        }
    }


    /**
     * Requests the wallet balance; the BALANCE_API branch writes it into tvWalletBalance with the
     * rupee sign.
     */
    private fun getBalanceApi(cus_id: String) {

        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(context).isNetworkAvailable()) {

            AppApiCalls(requireContext(), "BALANCE_API", this).getBalance(
                cus_id,
                userModel.cus_id
            )
        } else {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            requireContext().toast(getString(R.string.error_internet))
        }
    }


    /**
     * Asks the server whether this recharge repeats a recent one; the CHECK_SAME_RECHARGE_API
     * branch opens the PIN dialog only when status contains "true".
     */
    private fun checkIfSameRecharge(
        cus_id: String,
        rec_mobile: String,
        amount: String,
        operator: String
    ) {

        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {

            AppApiCalls(requireContext(), "CHECK_SAME_RECHARGE_API", this).checkIfSameRecharge(
                cus_id,
                rec_mobile,
                amount,
                operator,
                userModel.cus_id
            )
        } else {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            // The chain stops here without a network, so the button disabled by the click handler
            // is turned back on.
            rootChild.findViewById<CardView>(R.id.cvRechargePrepaidBtn).setEnabled(true)
            requireContext().toast(getString(R.string.error_internet))
        }
    }

    /**
     * Sends the entered PIN; the VERFY_PIN_API branch starts rechargeApi only when status contains
     * "true".
     */
    private fun verifyPin(cus_mobile: String, pin: String) {

        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {

            AppApiCalls(requireContext(), "VERFY_PIN_API", this).verifyPin(
                cus_mobile,
                pin,
                userModel.cus_id
            )
        } else {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            requireContext().toast(getString(R.string.error_internet))
        }
    }



    /**
     * Final step of the chain, reached only from a successful PIN check; the RECHARGE_API branch
     * handles the outcome.
     */
    private fun rechargeApi(
        cus_id: String,
        rec_mobile: String,
        amount: String,
        operator: String,
        cus_type: String,
        circleId: String,
        deviceid: String,
        deviceName: String
    ) {

        root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {

            AppApiCalls(requireContext(), "RECHARGE_API", this).rechargeApi(
                cus_id,
                rec_mobile,
                amount,
                operator,
                cus_type,
                circleId,
                deviceid,
                deviceName
            )
        } else {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            requireContext().toast(getString(R.string.error_internet))
        }
    }


    /**
     * Requests plans for the number and operator; the MOBILEOFFERS_API branch refills
     * offersModalArrayList and opens the offers sheet.
     */
    private fun offersApi(
        mobile: String,
        operator: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {

        requireView().findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {

            AppApiCalls(requireContext(), MOBILEOFFERS_API, this).mobileOffers(
                mobile,
                operator,
                deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                userModel.cus_id
            )
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Single callback for every request started here; each block checks its own flag, and since
     * equals on a null flag is false, a null flag matches none of them. Status checks use
     * contains("true"), so a status of "true" passes and "false" does not.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("OPERATOR_API")) {
            Log.e("OPERATOR_API", result)
            // JSONObject and getString throw JSONException if the body is not JSON or a key is
            // missing.
            val jasonRootObject = JSONObject(result)
            //Getting status
            val status = jasonRootObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE

                val jResult = jasonRootObject.getJSONArray("result")
                for (i in 0 until jResult.length()) {
                    val objects = jResult.getJSONObject(i)
                    Log.e("operator_name ", objects.getString("operatorname"))
                    val operatorModel = Gson().fromJson(
                        objects.toString(),
                        OperatorsModel::class.java
                    )
                    operatorsModelArrayList.add(operatorModel)
                }

            } else {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            }
        }

        // Hides the progress bar before parsing, so it is hidden even when the server reports an
        // error.
        if (flag.equals("BALANCE_API")) {
            root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            Log.e("BALANCE_API", result)
            val jasonRootObject = JSONObject(result)
            //Getting status
            val status = jasonRootObject.getString("status")
            val message = jasonRootObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)
            if (status.contains("true")) {

                root.findViewById<TextView>(R.id.tvWalletBalance)
                    .setText(
                        getString(R.string.Rupee) + " " + jasonRootObject.getString(
                            "walletBalance"
                        )
                    )

            } else {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                // A message equal to the expired-token string opens the logout dialog; any other
                // failure message is shown trimmed in a toast.
                if (message == getString(R.string.error_expired_token)) {
                    AppCommonMethods.logoutOnExpiredDialog(requireContext())
                } else {
                    requireContext().toast(message.trim())
                }
            }
        }


        // Response to the ten-digit lookup: the "result" object holds the operator under the key
        // "0" and the circle under "records".
        if (flag.equals(GET_SINGLE_OPERATORS)) {
            Log.e(GET_SINGLE_OPERATORS, result)
            val jasonRootObject = JSONObject(result)

            //Getting status
            val status = jasonRootObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE

                val jsonObject = jasonRootObject.getJSONObject("result")
                val jsonObject1 = jsonObject.getJSONObject("0")
                operator_name = jsonObject1.getString("operatorname")
                circleName = jasonRootObject.getJSONObject("result").getJSONObject("records").getString("circle")
                // Overwrites any operator picked earlier from the sheet, so the latest lookup or
                // pick decides the code that is sent.
                operator_code = jsonObject1.getString("opcodenew")

                Glide.with(this)
                    .load("https://rechargeportal.example/" + jsonObject1.getString(
                        "operator_image"
                    ))
                    .into(root.findViewById<CircleImageView>(R.id.ivOperatorImagePrepaid))
                root.findViewById<TextView>(R.id.tvChooseOperator).setText(operator_name)
                // Only the circle label changes here; circle_id keeps whatever the circle sheet
                // last set.
                root.findViewById<TextView>(R.id.tvCircle).setText(circleName)


            } else {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }

        // On success the button stays disabled while the PIN dialog is open; on failure it is
        // re-enabled and the server message is shown with a note to wait.
        if (flag.equals("CHECK_SAME_RECHARGE_API")) {
            Log.e("CHECK_SAME_RECHARGE_API", result)
            val jasonRootObject = JSONObject(result)
            //Getting status
            val status = jasonRootObject.getString("status")
            val message = jasonRootObject.getString("message")
            Log.e("status", status)
            if (status.contains("true")) {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                confirmPinDialog()

            } else {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                rootChild.findViewById<CardView>(R.id.cvRechargePrepaidBtn).setEnabled(true)
                val title = getString(R.string.error_attention)
                showMessageDialog(title, "${message}\nPlease wait for 3 minutes.")
            }
        }
        // The result object's "mess" is always read; a "balance" key decides between the details
        // screen and a plain toast.
        if (flag.equals("RECHARGE_API")) {
            Log.e("RECHARGE_API", result)
            val jasonRootObject = JSONObject(result)
            //Getting status
            val status = jasonRootObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE

                val jResult = jasonRootObject.getJSONObject("result")
                val msg = jResult.getString("mess")
                if (jResult.has("balance")) {
                    val balance = jResult.getString("balance")

                    if (isVoiceSettingsOn){
                        playRechargeAudio(isVoiceSettingsOn)
                    }

                    // Mobile, amount and operator are read from the fields at response time, so
                    // they reflect what is shown when the response arrives.
                    val bundle = Bundle()
                    bundle.putString("message", msg)
                    bundle.putString("status", status)
                    bundle.putString("mobile", requireView().findViewById<EditText>(R.id.etMobileNumberPrepaid).text.toString())
                    bundle.putString("amount",requireView().findViewById<EditText>(R.id.etAmountPrepaid).text.toString())
                    bundle.putString("operator", requireView().findViewById<TextView>(R.id.tvChooseOperator).text.toString())
                    bundle.putString("balance", balance)
                    val intent = Intent(requireContext(), RechargeDetailsActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    requireActivity().toast(
                        jasonRootObject.getJSONObject("result").getString("mess")
                    )
                }

            } else {
                val msg = jasonRootObject.getString("message")
                if (!isVoiceSettingsOn){
                    playRechargeAudio(isVoiceSettingsOn)
                }

                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                val title = getString(R.string.status)
                showSuccessOrFailedDialog(title, msg, status)
            }
        }

        // On success the recharge is sent with the current field values, operator_code, circle_id
        // and the stored device id and name.
        if (flag.equals("VERFY_PIN_API")) {
            Log.e("VERFY_PIN_API", result)
            val jasonRootObject = JSONObject(result)
            //Getting status
            val status = jasonRootObject.getString("status")
            val message = jasonRootObject.getString("message")
            Log.e("status", status)

            if (status.contains("true")) {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                rechargeApi(
                    userModel.cus_id,
                    root.findViewById<EditText>(R.id.etMobileNumberPrepaid).getText().toString(),
                    root.findViewById<EditText>(R.id.etAmountPrepaid).getText().toString(),
                    operator_code,
                    userModel.cus_type,
                    circle_id,
                    AppPrefs.getStringPref("deviceId", requireContext()).toString(),
                    AppPrefs.getStringPref("deviceName", requireContext()).toString()
                )
            } else {
                // A failed PIN check shows the server message in a dialog and sends nothing
                // further.
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                val title = getString(R.string.error_attention)
                showMessageDialog(title, message)
            }

        }

        // Response to the browse-plans request; each record becomes an OfferSModel.
        if (flag.equals(MOBILEOFFERS_API)) {
            Log.e("MOBILEOFFERS_API", result)
            val jasonRootObject = JSONObject(result)

            //Getting status
            val status = jasonRootObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                requireView().findViewById<RelativeLayout>(R.id.progress_bar).visibility =
                    View.INVISIBLE

                val jsonObject11 =
                    jasonRootObject.getJSONObject("result").getJSONArray("records")
                // Cleared before refilling so the sheet shows only the latest plans; the sheet
                // still opens when there are zero records.
                offersModalArrayList.clear()
                for (k in 0 until jsonObject11.length()) {
                    val jsonObject = jsonObject11.getJSONObject(k)
                    Log.e("price", jsonObject.getString("rs"))

                    val offerModel = Gson().fromJson(
                        jsonObject.toString(),
                        OfferSModel::class.java
                    )
                    offersModalArrayList.add(offerModel)
                }

                ShowBottomSheetOffers()
            } else {

                requireView().findViewById<RelativeLayout>(R.id.progress_bar).visibility =
                    View.INVISIBLE
            }
        }

        // Response to getcircle; each entry is parsed into a CircleModel and appended to
        // circleModelArrayList.
        if (flag.equals(Circle_API)) {
            Log.e("OPERATOR_API", result)
            val jasonRootObject = JSONObject(result)
            //Getting status
            val status = jasonRootObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE

                val jResult = jasonRootObject.getJSONArray("result")
                for (i in 0 until jResult.length()) {
                    val objects = jResult.getJSONObject(i)
                    val operatorModel = Gson().fromJson(
                        objects.toString(),
                        CircleModel::class.java
                    )
                    circleModelArrayList.add(operatorModel)
                }

            } else {
                root.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }


    /**
     * Looks up a raw resource by name through getIdentifier and plays it with a new MediaPlayer;
     * the flag picks which of two names is used.
     */
    fun playRechargeAudio(isVoiceOn: Boolean){
        if (isVoiceOn)   {
            val soundId =
                resources.getIdentifier("2131755013", "raw", requireActivity().packageName)
            val mp = MediaPlayer.create(requireContext(), soundId)
            mp.start()
        }
        else {
            val soundId =
                resources.getIdentifier("2131755012", "raw", requireActivity().packageName)
            val mp = MediaPlayer.create(requireContext(), soundId)
            mp.start()
        }

    }

    /**
     * Builds a new adapter over the current operator list on every open and starts the sheet 600
     * pixels tall.
     */
    private fun showOperatorsBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val customList = view.findViewById<RecyclerView>(R.id.rvspinner)
        customList!!.layoutManager = LinearLayoutManager(requireContext())
        operatorAdapter = OperatorListAdapter(
            customList!!.context, operatorsModelArrayList, this
        )
        view.findViewById<RecyclerView>(R.id.rvspinner).adapter = operatorAdapter
        bottomSheetDialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        // The sheet's container is the parent of the content view only after setContentView, so
        // this lookup must come after that call.
        val bottomSheetBehavior =
            BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Stores the trimmed operator code, shows the name and loads the logo from AppApiUrl.IMAGE_URL
     * plus the model's image name.
     */
    override fun onClickAtOKButton(operatorsModel: OperatorsModel?) {
        if (operatorsModel != null) {
            root.findViewById<TextView>(R.id.tvChooseOperator)
                .setText(operatorsModel.operatorname)
            operator_code = operatorsModel.opcodenew!!.trim()

            Glide.with(this)
                .load(AppApiUrl.IMAGE_URL + operatorsModel.operator_image)
                .into(root.findViewById<CircleImageView>(R.id.ivOperatorImagePrepaid))
            bottomSheetDialog!!.dismiss()
        }

    }

    /**
     * Non-cancelable dialog whose OK button only dismisses it; used for same-recharge and PIN
     * failures.
     */
    private fun showMessageDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("" + title)
        builder.setMessage("" + message)
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog?.dismiss()
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Icon is set only for the exact strings "true" and "false"; any other status shows no icon.
     * OK opens the full recharge report list.
     */
    private fun showSuccessOrFailedDialog(title: String, message: String, status: String) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("" + title)

        if (status == "true") {
            builder.setIcon(R.drawable.ic_checkmark)
        } else if (status == "false") {
            builder.setIcon(R.drawable.ic_cross)
        }

        builder.setMessage("" + message)

        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, _ ->

            val intent = Intent(requireContext(), AllRechargeReportsActivity::class.java)
            requireContext().startActivity(intent)

            dialog?.dismiss()
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Reassigned on every confirmPinDialog call; the button listeners close over this field.
     */
    lateinit var dialog: Dialog

    /**
     * Non-cancelable PIN dialog; only its two buttons can close it, and both re-enable the
     * recharge button.
     */
    fun confirmPinDialog() {
        dialog = Dialog(requireContext(), R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {

            rootChild.findViewById<CardView>(R.id.cvRechargePrepaidBtn).setEnabled(true)
            dialog.dismiss()
        }

        // Asks for the keyboard to be shown so the PIN can be typed right away.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        // An empty PIN sets an error on the field; a non-empty one starts verifyPin, whose
        // response continues the chain.
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {

            if (TextUtils.isEmpty(
                    dialog.findViewById<EditText>(R.id.etPin).getText().toString()
                ) || dialog.findViewById<EditText>(R.id.etPin).getText().toString().length == 0
            ) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).setError("Please Enter Pin")
            } else {
                verifyPin(
                    userModel.cus_mobile,
                    dialog.findViewById<EditText>(R.id.etPin).getText().toString()
                )
            }

            dialog.dismiss()
            rootChild.findViewById<CardView>(R.id.cvRechargePrepaidBtn).setEnabled(true)
        }


        dialog.show()
    }

    /**
     * Fires the lookup when the number has exactly ten characters: typing the tenth digit triggers
     * it, an eleventh does not, and deleting back to ten triggers it again.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.length == 10) {
                getOperator(root.findViewById<EditText>(R.id.etMobileNumberPrepaid).getText().toString())
            }
        }
        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Builds the offers sheet over the current offersModalArrayList and starts it 1000 pixels
     * tall.
     */
    private fun ShowBottomSheetOffers() {
        val view = layoutInflater.inflate(R.layout.layout_dialog_offers, null)
        val customList = view.findViewById<RecyclerView>(R.id.rvOffers)
        customList!!.layoutManager = LinearLayoutManager(requireContext())
        offerDetailsAdapter = OfferDetailsAdapter(
            customList!!.context, offersModalArrayList, this
        )
        view.findViewById<RecyclerView>(R.id.rvOffers).adapter = offerDetailsAdapter


        // The close listener reads bottomSheetDialogOffers at click time, which is assigned just
        // below before the sheet is shown.
        view.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            bottomSheetDialogOffers!!.dismiss()
        }

        bottomSheetDialogOffers = BottomSheetDialog(requireContext(), R.style.SheetDialog)
        bottomSheetDialogOffers!!.setContentView(view)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.peekHeight = 1000
        bottomSheetDialogOffers!!.show()
    }

    /**
     * Copies the chosen plan's "rs" value into the amount field and closes the offers sheet.
     */
    override fun onClickAtOKButton(offerSModel: OfferSModel?) {
        if (offerSModel != null) {
            root.findViewById<EditText>(R.id.etAmountPrepaid).setText(offerSModel.rs)
            bottomSheetDialogOffers!!.dismiss()
        }

    }

    /**
     * The only place circle_id is set; it also labels the circle field and closes the shared
     * sheet.
     */
    override fun onClickAtOKButton(circleModel: CircleModel?) {
        if (circleModel != null) {
            root.findViewById<TextView>(R.id.tvCircle).setText(circleModel.circle_name)
            circle_id = circleModel.circle_id
            bottomSheetDialog!!.dismiss()
        }
    }


    /**
     * Looks up operator and circle for a ten-digit number; the GET_SINGLE_OPERATORS branch fills
     * the operator, code, logo and circle label.
     */
    private fun getOperator(mobile: String) {

        requireView().findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {

            AppApiCalls(requireContext(), GET_SINGLE_OPERATORS, this).getOperator(
                mobile,
                userModel.cus_id
            )
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


}
