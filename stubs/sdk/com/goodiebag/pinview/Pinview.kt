/*
 * Stand-in for the OTP pin view (com.goodiebag.pinview.Pinview), which the registries this project
 * uses don't serve: one field whose value is the digits entered.
 */
package com.goodiebag.pinview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class Pinview(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    var value: String
        get() = text.toString()
        set(value) = setText(value)
}
