/*
 * Collects a merchant's address during an onboarding step, then hands it on to
 * AepsBankDetailsActivity together with the merchant and company details that arrived as intent
 * extras. Tapping the state field starts a network call. Its callback fills
 * StateListModelArrayList and opens a bottom sheet that lists those states and can be searched
 * with filter. Picking a state comes back through onClickAtOKButton, which shows the name and
 * stores its id in stateId. The add button checks the fields in a fixed order and only forwards
 * once every field is non-empty.
 */
package com.obrirel.tiktik.activities_aeps

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.adapters_recyclerview.StateListAdapter
import com.obrirel.tiktik.model.StateModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Both listener interfaces point back to this activity. StateListAdapter reports a pick through
 * onClickAtOKButton, and AppApiCalls reports responses through onAPICallCompleteListner.
 */
class AepsAddressActivity : AppCompatActivity(), StateListAdapter.ListAdapterListener, AppApiCalls.OnAPICallCompleteListener {
    var merchant_name = ""
    var merchant_mobile = ""
    var merchant_email = ""
    var company_legal_name = ""
    var company_marketing_name = ""
    var company_branch = ""
    /**
     * Stays empty until a non-null StateModel is picked. This id, not the displayed state name, is
     * what gets forwarded under "state".
     */
    var stateId = ""
    /**
     * Tags the state-list request, so the shared callback can recognise that request's response by
     * comparing flags.
     */
    var STATE = "STATE"
    var latitude = ""
    var longitude = ""
    lateinit var userModel: UserModel
    lateinit var stateListAdapter: StateListAdapter
    var bottomSheetDialogUsers: BottomSheetDialog? = null
    /**
     * The full state list from the last successful response. filter builds a new list from it and
     * never removes items from it, so clearing the search can show every state again.
     */
    var StateListModelArrayList = ArrayList<StateModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_address)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // Only cus_id from this parsed user is used here, as the argument to the state-list
        // request.
        var json = AppPrefs.getStringPref("userModel", this)
        userModel = Gson().fromJson(json, UserModel::class.java)

        // Without extras, every merchant and company field keeps its empty-string default.
        val extras = intent.extras
        if (extras != null) {
            // getString returns null for a missing key, and toString() on that null gives the text
            // "null" instead of an empty string.
            merchant_name = extras.getString("merchant_name").toString()
            merchant_mobile = extras.getString("merchant_mobile").toString()
            merchant_email = extras.getString("merchant_email").toString()
            company_legal_name = extras.getString("company_legal_name").toString()
            company_marketing_name = extras.getString("company_marketing_name").toString()
            company_branch = extras.getString("company_branch").toString()
            latitude = extras.getString("latitude").toString()
            longitude = extras.getString("longitude").toString()
        }

        findViewById<TextView>(R.id.tvSelectState).setOnClickListener {
            stateList()
        }

        findViewById<Button>(R.id.btnAddAddress).setOnClickListener {

            // Only the first empty field in the chain gets focus and an error, so the user fixes
            // one field per tap. Each check tests emptiness only, not the format.
            if (findViewById<EditText>(R.id.etMerchantAddress).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etMerchantAddress).requestFocus()
                findViewById<EditText>(R.id.etMerchantAddress).error = "Invalid Merchant Address"
            }
            else if (findViewById<EditText>(R.id.etDistrict).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etDistrict).requestFocus()
                findViewById<EditText>(R.id.etDistrict).error = "Invalid District"
            } else if (findViewById<EditText>(R.id.etCity).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etCity).requestFocus()
                findViewById<EditText>(R.id.etCity).error = "Invalid City"
            } else if (findViewById<TextView>(R.id.tvSelectState).text.toString().isEmpty()) {
                findViewById<TextView>(R.id.tvSelectState).requestFocus()
                findViewById<TextView>(R.id.tvSelectState).error = "Invalid State"
            } else if (findViewById<EditText>(R.id.etPinCode).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etPinCode).requestFocus()
                findViewById<EditText>(R.id.etPinCode).error = "Invalid Pin Code"
            }
            else {
                // The incoming extras are passed on under the same keys, and the typed address,
                // district, city and pin code are added to them.
                val args = Bundle()
                args.putString("merchant_name", merchant_name)
                args.putString("merchant_mobile", merchant_mobile)
                args.putString("merchant_email", merchant_email)
                args.putString("company_legal_name", company_legal_name)
                args.putString("company_marketing_name", company_marketing_name)
                args.putString("company_branch", company_branch)
                args.putString("merchant_address", findViewById<EditText>(R.id.etMerchantAddress).text.toString())
                args.putString("district", findViewById<EditText>(R.id.etDistrict).text.toString())
                args.putString("city", findViewById<EditText>(R.id.etCity).text.toString())
                args.putString("latitude", latitude)
                args.putString("longitude", longitude)
                args.putString("state", stateId)
                args.putString("pincode", findViewById<EditText>(R.id.etPinCode).text.toString())
                val intent = Intent(this, AepsBankDetailsActivity::class.java)
                intent.putExtras(args)
                startActivity(intent)
                // Finishing removes this screen, so pressing back on the bank-details screen does
                // not return here.
                finish()
            }

        }


    }

    private fun stateList() {
        // The spinner is shown before the network check. It is hidden on the offline path below,
        // or later in the callback.
        findViewById<RelativeLayout>(R.id.progress_bar_state).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val call = AppApiCalls(this, STATE, this)
            call.stateList(userModel.cus_id)
        }
        else {
            findViewById<RelativeLayout>(R.id.progress_bar_state).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // A null flag is not equal to STATE, so responses to other calls are ignored here.
        if(flag.equals(STATE)) {
            // The list is cleared before parsing, so tapping the state field again does not add
            // duplicate states.
            StateListModelArrayList.clear()
            Log.e("AEPS_BANKS", result)

            // A malformed body or a missing status gives an empty status, a failure.
            val jsonResponse = try { JSONObject(result) } catch (e: JSONException) { JSONObject() }
            val status = jsonResponse.optString("status")
            Log.e("status", status)
            // contains is case-sensitive: a status of "true" opens the sheet, while "false",
            // "TRUE" or an empty status only hide the spinner.
            if (status.contains("true")) {
                findViewById<RelativeLayout>(R.id.progress_bar_state).visibility = View.INVISIBLE
                val jsonArray: JSONArray = jsonResponse.getJSONArray("result")
                // For an empty array the range is 0..-1, so no item is added and the sheet opens
                // with an empty list.
                for (i in 0..jsonArray.length() - 1) {
                    var jsonObject = jsonArray.getJSONObject(i)
                    // Each element is turned back into a JSON string and mapped by Gson onto
                    // StateModel.
                    var txnsModel = Gson().fromJson(jsonObject.toString(), StateModel::class.java)
                    StateListModelArrayList.add(txnsModel)
                }
                // Each successful response builds and shows a new sheet.
                ShowBottomSheetStateList()
            }
            else {
                // On a failed status the spinner is hidden without any message to the user.
                findViewById<RelativeLayout>(R.id.progress_bar_state).visibility = View.INVISIBLE
            }
        }
    }

    // creating bottom sheet dialog to show the state list
    private fun ShowBottomSheetStateList(){

        val dialogView = layoutInflater.inflate(R.layout.layout_list_bottomsheet_statelist, null)

        dialogView.findViewById<EditText>(R.id.etSearchMobName).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
               filter(p0.toString())
            }
        })

        dialogView.findViewById<RecyclerView>(R.id.rvStateList).layoutManager = LinearLayoutManager(this)
        // The adapter starts over the full list, with this activity as listener, so a tap reaches
        // onClickAtOKButton.
        stateListAdapter = StateListAdapter(dialogView.findViewById<RecyclerView>(R.id.rvStateList).context, StateListModelArrayList, this)
        dialogView.findViewById<RecyclerView>(R.id.rvStateList).adapter = stateListAdapter

        bottomSheetDialogUsers = BottomSheetDialog(this)
        bottomSheetDialogUsers!!.setContentView(dialogView)
        // dialogView gets its parent, the sheet container, only after setContentView, so this
        // lookup must come after that call. Forcing the expanded state shows the whole list at
        // once instead of a partial height.
        val parent: View = dialogView.getParent() as View
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(parent)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialogUsers!!.show()
    }

    /**
     * Keeps the states whose name contains text, ignoring case. For example, "ut" keeps any name
     * containing "ut" or "UT", and empty text matches every state.
     */
    fun filter(text: String) {
        // creating a new array list to filter our data.
        val filteredlist = ArrayList<StateModel>()

        // running a for loop to compare elements.
        for (item in StateListModelArrayList) {
            // checking if the entered string matched with any item of our recycler view.
            if (item.state.contains(text, ignoreCase = true)) {
                // if the item is matched we are
                // adding it to our filtered list.
                filteredlist.add(item)
            }
        }

        // stateListAdapter is set before the sheet exists, and this method is only called from the
        // sheet's watcher, so the lateinit is already initialised here.
        stateListAdapter.updateList(filteredlist)
    }

    /**
     * A null model keeps the previous state and stateId, but the sheet is still dismissed. The
     * sheet is non-null because this callback only comes from the adapter inside it.
     */
    override fun onClickAtOKButton(stateModel: StateModel?) {
        if(stateModel!=null){
            findViewById<TextView>(R.id.tvSelectState).text = stateModel.state
            stateId = stateModel.stateId
        }

        bottomSheetDialogUsers!!.dismiss()
    }


}
