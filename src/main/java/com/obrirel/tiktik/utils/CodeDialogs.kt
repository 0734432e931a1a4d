/*
 * Builds the two code-entry dialogs on an Activity. Each one inflates its layout, wires its
 * buttons, shows itself and returns the Dialog so the caller can dismiss it later. Neither can be
 * closed by back or an outside tap, so it closes only through Cancel, a successful PIN Confirm, or
 * the caller's dismiss.
 */
package com.obrirel.tiktik.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.obrirel.tiktik.R

/** The PIN dialog (layout_dialog_confirmpin): Confirm with no PIN asks for one, else closes and gives the PIN to onPin. */
fun Activity.confirmPinDialog(onPin: (String) -> Unit): Dialog {
    val dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
    // This must run before setContentView, because window features cannot be requested once
    // content has been added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(false)
    dialog.setContentView(R.layout.layout_dialog_confirmpin)
    dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener { dialog.dismiss() }
    dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
        val pin = dialog.findViewById<EditText>(R.id.etPin)
        if (pin.text.toString().isEmpty()) {
            pin.requestFocus()
            pin.error = "Please Enter Pin"
        } else {
            dialog.dismiss()
            onPin(pin.text.toString())
        }
    }
    dialog.show()
    return dialog
}

/** The OTP dialog (layout_dialog_confirmotp): Confirm needs 6 digits and gives them to onOtp; with no onResend, Resend is hidden. */
fun Activity.confirmOtpDialog(onOtp: (String) -> Unit, onResend: (() -> Unit)?): Dialog {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.layout_dialog_confirmotp)
    dialog.setCancelable(false)
    val etOtp = dialog.findViewById<EditText>(R.id.etOtp)
    dialog.findViewById<TextView>(R.id.tvConfirmOtp).setOnClickListener {
        if (etOtp.text.length != 6) {
            etOtp.error = "Please Enter Valid OTP"
        } else {
            // The dialog stays open after a 6-character OTP, so the caller must dismiss it through
            // the returned Dialog. Only the length is checked, not whether the characters are
            // digits.
            onOtp(etOtp.text.toString())
        }
    }
    val resend = dialog.findViewById<TextView>(R.id.tvDialogResend)
    // Each Resend tap calls onResend again and leaves the dialog open.
    if (onResend == null) resend.visibility = View.GONE else resend.setOnClickListener { onResend() }
    dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener { dialog.dismiss() }
    dialog.show()
    return dialog
}
