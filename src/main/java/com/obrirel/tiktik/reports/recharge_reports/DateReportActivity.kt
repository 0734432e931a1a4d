package com.obrirel.tiktik.reports.recharge_reports

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.obrirel.tiktik.R
import com.obrirel.tiktik.utils.AppCommonMethods
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A report between two dates, as AEPSLedgerActivity is: both dates start at today, each opens a
 * picker, Go asks again when the to-date is not before the from-date, else "Invalid date". Dates
 * are shown as dd/MM/yyyy and sent as yyyy-MM-dd. Each report gives what ListReportActivity asks
 * and its call in report().
 */
abstract class DateReportActivity<T>(modelClass: Class<T>) : ListReportActivity<T>(modelClass, R.layout.activity_date_report) {

    /** Asks for the entries between two dates (yyyy-MM-dd). */
    abstract fun report(fromDate: String, toDate: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvSelectFromDate = findViewById<TextView>(R.id.tvSelectFromDate)
        val tvSelectToDate = findViewById<TextView>(R.id.tvSelectToDate)
        val currentDate = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Date())
        tvSelectFromDate.text = currentDate
        tvSelectToDate.text = currentDate
        tvSelectFromDate.setOnClickListener { datePicker(tvSelectFromDate) }
        tvSelectToDate.setOnClickListener { datePicker(tvSelectToDate) }

        findViewById<Button>(R.id.btnGo).setOnClickListener {
            compareTwoDates(tvSelectFromDate.text.toString(), tvSelectToDate.text.toString())
        }
        compareTwoDates(currentDate, currentDate)
    }

    private fun datePicker(field: TextView) {
        val c = Calendar.getInstance()
        DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
            field.text = "$dayOfMonth/${monthOfYear + 1}/$year"
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    fun compareTwoDates(date: String, dateafter: String) {
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        try {
            // Equal dates are allowed, so a single-day range is valid.
            if (!sdf.parse(dateafter)!!.before(sdf.parse(date))) {
                report(
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", date).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", dateafter).toString()
                )
            } else {
                AppCommonMethods.onSNACK(findViewById(R.id.rl_main), "Invalid date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }
}
