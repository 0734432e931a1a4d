/*
 * Drives the offers flow on the distributor dashboard against the backend held by Stand: the
 * Offers tab lists product_offers, a tapped row opens OfferBuyorBookActivity, and an order there
 * is paid from the wallet or passed to AddMoneyActivity for UPI. The helpers build on each other:
 * offersList selects the tab and waits for its adapter, offerPage opens a row's page and waits for
 * its wallet balance, and order fills the address and walks both dialogs. Results are read back
 * from Stand.backend.data, and every test starts from the reset, logged-in state set in setUp.
 */
package com.obrirel.tiktik.offersbuy

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obrirel.tiktik.DistributorORMasterMainActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.Stand
import com.obrirel.tiktik.distributorDashboard
import com.obrirel.tiktik.activities_upi.PaymentSuccess
import com.obrirel.tiktik.authentication.click
import com.obrirel.tiktik.authentication.context
import com.obrirel.tiktik.authentication.error
import com.obrirel.tiktik.authentication.next
import com.obrirel.tiktik.authentication.open
import com.obrirel.tiktik.authentication.type
import com.obrirel.tiktik.bottomfragment.OffersFragment
import com.obrirel.tiktik.fund_services.AddMoneyActivity
import com.obrirel.tiktik.fund_services.UpiPay.addMoney
import com.obrirel.tiktik.fund_services.UpiPay.field
import com.obrirel.tiktik.fund_services.UpiPay.installGooglePay
import com.obrirel.tiktik.fund_services.UpiPay.payByUpi
import com.obrirel.tiktik.fund_services.UpiPay.text
import com.obrirel.tiktik.reports.ReportScreens
import com.obrirel.tiktik.reports.recharge_reports.PurchaseHistoryActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.UpiApp.Outcome
import stubs.server.objects

/** The shop offers: the list on the (distributor) dashboard's Offers tab, buying one with the wallet or by UPI. */
@RunWith(RobolectricTestRunner::class)
class OffersTest {

    @Before
    fun setUp() {
        // The reset before login means stock, wallet and purchases start from the same data in
        // every test, which the exact balances and stock counts below depend on.
        Stand.reset()
        Stand.login(context, "9876500002", "sunita@123")
    }

    /** The Offers tab of the dashboard, once the stand-in's offers are listed. */
    private fun offersList(): Pair<DistributorORMasterMainActivity, RecyclerView> {
        val board = distributorDashboard()
        // Setting selectedItemId goes through the bottom navigation's listener as a tap would,
        // which is what loads the Offers tab.
        board.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.offers
        // A set adapter is taken as the list being ready; the safe call covers the time before the
        // tab's view is in the layout.
        Stand.await { board.findViewById<RecyclerView>(R.id.recyclerView_offers)?.adapter != null }
        return board to board.findViewById(R.id.recyclerView_offers)
    }

    /** The offer's page, opened by tapping its row, its wallet balance asked. */
    private fun offerPage(position: Int): OfferBuyorBookActivity {
        val (board, list) = offersList()
        ReportScreens.holder(list, position).itemView.performClick()
        val page = open<OfferBuyorBookActivity>(shadowOf(board).nextStartedActivity)
        // Reading walletBalance can throw before the balance has been fetched; runCatching turns
        // that into true or false for the await, so later wallet checks see the fetched balance.
        Stand.await { runCatching { page.walletBalance }.isSuccess }
        return page
    }

    /** Fills the delivery address, confirms the order and picks how to pay (0 wallet, 1 UPI). */
    private fun order(page: OfferBuyorBookActivity, payWith: Int) {
        page.type(R.id.etName, "Sunita Sharma")
        page.type(R.id.etAddress, "12 Market Road")
        page.type(R.id.etPincode, "411001")
        page.click(R.id.tv_buy)
        // The first dialog is the order summary; its pay button opens a second AlertDialog listing
        // the ways to pay, and payWith is the list position clicked.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_pay).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, payWith, 0)
    }

    private fun purchases(): List<JSONObject> = Stand.backend.data.optJSONArray("purchases")?.objects() ?: emptyList()

    private fun offer(id: String) = Stand.backend.data.getJSONArray("product_offers").objects().first { it.getString("offer_id") == id }

