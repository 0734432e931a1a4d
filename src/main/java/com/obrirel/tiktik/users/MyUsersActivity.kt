/*
 * Lists the users under the current user and searches them by name or mobile. Both answers fill
 * the one list held by ListReportActivity, so a search result replaces the full list. Add User
 * opens CreateRetailerActivity.
 */
package com.obrirel.tiktik.users

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserListModel
import com.obrirel.tiktik.reports.recharge_reports.ListReportActivity

/** The users under the distributor (USER_LIST), searched by name or mobile (USER_SEARCH); it leads to CreateRetailerActivity. */
class MyUsersActivity : ListReportActivity<UserListModel>(UserListModel::class.java, R.layout.activity_my_users) {
    private val USER_LIST = "USER_LIST"
    private val USER_SEARCH = "USER_SEARCH"
    /**
     * A getter rather than an initialiser, so getString runs when super.onCreate reads the title,
     * after the activity is created.
     */
    override val reportTitle: String get() = getString(R.string.app_name)
    override val flags = listOf(USER_LIST, USER_SEARCH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.btnSearch).setOnClickListener {
            val etSearch = findViewById<EditText>(R.id.etSearch)
            // A name or mobile of only spaces is refused, and the trimmed text is what is sent.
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
        // Runs after super.onCreate has set the adapter, so the answer refills a list that is
        // already on screen.
        apiCalls(USER_LIST)?.userList(userModel.cus_id)
    }

    /**
     * A null clbal shows as "₹ 0.00".
     */
    override fun lines(model: UserListModel) = listOf(model.cus_name, model.cus_mobile, "₹ " + (model.clbal ?: "0.00"), "User Id: " + model.cus_id)
}
