package com.obrirel.tiktik.model

/** The logged-in user as the login answer gives it; stored as JSON in the pref "userModel". */
class UserModel {
    var cus_id: String = ""
    var cus_name: String = ""
    var cus_mobile: String = ""
    var cus_type: String = ""
    var cus_pin: String = ""
    var cus_pass: String = ""
    var cus_outlate: String = ""
    var adhaar_kyc_status: String = ""
}