    @Test
    fun theOffersAreListedAndARowOpensItsPage() {
        val (board, list) = offersList()
        // Each row is its texts joined by '|': name, description, price, discount, stock state and
        // date; the second offer is out of stock, and a later test relies on that.
        assertEquals(listOf("Counter Stand|A stand for your shop counter|₹500|₹100|instock|2024-01-10",
            "QR Sticker Pack|Ten QR stickers|₹200|₹50|outofstock|2024-01-12"), ReportScreens.rows(list))

        ReportScreens.holder(list, 0).itemView.performClick()
        val page = open<OfferBuyorBookActivity>(shadowOf(board).nextStartedActivity)
        // Price ₹500 less the ₹100 discount gives a payable of ₹400 at quantity 1.
        assertEquals(listOf("Counter Stand", "₹500", "₹100", "₹400", "1"),
            listOf(R.id.tv_productName, R.id.tv_rs, R.id.tv_rs_offer, R.id.tvPayableAmount, R.id.tv_product_quantity).map { page.text(it) })
        // One more unit doubles price and discount to ₹1000 and ₹200, so payable becomes 1000 −
        // 200 = ₹800 at quantity 2.
        page.click(R.id.iv_add)
        assertEquals(listOf("₹1000", "₹200", "₹800", "2"),
            listOf(R.id.tv_rs, R.id.tv_rs_offer, R.id.tvPayableAmount, R.id.tv_product_quantity).map { page.text(it) })
    }

    @Test
    fun thePageShownAgainListsEachOfferOnce() {
        val (board, _) = offersList()
        // Detaching and reattaching the fragment makes it build its view and fetch the offers a
        // second time; a count of 2 shows the second fetch did not add the same offers again.
        val page = board.supportFragmentManager.findFragmentById(R.id.fragment_contain) as OffersFragment
        board.supportFragmentManager.beginTransaction().detach(page).commitNow()
        board.supportFragmentManager.beginTransaction().attach(page).commitNow()
        Stand.await { board.findViewById<RecyclerView>(R.id.recyclerView_offers).adapter != null }
        assertEquals(2, board.findViewById<RecyclerView>(R.id.recyclerView_offers).adapter!!.itemCount)
        // a reply that is not JSON (an error page) is passed over
        page.onAPICallCompleteListner(null, page.GET_OFFER, "<html>502 Bad Gateway</html>")
    }

    @Test
    fun anOfferBoughtWithTheWalletIsDebitedAndListedInThePurchaseHistory() {
        val page = offerPage(0)
        page.type(R.id.etName, "Sunita Sharma")
        page.type(R.id.etAddress, "12 Market Road")
        page.type(R.id.etPincode, "411001")
        page.click(R.id.tv_buy)
        val details = ShadowDialog.getLatestDialog()
        // The summary repeats the page's figures: quantity 1, payable ₹400 and the ₹100 discount.
        assertEquals(listOf("1", "₹400", "₹100"), listOf(R.id.tv_product_quantity, R.id.tv_rs, R.id.tv_offer_amount).map { details.findViewById<TextView>(it).text.toString() })
        details.findViewById<TextView>(R.id.tv_pay).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)

        assertEquals(OrderSuccessfulActivity::class.java.name, next(page).component!!.className)
        assertEquals("Your order has been placed successfully", ShadowToast.getTextOfLatestToast())
        // The wallet starts at 25000.00, as the UPI test shows, so paying ₹400 leaves 24600.00.
        assertEquals("24600.00", Stand.user("2001").getString("wallet"))
        // Stock drops by the one unit bought, from the 5 that the failure test finds unchanged to
        // 4.
        assertEquals("4", offer("1").getString("available_quantity"))

