package com.obrirel.tiktik.model

/** One plan from the plans list (browse plans): its price and what it gives. */
class OfferSModel {
    var rs: String = ""
    var desc: String = ""
}
