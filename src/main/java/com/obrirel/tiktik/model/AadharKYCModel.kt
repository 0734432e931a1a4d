/*
 * Holds KYC identity and address fields as one flat, mutable, Java-serializable value, keeping
 * every field, including dates and flags, as a String.
 */
package com.obrirel.tiktik.model

import java.io.Serializable

/**
 * Each parameter defaults to an empty string, so it can be built without arguments and filled in
 * later.
 */
data class AadharKYCModel(
    var gender: String = "",
    var loc: String = "",
    var country: String = "",
    var house: String = "",
    var subdist: String = "",
    var vtc: String = "",
    var po: String = "",
    var state: String = "",
    var street: String = "",
    var dist: String = "",
    var aadhaar_number: String = "",
    var dob: String = "",
    var client_id: String = "",
    var zip: String = "",
    var full_name: String = "",
    var zip_data: String = "",
    var care_of: String = "",
    var profile_image: String = "",
    var raw_xml: String = "",
    var share_code: String = "",
    var mobile_verified: String = "",
    var reference_id: String = "",
    var status_code: String = "",
    var message: String = "",
) : Serializable