        val history = ReportScreens.start(PurchaseHistoryActivity::class.java)
        ReportScreens.answered(history)
        val row = ReportScreens.rows(history.findViewById(R.id.rvBookOrderHistory)).single()
        // Only the first and last '|' fields are compared, the product and the status, so the
        // fields between them can change without breaking this check.
        assertEquals(listOf("Product:- Counter Stand", "Status:- ordered"), row.split("|").let { listOf(it.first(), it.last()) })
        assertEquals(listOf("400.00", "1", "wallet", "Sunita Sharma, 12 Market Road, 411001"),
            purchases().single().let { p -> listOf("amount", "quantity", "payment_type", "delivery_address").map { p.getString(it) } })
    }

    @Test
    fun anOfferBoughtByUpiIsPaidThroughTheAddMoneyScreenForThePayableAmount() {
        // Installed first so that a UPI app is present to answer the payment started from
        // AddMoneyActivity.
        installGooglePay()
        val page = offerPage(0)
        page.click(R.id.iv_add)
        order(page, 1)
        val ask = shadowOf(page).nextStartedActivity
        assertEquals(AddMoneyActivity::class.java.name, ask.component!!.className)
        // The extras carry the whole order to AddMoneyActivity: the amount is the payable for two
        // units, 800, and buyOfferr marks the payment as an offer purchase whose address goes
        // along with it.
        assertEquals(listOf("1", "800", "2", "buyOfferr", "Sunita Sharma", "12 Market Road", "411001"),
            listOf("offer_id", "amount", "quantity", "buyOfferr", "name", "address", "pincode").map { ask.getStringExtra(it) })

        val screen = addMoney(ask)
        val response = payByUpi(screen, "800", Outcome.SUCCESS)
        assertEquals(PaymentSuccess::class.java.name, next(screen).component!!.className)
        // The purchase is placed only after the payment succeeds, so the test waits for the order
        // toast before reading purchases.
        Stand.await { ShadowToast.getTextOfLatestToast() == "Your order has been placed successfully" }
        val bought = purchases().single()
        assertEquals(listOf("ordered", "800.00", "2", "upi"), listOf("purchase_status", "amount", "quantity", "payment_type").map { bought.getString(it) })
        // The purchase keeps both ids from the UPI response; comparing them as sets does not tie
        // either id to a particular field.
        assertEquals(setOf(field(response, "txnId"), field(response, "txnRef")),
            setOf(bought.getString("transaction_id"), bought.getString("transaction_ref")))
        // Two units were bought, so stock goes from 5 to 3, and the wallet stays at 25000.00
        // because UPI paid instead of the wallet.
        assertEquals("3", offer("1").getString("available_quantity"))
        assertEquals("25000.00", Stand.user("2001").getString("wallet"))
    }

    @Test
    fun noOrderWithoutAnAddressStockOrBalanceOrWhenTheUpiPaymentFails() {
        val page = offerPage(0)
        // The dialog showing now is kept so the check below can prove that no order summary opened
        // while any field was invalid.
        val shown = ShadowDialog.getLatestDialog()
        page.click(R.id.tv_buy)
        // Fields are checked address first, then name, then pincode, and each tap reports only the
        // first bad field.
        assertEquals("Invalid Address", page.error(R.id.etAddress))
        page.type(R.id.etAddress, "12 Market Road")
        page.click(R.id.tv_buy)
        assertEquals("Invalid name", page.error(R.id.etName))
        page.type(R.id.etName, "Sunita Sharma")
        page.click(R.id.tv_buy)
        assertEquals("Invalid Pincode", page.error(R.id.etPincode))
        assertSame(shown, ShadowDialog.getLatestDialog())

        // Row 1 is the out-of-stock offer, so a wallet order for it is refused.
        order(offerPage(1), 0)
        assertEquals("Insufficient Stock", ShadowToast.getTextOfLatestToast())
        // 399.00 is one rupee short of the ₹400 payable, so this wallet order fails on balance.
        Stand.user("2001").put("wallet", "399.00")
        order(offerPage(0), 0)
        assertEquals("Insufficient Balance", ShadowToast.getTextOfLatestToast())
        // Neither refusal may reach the backend, so the purchase endpoint has been called zero
        // times up to here.
        assertEquals(0, Stand.backend.calls.count { it == "/appapi/puchaseOffer" })

        installGooglePay()
        val upiPage = offerPage(0)
        order(upiPage, 1)
        val screen = addMoney(shadowOf(upiPage).nextStartedActivity)
        // A failed UPI payment still records one purchase, marked "payment failed" with the
        // response's ids, while stock stays at 5 and the wallet at 399.00.
        val response = payByUpi(screen, "400", Outcome.FAILURE)
        assertEquals(0, next(screen).getIntExtra("status", -1))
        Stand.await { Stand.backend.calls.contains("/appapi/puchaseOffer") }
        assertEquals(listOf("payment failed"), purchases().map { it.getString("purchase_status") })
        assertEquals(setOf(field(response, "txnId"), field(response, "txnRef")),
            purchases().single().let { setOf(it.getString("transaction_id"), it.getString("transaction_ref")) })
        assertEquals("5", offer("1").getString("available_quantity"))
        assertEquals("399.00", Stand.user("2001").getString("wallet"))
    }

    @Test
    fun offlineAWalletPaymentStopsAtTheConnectionMessage() {
        val (board, list) = offersList()
        ReportScreens.holder(list, 0).itemView.performClick()
        // The network goes away after the row is tapped but before the page is built, so the page
        // itself starts offline.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val page = open<OfferBuyorBookActivity>(shadowOf(board).nextStartedActivity)
        order(page, 0)
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast())
        // The progress bar must not be left showing once the connection message appears.
        assertNotEquals(View.VISIBLE, page.findViewById<View>(R.id.progress_bar).visibility)
    }
}
