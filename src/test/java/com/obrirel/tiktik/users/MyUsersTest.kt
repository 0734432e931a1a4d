/*
 * Tests the distributor's users list and the create-retailer flow, with a distributor logged in
 * and the call log cleared, so assertions on Stand.backend.calls start empty. createRetailer
 * reaches the create screen the way a user does, through the add button on MyUsersActivity, and
 * builds it from the recorded intent; fill and pickDistributor then complete the form. The happy
 * path follows the result all the way through: the stored user, a password sent by SMS that must
 * log in, the refreshed list, and the new account's AEPS tiles on the board. Other tests cover
 * search, the order of the form's checks, being offline and a mobile number that is already
 * registered.
 */
package com.obrirel.tiktik.users

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.activities_aeps.AepsOnboardActivity
import com.obrirel.tiktik.bottomfragment.Board
import com.obrirel.tiktik.bottomfragment.Board.message
import com.obrirel.tiktik.bottomfragment.Board.tap
import com.obrirel.tiktik.reports.ReportScreens.answered
import com.obrirel.tiktik.reports.ReportScreens.holder
import com.obrirel.tiktik.reports.ReportScreens.rows
import com.obrirel.tiktik.reports.ReportScreens.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyUsersTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        Stand.reset()
        Stand.login(context, "9876500002", "sunita@123")
        Stand.backend.calls.clear()
    }

    /**
     * ReportScreens.rows turns each row into one string with its fields joined by "|", which is
     * the form the assertions compare.
     */
    private fun users(activity: MyUsersActivity) = rows(activity.findViewById<RecyclerView>(R.id.rvReport))

    private fun search(activity: MyUsersActivity, text: String) {
        activity.findViewById<EditText>(R.id.etSearch).setText(text)
        activity.findViewById<View>(R.id.btnSearch).performClick()
    }

    /** Opens the create-retailer screen from my users, as its button does, and waits for the distributors. */
    private fun createRetailer(): CreateRetailerActivity {
        // Opening this screen loads the list, so /appapi/user_list is always the first recorded
        // call.
        val myUsers = start(MyUsersActivity::class.java)
        answered(myUsers)
        myUsers.findViewById<View>(R.id.btnAddUser).performClick()
        val intent = shadowOf(myUsers).nextStartedActivity
        assertEquals(CreateRetailerActivity::class.java.name, intent.component!!.className)
        // answered waits for the create screen's distributor load, /appapi/getAllDistributor.
        return Robolectric.buildActivity(CreateRetailerActivity::class.java, intent).setup().get().also { answered(it) }
    }

    private fun fill(activity: CreateRetailerActivity, name: String, email: String, mobile: String) {
        mapOf(R.id.etRegName to name, R.id.etRegEmail to email, R.id.etMobileNo to mobile, R.id.etOutletName to "Asha Telecom",
            R.id.ePinCode to "302012", R.id.etAddress to "5 Lake Road").forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
    }

    private fun pickDistributor(activity: CreateRetailerActivity) {
        activity.findViewById<TextView>(R.id.tvDistributor).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Taps the first entry in the sheet's list, which the next test expects to be Sunita
        // Sharma.
        holder(sheet.findViewById<RecyclerView>(R.id.rvspinner)!!, 0).itemView.performClick()
    }

    @Test
    fun listsAndSearchesTheDistributorsUsers() {
        val activity = start(MyUsersActivity::class.java)
        answered(activity)
        // One retailer, shown as name, balance, mobile and user id.
        assertEquals(listOf("Ravi Kumar|₹ 5000.00|9876500001|User Id: 1001"), users(activity))
        search(activity, "ravi")
        answered(activity)
        assertEquals(1, users(activity).size)
        // A partial mobile number also finds the retailer.
        search(activity, "98765000")
        answered(activity)
        assertEquals(1, users(activity).size)
        search(activity, "Meena")
        answered(activity)
        // A search with no match empties the list and shows a toast.
        assertEquals(emptyList<String>(), users(activity))
        assertEquals("No records found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptySearchIsNotSent() {
        val activity = start(MyUsersActivity::class.java)
        answered(activity)
        // Whitespace alone counts as empty.
        search(activity, "  ")
        assertEquals("Enter Name or Mobile", activity.findViewById<EditText>(R.id.etSearch).error.toString())
        // Only the initial list load was sent; the blank search was not.
        assertEquals(listOf("/appapi/user_list"), Stand.backend.calls)
    }

    @Test
    fun aNewRetailerIsListedAndCanLogIn() {
        val activity = createRetailer()
        fill(activity, "Asha Verma", "asha@shop.example", "9876500077")
        pickDistributor(activity)
        assertEquals("Sunita Sharma", activity.findViewById<TextView>(R.id.tvDistributor).text.toString())
        activity.findViewById<View>(R.id.cvAddUser).performClick()
        Stand.await { activity.isFinishing }
        assertEquals("Retailer created successfully", ShadowToast.getTextOfLatestToast())

        // The new user is stored with parent_id 2001 and type retailer, under the distributor that
        // was picked.
        val asha = Stand.backend.userByMobile("9876500077")!!
        assertEquals(listOf("Asha Verma", "asha@shop.example", "Asha Telecom", "302012", "5 Lake Road", "2001", "retailer"),
            listOf("cus_name", "cus_email", "cus_outlate", "cus_pincode", "cus_address", "parent_id", "cus_type").map { asha.getString(it) })
        // The test does not know the generated password, so it takes the first run of non-space
        // characters after "password is" in the last SMS sent to that number.
        val password = Regex("password is (\\S+)").find(Stand.backend.lastSms("9876500077")!!)!!.groupValues[1]
        assertTrue(Stand.canLogin("9876500077", password))

        // On success the create screen starts MyUsersActivity; building it checks that the list
        // now includes the new row.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MyUsersActivity::class.java.name, intent.component!!.className)
        val myUsers = Robolectric.buildActivity(MyUsersActivity::class.java, intent).setup().get()
        answered(myUsers)
        // substringBefore("|") keeps only the name; the new retailer is listed after Ravi.
        assertEquals(listOf("Ravi Kumar", "Asha Verma"), users(myUsers).map { it.substringBefore("|") })

        // logged in, the new retailer's AEPS tiles lead to onboarding and activation
        Stand.login(context, "9876500077", password)
        val board = Board.open()
        // Tab index 1 is the page that holds the AEPS tiles.
        val page = Board.tab(board, 1)
        page.tap(R.id.rl_kyc)
        assertEquals(AepsOnboardActivity::class.java.name, Board.opened(board))
        page.tap(R.id.rl_CashWithdraw)
        // The new account is not yet activated, so cash withdrawal shows an alert whose message is
        // "inactivate".
        assertEquals("inactivate", Board.alert()!!.message)
    }

    @Test
    fun theFormsChecksComeFirst() {
        val activity = createRetailer()
        val email = activity.findViewById<EditText>(R.id.etRegEmail)
        val mobile = activity.findViewById<EditText>(R.id.etMobileNo)
        // An email with nothing after "@" fails first.
        fill(activity, "Asha Verma", "asha@", "9876500077")
        activity.findViewById<View>(R.id.cvAddUser).performClick()
        assertEquals("Please Enter Valid Email", email.error.toString())
        // With a valid email, a mobile number starting with 5 is the next thing refused.
        fill(activity, "Asha Verma", "asha@shop.example", "5876500077")
        activity.findViewById<View>(R.id.cvAddUser).performClick()
        assertEquals("Please Enter Valid Mobile", mobile.error.toString())
        fill(activity, "Asha Verma", "asha@shop.example", "9876500077")
        activity.findViewById<View>(R.id.cvAddUser).performClick()
        // With email and mobile valid, the unpicked distributor is the last check.
        assertEquals("Select Distributor Name", activity.findViewById<TextView>(R.id.tvDistributor).error.toString())
        // Only the two loads were recorded, so no create request went out.
        assertEquals(listOf("/appapi/user_list", "/appapi/getAllDistributor"), Stand.backend.calls)
    }

    @Test
    fun offlineTheOverlayIsHidden() {
        val activity = createRetailer()
        fill(activity, "Asha Verma", "asha@shop.example", "9876500077")
        pickDistributor(activity)
        // A null active network is what makes the app treat the device as offline here.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.cvAddUser).performClick()
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast())
        // The send is refused, and the progress overlay must not be left showing. A freshly built
        // create screen must not show it either.
        assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        val opened = Robolectric.buildActivity(CreateRetailerActivity::class.java).setup().get()
        assertNotEquals(View.VISIBLE, opened.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun aRegisteredMobileIsRefused() {
        val activity = createRetailer()
        fill(activity, "Ravi Again", "ravi2@shop.example", "9876500001")
        pickDistributor(activity)
        activity.findViewById<View>(R.id.cvAddUser).performClick()
        answered(activity)
        assertEquals("Mobile number is already registered", ShadowToast.getTextOfLatestToast())
        // A refused create does not navigate anywhere.
        assertNull(shadowOf(activity).nextStartedActivity)
        // The backend still holds only its two users, Ravi and Sunita.
        assertEquals(2, Stand.backend.users().length())
    }
}
