package com.obrirel.tiktik.model

/** The operator found for a mobile number; MobilePrepaidFragment keeps a list of them but reads no field. */
class GetOperatorModel
