/*
 * Shows the beneficiaries saved for a DMT mobile number, loaded from one of two backend APIs
 * picked by the "api_name" extra, and lets the user narrow the list by account number. onCreate
 * reads the stored user and the intent extras, starts a load, and sets up the RecyclerView with
 * the adapter that matches the chosen API. Each reply comes back through onAPICallCompleteListner,
 * keyed by the flag given to AppApiCalls. That handler refills the backing list and reapplies any
 * search text. onResume loads again, and the add button passes the mobile number and api name on
 * to AddBeneficiaryActivity.
 */
package com.obrirel.tiktik.dmt

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.BillAvenueRecipientModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import java.util.ArrayList

import org.json.JSONObject

class DmtBenificiaryActivity : AppCompatActivity(),AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel
    /**
     * These flag strings go to AppApiCalls and come back in onAPICallCompleteListner, where they
     * pick which branch parses the reply.
     */
    private val ADD_BENEFICIARY = "ADD_BENEFICIARY"
    private val RECIPIENT_LIST = "RECIPIENT_LIST"
    private val ALL_RECIPIENT_LIST = "ALL_RECIPIENT_LIST"
    /**
     * The full, unfiltered lists. The adapters are built on these same instances, and filter and
     * filterBillAvenue only read them.
     */
    var recipientsArray : ArrayList<RecipientModel> = ArrayList()
    var billAvenuerecipientsArray : ArrayList<BillAvenueRecipientModel> = ArrayList()
    lateinit var recipientsAdapter: RecipientsAdapter
    lateinit var billAvenuerecipientsAdapter: BillAvenueRecipientsAdapter
    lateinit var dialog : Dialog
    lateinit var  dmtMobile :String
    var api_name = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmt_benificiary)

        // The user is read back from the JSON stored under "userModel"; its cus_id is sent with
        // both list requests.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel",this@DmtBenificiaryActivity),UserModel::class.java)


        val  imgArrowBack = findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn)
        imgArrowBack.setOnClickListener {
            onBackPressed()
        }

        // The extras are required here: the !! throws if the activity was started without any.
        val bundle : Bundle = intent.extras!!
        // Inside a string template a missing extra becomes the text "null" rather than a null
        // value.
        dmtMobile = "${bundle.getString("dmtMobile")}"
        api_name = "${bundle.getString("api_name")}"

        findViewById<Button>(R.id.btnAddBenif).setOnClickListener {

            val b = Bundle()
            b.putString("dmtMobile",dmtMobile)
            b.putString("api_name",api_name)
            val intent = Intent(this,AddBeneficiaryActivity::class.java)
            intent.putExtras(b)
            startActivity(intent)
        }

        // Only the exact text "BILLAVENUE" selects the BillAvenue request. Any other value,
        // including "null", uses recipientList. The same test picks the adapter below and the
        // reload in onResume.
        if (api_name.equals("BILLAVENUE")){
            allRecipient(dmtMobile)
        }
        else{
            recipientList(dmtMobile)
        }
        if (api_name.equals("BILLAVENUE")){
            findViewById<RecyclerView>(R.id.rvRecipeintList).layoutManager = LinearLayoutManager(this@DmtBenificiaryActivity)
            billAvenuerecipientsAdapter = BillAvenueRecipientsAdapter(findViewById<RecyclerView>(R.id.rvRecipeintList).context,billAvenuerecipientsArray)
            findViewById<RecyclerView>(R.id.rvRecipeintList).adapter = billAvenuerecipientsAdapter


            // Runs after every edit. The list is narrowed by a case-insensitive substring match,
            // so empty text keeps every row.
            findViewById<EditText>(R.id.etSearchAccNumber).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}

                override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                }

                override fun afterTextChanged(arg0: Editable?) {
                    // Filter the list by the entered account number
                    filterBillAvenue(arg0.toString())
                }
            })
        }
        else{
            findViewById<RecyclerView>(R.id.rvRecipeintList).layoutManager = LinearLayoutManager(this@DmtBenificiaryActivity)
            recipientsAdapter = RecipientsAdapter(findViewById<RecyclerView>(R.id.rvRecipeintList).context,recipientsArray)
            findViewById<RecyclerView>(R.id.rvRecipeintList).adapter = recipientsAdapter


            findViewById<EditText>(R.id.etSearchAccNumber).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(arg0: CharSequence?, arg1: Int, arg2: Int, arg3: Int) {}

                override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                }

                override fun afterTextChanged(arg0: Editable?) {
                    // Filter the list by the entered account number
                    filter(arg0.toString())
                }
            })
        }

    }
    fun allRecipient(dmtMobile: String){
        // The progress bar is shown before the network check, and only the reply handler hides it
        // again.
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtBenificiaryActivity).isNetworkAvailable()){
            // The response arrives later in onAPICallCompleteListner with the flag
            // ALL_RECIPIENT_LIST.
            AppApiCalls(this@DmtBenificiaryActivity,ALL_RECIPIENT_LIST,this)
                .allRecipient(dmtMobile,userModel.cus_id)
        }
        else{
            Toast.makeText(this@DmtBenificiaryActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Callers pass dmtMobile as dmt_user_id.
     */
    fun recipientList(dmt_user_id:String){
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this@DmtBenificiaryActivity).isNetworkAvailable()){
            AppApiCalls(this@DmtBenificiaryActivity,RECIPIENT_LIST,this)
            .viewBenificiary(dmt_user_id,userModel.cus_id)
        }
        else{
            Toast.makeText(this@DmtBenificiaryActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The three checks are separate ifs, so exactly one runs for a known flag. A null flag matches
     * none, because String?.equals returns false for null. JSONObject throws if result is not
     * valid JSON.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(RECIPIENT_LIST)){
            // The list is cleared before the status is checked, so a failed reply leaves it empty.
            recipientsArray.clear()
            Log.e("RECIPIENT_LIST",result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status)
            // The match is a case-sensitive substring test on the status text.
            if (status.contains("true")){
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                // In this reply "message" holds the rows as an array. In ALL_RECIPIENT_LIST,
                // "message" is text and the rows sit under result.recipientList.dmtRecipient.
                val message = jsonObject.getJSONArray("message")
                // For an empty array, 0..-1 is an empty range and the loop is skipped.
                for (i in 0.. message.length()-1){
                    val cObj = message.getJSONObject(i)
                    val recipientModel = Gson().fromJson(cObj.toString(),RecipientModel::class.java)
                    recipientsArray.add(recipientModel)
                }

                findViewById<RecyclerView>(R.id.rvRecipeintList).adapter!!.notifyDataSetChanged()
                // A search may have left the adapter on a filtered copy: it is given the new list again.
                val search = findViewById<EditText>(R.id.etSearchAccNumber).text.toString()
                // Example: with "45" typed in the search box, filter rebuilds the shown rows from
                // the fresh list, so only accounts containing "45" stay visible.
                if (search.isEmpty()) recipientsAdapter.updateList(recipientsArray) else filter(search)
            }
            else{
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }

        if (flag.equals(ADD_BENEFICIARY)){


            Log.e("ADD_BENEFICIARY",result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("result")
            Log.e("status",status)

            if (status.contains("true")){
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(this, "Beneficiary Added Successfully")
                dialog.dismiss()
                // After a successful add, the list is fetched again through recipientList with the
                // same mobile number.
                recipientList(dmtMobile)
            }
            else{
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(this, "Beneficiary Adding Failed")
            }
        }

        if (flag.equals(ALL_RECIPIENT_LIST)){
            billAvenuerecipientsArray.clear()
            Log.e("ALL_RECIPIENT_LIST",result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            // Read before the status check so it can be shown as the toast when the status is not
            // true.
            val message = jsonObject.getString("message")
            Log.e("status",status)
            if (status.contains("true")){


                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                // This local result shadows the method's result parameter for the rest of this
                // block.
                val result = jsonObject.getJSONObject("result")
                val recipientList = result.getJSONObject("recipientList")
                val dmtRecipient = recipientList.getJSONArray("dmtRecipient")

                for (i in 0.. dmtRecipient.length()-1){
                    val cObj = dmtRecipient.getJSONObject(i)
                    // getString throws if a row has no recipientId, which stops the loop at that
                    // row.
                    Log.e("ID",cObj.getString("recipientId"))
                    val recipientModel = Gson().fromJson(cObj.toString(),BillAvenueRecipientModel::class.java)
                    billAvenuerecipientsArray.add(recipientModel)
                }

                findViewById<RecyclerView>(R.id.rvRecipeintList).adapter!!.notifyDataSetChanged()
                val search = findViewById<EditText>(R.id.etSearchAccNumber).text.toString()
                // Same reapplication as the other list: the search text decides between the full
                // list and a filtered copy.
                if (search.isEmpty()) billAvenuerecipientsAdapter.updateList(billAvenuerecipientsArray) else filterBillAvenue(search)
            }
            else{
                findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
                toast( this,message)
            }
        }
    }
    /**
     * Example: with manufacturer "Acme", the model "Acme X1" is returned as is, and the model "X1"
     * gives "Acme X1". The prefix test is case-sensitive.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    /**
     * The list is reloaded whenever the screen returns, such as coming back from
     * AddBeneficiaryActivity. On first start this runs right after onCreate, so two requests go
     * out.
     */
    override fun onResume() {
        super.onResume()
        if (api_name.equals("BILLAVENUE")){
            allRecipient(dmtMobile)
        }
        else{
            recipientList(dmtMobile)
        }
    }

    /**
     * Builds a new list of rows whose account_no contains the text, ignoring case, and gives it to
     * the adapter. recipientsArray is left whole, so a shorter search can widen the result again.
     */
    fun filter(text: String){
        val filterdNames: MutableList<RecipientModel> = ArrayList()
        for (s in recipientsArray) {
            if (s.account_no.contains(text,true)) {
                filterdNames.add(s)
            }
        }
        recipientsAdapter.updateList(filterdNames)
    }

    /**
     * Same as filter, but it matches bankAccountNumber on the BillAvenue list.
     */
    fun filterBillAvenue(text: String){
        val filterdNames: MutableList<BillAvenueRecipientModel> = ArrayList()
        for (s in billAvenuerecipientsArray) {
            if (s.bankAccountNumber.contains(text,true)) {
                filterdNames.add(s)
            }
        }
        billAvenuerecipientsAdapter.updateList(filterdNames)
    }

}
