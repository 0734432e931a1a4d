package com.obrirel.tiktik.model

import java.io.Serializable

/** One recorded recharge or bill payment as the recharge report lists it; handed whole to RaiseDisputeActivity. */
class RecentRechargeHistoryModal : Serializable {
    var txn_id: String = ""
    var reqdate: String = ""
    var operatorname: String = ""
    var amount: String = ""
    var txn_clbal: String = ""
    var txn_opbal: String = ""
    var status: String = ""
    var mobileno: String = ""
    var operator_image: String = ""
    var statusdesc: String = ""
    var tds: String = ""
    var cus_name: String = ""
    var retailer: String = ""
    var distributor: String = ""
    var master: String = ""
    var dispute_status: String = ""
    var recid: String = ""
    var recmedium: String = ""
    var cus_outlate: String = ""
}
