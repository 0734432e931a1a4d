/*
 * Builds the BBPS services hub, where each tile opens the next screen. Fifteen category tiles each
 * start BbpsBillerListActivity with a different fixed category label. Two more tiles open
 * complaint registration and transaction search. All wiring happens once in onCreate, after the
 * layout is inflated. No state is kept between taps: every click builds its own Bundle and Intent,
 * so the label string is the only thing that differs from one category launch to the next.
 */
package com.obrirel.tiktik.activities_bbps.bbps_new_activities

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.obrirel.tiktik.R
import com.obrirel.tiktik.activities_bbps.bbps_biller.BbpsBillerListActivity
import com.obrirel.tiktik.activities_bbps.complaints.ComplaintRegistrationActivity
import com.obrirel.tiktik.activities_bbps.complaints.SearchTransactionActivity

/**
 * Each category tile below opens BbpsBillerListActivity with one extra, "blr_category_name", holding a
 * fixed category label. Every id used here must exist in activity_bbps_services as a
 * RelativeLayout. Otherwise the lookup or the setOnClickListener call fails while the screen is
 * created.
 */
class BbpsServicesActivity : AppCompatActivity() {
    /**
     * Looks up each tile and attaches a listener that starts one screen; nothing else runs here,
     * so taps are the only way forward from this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById call. Before inflation the lookups return null, and the
        // following setOnClickListener call would throw.
        setContentView(R.layout.activity_bbps_services)

        // The local name is used only to attach the listener. If the id exists but is not a
        // RelativeLayout, the typed lookup fails with a cast error when the screen is created.
        val dthService = findViewById<RelativeLayout>(R.id.rl_dthRecharge)
        dthService.setOnClickListener {
            // A fresh Bundle per tap means no extra from an earlier tap can leak into this launch.
            var bundle = Bundle();
            // The key is matched exactly, including case, by whatever reads it. The value is the
            // category label, for example "DTH" for this tile.
            bundle.putString("blr_category_name", "DTH");
            // Inside the click lambda, this still refers to the activity, so the activity is the
            // Context that resolves the explicit target class.
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            // Copies the bundle's single entry into the intent's extras, so the target sees
            // blr_category_name directly on its intent.
            startBbpsBillerListActivity.putExtras(bundle);
            // Each tap pushes a new biller list on top of this screen; tapping twice quickly can
            // start two instances.
            startActivity(startBbpsBillerListActivity)
        }

        val cable = findViewById<RelativeLayout>(R.id.rl_cabletv)
        cable.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Cable TV");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val education = findViewById<RelativeLayout>(R.id.rl_education)
        education.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Education Fees");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val electricity = findViewById<RelativeLayout>(R.id.rl_electricity)
        electricity.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Electricity");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        // The label sent is "Fastag"; the label, not the view id, is what reaches the biller list.
        val fasttagRecharge = findViewById<RelativeLayout>(R.id.rl_fasttag)
        fasttagRecharge.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Fastag");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val housingSoc = findViewById<RelativeLayout>(R.id.rl_housingsoc)
        housingSoc.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Housing Society");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val insurance = findViewById<RelativeLayout>(R.id.rl_insurance)
        insurance.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Insurance");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val loanPayment = findViewById<RelativeLayout>(R.id.rl_loanpayment)
        loanPayment.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Loan Repayment");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        // This tile and the mobile tile further down send postpaid labels, "Landline Postpaid" and
        // "Mobile Postpaid", even though their ids say recharge.
        val landlineRecharge = findViewById<RelativeLayout>(R.id.rl_landlineRecharge)
        landlineRecharge.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Landline Postpaid");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val wataer = findViewById<RelativeLayout>(R.id.rl_water)
        wataer.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Water");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val municipalTaxes = findViewById<RelativeLayout>(R.id.rl_municipaltaxes)
        municipalTaxes.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Municipal Taxes");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val lpgGas = findViewById<RelativeLayout>(R.id.rl_lpggas)
        lpgGas.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "LPG Gas");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        // The piped gas tile sends the plain label "Gas". It is kept separate from the "LPG Gas"
        // label sent by the tile above, so the two open different biller lists.
        val piped = findViewById<RelativeLayout>(R.id.rl_pipedgas)
        piped.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Gas");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val mobileCharge = findViewById<RelativeLayout>(R.id.rl_mobileRecharge)
        mobileCharge.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Mobile Postpaid");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }

        val broadband = findViewById<RelativeLayout>(R.id.rl_broadband)
        broadband.setOnClickListener {
            var bundle = Bundle();
            bundle.putString("blr_category_name", "Broadband Postpaid");
            val startBbpsBillerListActivity =
                Intent(this, BbpsBillerListActivity::class.java);
            startBbpsBillerListActivity.putExtras(bundle);
            startActivity(startBbpsBillerListActivity)
        }
        // The complaint and search tiles start their screens with a bare intent, carrying no
        // category extra.
        findViewById<RelativeLayout>(R.id.rl_complaint).setOnClickListener { startActivity(Intent(this, ComplaintRegistrationActivity::class.java)) }
        findViewById<RelativeLayout>(R.id.rl_searchtxn).setOnClickListener { startActivity(Intent(this, SearchTransactionActivity::class.java)) }
    }
}
