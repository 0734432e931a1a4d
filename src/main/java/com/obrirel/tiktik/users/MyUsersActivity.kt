package com.obrirel.tiktik.users

import android.content.Intent
import android.os.Bundle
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
import com.obrirel.tiktik.adapters_recyclerview.ReportAdapter
import com.obrirel.tiktik.model.UserListModel
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast
import org.json.JSONObject

/** The users under the distributor (USER_LIST), searched by name or mobile (USER_SEARCH); it leads to CreateRetailerActivity. */
class MyUsersActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    private val USER_LIST = "USER_LIST"
    private val USER_SEARCH = "USER_SEARCH"
    lateinit var userModel: UserModel
    val userListModelArrayList = ArrayList<UserListModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_users)
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        val rvUsers = findViewById<RecyclerView>(R.id.rvUsers)
        rvUsers.layoutManager = LinearLayoutManager(this)
        rvUsers.adapter = ReportAdapter(userListModelArrayList) {
            listOf(it.cus_name, it.cus_mobile, "₹ " + (it.clbal ?: "0.00"), "User Id: " + it.cus_id)
        }

        findViewById<Button>(R.id.btnSearch).setOnClickListener {
            val etSearch = findViewById<EditText>(R.id.etSearch)
            if (etSearch.text.toString().trim().isEmpty()) {
                etSearch.requestFocus()
                etSearch.error = "Enter Name or Mobile"
            } else {
                apiCalls(USER_SEARCH)?.userSearch(userModel.cus_id, etSearch.text.toString().trim())
            }
        }
        findViewById<Button>(R.id.btnAddUser).setOnClickListener {
            startActivity(Intent(this, CreateRetailerActivity::class.java))
        }
        apiCalls(USER_LIST)?.userList(userModel.cus_id)
    }

    private fun apiCalls(flag: String): AppApiCalls? {
        findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            return AppApiCalls(this, flag, this)
        }
        Toast.makeText(this, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        return null
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == USER_LIST || flag == USER_SEARCH) {
            Log.e(flag, result)
            findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.INVISIBLE
            val resObj = JSONObject(result)
            userListModelArrayList.clear()
            if (resObj.getString("status").contains("true")) {
                val jsonArray = resObj.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    userListModelArrayList.add(Gson().fromJson(jsonArray.getJSONObject(i).toString(), UserListModel::class.java))
                }
            } else {
                toast(resObj.getString("message"))
            }
            findViewById<RecyclerView>(R.id.rvUsers).adapter!!.notifyDataSetChanged()
        }
    }
}
