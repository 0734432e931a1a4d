/*
 * Builds, once, the full set of endpoint address strings the network layer uses, all hung off one
 * base address taken from a JVM system property or a built-in default. The object is initialised
 * on its first access, so the system properties are read at that moment and never again; they must
 * be set before any code touches AppApiUrl. Every endpoint is the base, a slash and a
 * controller/method path, fixed at initialisation as read-only vals shared by all callers.
 */
package com.obrirel.tiktik.network_calls

import com.obrirel.tiktik.utils.AppConstants

/**
 * Kotlin initialises these properties top to bottom in a single pass, so any property
 * interpolating another must come after it; an endpoint moved above BASE_URL or OFFERS_URL would
 * read that field before it is set and embed the text null in its path.
 */
object AppApiUrl : AppConstants {
    /**
     * The elvis fallback applies only when the property is absent (null); any value that is set is
     * used verbatim. The endpoints below add their own leading slash, so a base ending in
     * index.php yields strings ending in index.php/applogin/userLogin and similar.
     */
    public val BASE_URL: String = System.getProperty("tiktik.base_url") ?: "https://api.example/app/index.php"

    /**
     * Alias of BASE_URL, copied when the object is initialised; only GET_OFFERS is built from it,
     * so today that endpoint equals GET_OFFER.
     */
    public val OFFERS_URL = BASE_URL

    /**
     * Reads the same property as BASE_URL but strips a trailing index.php, leaving the directory
     * above it: a base ending in app/index.php gives one ending in app/. A value not ending in
     * index.php is kept whole. The fallback is a separate literal, so editing the BASE_URL default
     * does not move this one.
     */
    public val IMAGE_URL: String = System.getProperty("tiktik.base_url")?.removeSuffix("index.php") ?: "https://api.example/app/"
    /**
     * Read from its own property and never combined with BASE_URL, so it can point at a different
     * host; its default ends in a slash, unlike the BASE_URL default.
     */
    public val POS_QR_URL: String = System.getProperty("tiktik.pos_url") ?: "https://paydesk.example/"
    /**
     * Endpoints from here to FORGOT_PIN use the applogin controller segment; each value is fixed
     * when the object initialises and does not follow later changes to the system property.
     */
    public val LOGIN_BY_PASSWORD: String = "$BASE_URL/applogin/userLogin"
    public val FIREBASE_TOKEN_API: String = "$BASE_URL/Aeps/updatefcmtoken"
    public val REGISTER_USER: String = "$BASE_URL/applogin/register"
    public val VERIFY_OTP: String = "$BASE_URL/applogin/verifyOtp"
    public val GET_KYC_PERSONAL: String = "$BASE_URL/applogin/kycPersonal"
    public val GETFORGOTOTP: String = "$BASE_URL/applogin/getpassotp"
    public val FORGOT_PASS: String = "$BASE_URL/applogin/forgetPass"
    public val FORGOT_PIN: String = "$BASE_URL/applogin/forgetPin"
    /**
     * From here the strings mainly use the appapi segment, later interleaved with aeps,
     * Dmt_transaction, rechargeapi and Bbps ones; the ordering is only by declaration and nothing
     * groups or checks them.
     */
    public val GET_AEPS_BALANCE: String = "$BASE_URL/appapi/aepsBalance"
    public val GETLASTFIVERECHARGES: String = "$BASE_URL/appapi/getLastFiveRecharges"
    public val GET_DASHBOARD: String = "$BASE_URL/appapi/dashboard"
    public val GET_BALANCE: String = "$BASE_URL/appapi/walletBalance"
    public val GET_AADHAR_BALANCE: String = "$BASE_URL/appapi/adharBalance"
    public val GET_PROFILE: String = "$BASE_URL/appapi/profile"
    public val GET_OPERATORS: String = "$BASE_URL/appapi/getOperators"
    public val CHECK_IF_SAME_RECHARGE = "$BASE_URL/appapi/checkIfSameRecharge"
    public val VERIFY_PIN = "$BASE_URL/appapi/verifyPin"
    public val RECHARGE_HISTORY = "$BASE_URL/appapi/rechargeHistoryFromTo"
    public val GET_BANK = "$BASE_URL/appapi/getbank"
    public val CHANGE_PIN = "$BASE_URL/appapi/changepin"
    public val FUND_CREDIT = "$BASE_URL/appapi/viewcreditwallet"
    public val FUND_DEBIT = "$BASE_URL/appapi/viewdebitwallet"
    public val CHECKSAME_FUNDTRANSFER = "$BASE_URL/appapi/checkifsamefundtransfer"
    public val LEDGER_REPORT = "$BASE_URL/appapi/ledgerfromto"
    public val COMMISION_REPORT_URL = "$BASE_URL/appapi/getcommslab"
    public val BROWSE_PLANS = "$BASE_URL/appapi/roffer"
    public val BROWSE_PLANS_DTH = "$BASE_URL/appapi/Dthinfo"
    public val GETBILLDETAILS = "$BASE_URL/appapi/ElectricityInfo"
    public val GET_FASTAG_INFO = "$BASE_URL/appapi/FastagInfo"
    public val LOAN_REPAYMENT_DETAIL = "$BASE_URL/appapi/LoanRepaymentDetail"
    public val DISSPUTE_HISTORY = "$BASE_URL/appapi/disputehistory"
    public val NEWUSER_URL = "$BASE_URL/appapi/create_retailer_api"
    public val NEW_DISTRIBUTOR_URL = "$BASE_URL/appapi/create_distributor_api"
    public val USER_LIST = "$BASE_URL/appapi/user_list"
    public val GET_USER_ID = "$BASE_URL/appapi/getcusid"
    public val FUND_TRANSFER = "$BASE_URL/appapi/direct_credit"
    public val RAISE_DISPUTE = "$BASE_URL/appapi/submitdispute"
    public val FUND_REQUEST_URL = "$BASE_URL/appapi/fundreq"
    public val GET_SUPPORT = "$BASE_URL/appapi/support"
    public val USER_DAYBOOK = "$BASE_URL/appapi/userdaybook"
    public val UPDATE_WALLET = "$BASE_URL/appapi/add_wallet_balance"
    public val GET_UPIDETAILS = "$BASE_URL/appapi/getupidetails"
    public val LOGOUT_USER = "$BASE_URL/appapi/userlogout"
    /**
     * Built from OFFERS_URL rather than BASE_URL, so it would differ from GET_OFFER only if
     * OFFERS_URL were given a different value.
     */
    public val GET_OFFERS: String = "$OFFERS_URL/appapi/offers"
    public val PURCHASE_HISTORY: String = "$BASE_URL/appapi/purchaseHistory"
    public val GET_DETAIL_PAGE: String = "$BASE_URL/appapi/getPagesDetails"
    public val GETPINOTP: String = "$BASE_URL/appapi/getpinotp"
    public val FORGETPIN: String = "$BASE_URL/appapi/forgetpin"
    public val FUND_MYREQUEST: String = "$BASE_URL/appapi/viewmyfundreq"
    public val USER_SEARCH: String = "$BASE_URL/appapi/user_list_byname_or_mobile"
    public val CHANGE_PASWORD: String = "$BASE_URL/appapi/changepassword"
    public val RECHARGE_HISTORY_BY_MOBILE: String = "$BASE_URL/appapi/rechargehistorybymobile"
    public val RECHARGE_HISTORY_BY_DATE: String = "$BASE_URL/appapi/rechargehistorybydate"
    public val CIRCLE_API: String = "$BASE_URL/appapi/getcircle"
    public val PURCHASE_OFFER: String = "$BASE_URL/appapi/puchaseOffer"
    /**
     * Endpoints using the aeps segment start here, all lower case, while FIREBASE_TOKEN_API uses
     * Aeps; each string is sent exactly as written.
     */
    public val VERIFY_KYC: String = "$BASE_URL/aeps/onboarding"
    public val EKYC: String = "$BASE_URL/aeps/ekycsubmit"
    public val VALIDATE_EKYC_OTP: String = "$BASE_URL/aeps/validateekycotp"
    public val RESEND_EKYC_OTP: String = "$BASE_URL/aeps/resendekycotp"
    /**
     * Holds the same path as SERVICE_CHECK; the two are separate constants, so editing one leaves
     * the other unchanged.
     */
    public val CHECK_DMT_SERVICE_STATUS = "$BASE_URL/aeps/checkservicestatus"
    /**
     * Endpoints with the Dmt_transaction segment start here and recur through the rest of the
     * object between aeps and appapi ones.
     */
    public val DMT_SERVICE_AMOUNT = "$BASE_URL/Dmt_transaction/getdmtserviceamt"
    public val STATE_LIST: String = "$BASE_URL/aeps/getstate"
    public val KYC_STATUS: String = "$BASE_URL/appapi/cusdetails"
    public val GET_SINGLE_OPERATOR: String = "$BASE_URL/appapi/getOperator"
    /**
     * One of two endpoints under the rechargeapi segment; RECHARGE is the other.
     */
    public val BILL_PAY: String = "$BASE_URL/rechargeapi/billpay"
    public val GET_ALL_SERVICES_STATUS: String = "$BASE_URL/appapi/getAllServicesStatus"
    public val DMT_LOGIN: String = "$BASE_URL/Dmt_transaction/checkIfDmtUserExists"
    public val DMT_SENDOTP: String = "$BASE_URL/Dmt_transaction/verifySenderOtp"
    public val DMT_REGISTER: String = "$BASE_URL/Dmt_transaction/dmtSender"
    public val DMT_ADD_BENFICIARY: String = "$BASE_URL/Dmt_transaction/add_beneficary"
    public val DMT_VIEW_BENIFICIARY: String = "$BASE_URL/Dmt_transaction/getbeneficary"
    /**
     * DELETE_RECIPIENT and DEL_RECIPIENT resolve to two different method paths under
     * Dmt_transaction; they are not aliases of each other.
     */
    public val DELETE_RECIPIENT = "$BASE_URL/Dmt_transaction/deleteBeneficiary"
    public val DEL_RECIPIENT = "$BASE_URL/Dmt_transaction/delRecipient"
    public val MONEY_TRANSFER_LESS_THAN_5000 = "$BASE_URL/Dmt_transaction/moneyTransferLessThan5000"
    public val GET_CONV_FEE: String = "$BASE_URL/Dmt_transaction/getCCFFee"
    public val GET_CHARGE: String = "$BASE_URL/Dmt_transaction/getCharge"
    public val DMT_TRANSACTION: String = "$BASE_URL/Dmt_transaction/money_transfer_success"
    public val DMT_HISTORY: String = "$BASE_URL/Dmt_transaction/getDmtHistory"
    public val CHECK_STATUS: String = "$BASE_URL/Dmt_transaction/checkStatus"
    public val DMT_BANK_LIST: String = "$BASE_URL/Dmt_transaction/getBankNames"
    public val VERIFY_BANK: String = "$BASE_URL/Dmt_transaction/accountValidation"
    public val DMT_COMMISIONSLAB_URL: String = "$BASE_URL/Dmt_transaction/dmt_commission_slab"
    public val AADAHRPAY_HISTORY: String = "$BASE_URL/aeps/aadharPayHistory"
    public val GET_AEPS_CHARGE: String = "$BASE_URL/aeps/getCharge"
    /**
     * Same path as AEPSCOMMISSION_HISTORY; the two constants are independent strings that
     * currently match.
     */
    public val AEPS_HISTORY: String = "$BASE_URL/aeps/aeps_history"
    public val AEPS_COMMISIONSLAB_URL: String = "$BASE_URL/aeps/aeps_commission_slab"
    public val AEPS_BANK_LIST: String = "$BASE_URL/aeps/getbank"
    public val DUMMY_PID: String = "$BASE_URL/aeps/getPidData"
    public val AEPS_TRANSACTION: String = "$BASE_URL/aeps/aepsapi"
    public val AEPS_PAYOUT: String = "$BASE_URL/aeps/submitPayoutRequest"
    public val GET_PAYOUT_DETAILS: String = "$BASE_URL/aeps/getPayoutDetails"
    public val CHANGE_PAYOUT_TYPE: String = "$BASE_URL/aeps/changePayoutType"
    public val AEPSPAYOUT_HISTORY: String = "$BASE_URL/aeps/payoutHistory"
    /**
     * Identical to AEPS_HISTORY, aeps/aeps_history; changing either constant does not affect the
     * other.
     */
    public val AEPSCOMMISSION_HISTORY: String = "$BASE_URL/aeps/aeps_history"
    public val CASH_DEPOSIT_WITH_OTP: String = "$BASE_URL/aeps/cashdepositwithotp"
    public val VALIDATE_CASH_DEPOSIT_OTP: String = "$BASE_URL/aeps/validateCdOtp"
    public val MICRO_ATM_TRANSACTION: String = "$BASE_URL/aeps/submitMicroAtmResponse"
    public val MICRO_ATM_LOGIN: String = "$BASE_URL/aeps/microAtmDetails"
    public val AEPS_LEDGER_HISTORY: String = "$BASE_URL/aeps/aeps_ledger"
    public val MOVE_AADHAR_BALANCE: String = "$BASE_URL/aeps/moveAdharBalance"
    /**
     * Repeats the path of CHECK_DMT_SERVICE_STATUS under a different name.
     */
    public val SERVICE_CHECK: String = "$BASE_URL/aeps/checkservicestatus"
    public val SERVICE_MICRO_ATM_CHECK: String = "$BASE_URL/aeps/checkmicroatmservicestatus"
    public val SERVICE: String = "$BASE_URL/aeps/getaepsserviceamt"
    public val SERVICE_MICRO_ATM_AMOUNT: String = "$BASE_URL/aeps/getmicroatmserviceamt"
    public val ACTIVE_SERVICE_STATUS = "$BASE_URL/aeps/activateservicestatus"
    public val ACTIVE_DMT_SERVICE_STATUS = "$BASE_URL/Dmt_transaction/activatedmtservicestatus"
    public val ADHAAR_PAY_SERVICE_CHECK = "$BASE_URL/aeps/checkadharpayservicestatus"
    public val AADHAR_SERVICE_AMOUNT = "$BASE_URL/aeps/getadharpayserviceamt"
    public val CHECK_CASH_DEPOSIT_SERVICE_STATUS = "$BASE_URL/aeps/checkcashdepositeservicestatus"
    public val GET_REFERRAL_NAME = "$BASE_URL/appapi/getRefferalName"
    public val GET_PACKAGE = "$BASE_URL/appapi/getAllPackage"
    public val RECHARGE = "$BASE_URL/rechargeapi/recharge"
    /**
     * Built from BASE_URL, whereas GET_OFFERS goes through OFFERS_URL; both resolve to the
     * appapi/offers path while OFFERS_URL equals BASE_URL.
     */
    public val GET_OFFER: String = "$BASE_URL/appapi/offers"
    public val BOOK_ORDER_API: String = "$BASE_URL/appapi/bookNotificationOrder"
    public val BOOK_ORDER_HISTORY_API: String = "$BASE_URL/appapi/bookNotificationOrderHistory"
    public val GET_DMT_API: String = "$BASE_URL/Dmt_transaction/getdmtApi"
    public val GET_SENDER_LOGIN: String = "$BASE_URL/Dmt_transaction/senderDetails"
    public val ADD_SENDER: String = "$BASE_URL/Dmt_transaction/addSender"
    public val VERIFY_SENDER: String = "$BASE_URL/Dmt_transaction/verifySender"
    public val RESEND_OTP: String = "$BASE_URL/Dmt_transaction/resendSenderOtp"
    public val ALL_RECIEPT: String = "$BASE_URL/Dmt_transaction/allRecipient"
    public val BILL_AVENUE_BANK_LIST: String = "$BASE_URL/Dmt_transaction/bankList"
    /**
     * Holds the same path as VERIFY_BANK_ACCOUNT, Dmt_transaction/verifyBankAcct; the two are
     * maintained separately.
     */
    public val VERIFY_BANK_ACCOUNT_FOR_BILL_AVENUE: String = "$BASE_URL/Dmt_transaction/verifyBankAcct"
    public val ADD_RECIPIENT: String = "$BASE_URL/Dmt_transaction/regRecipient"
    public val GET_QR_CODE: String = "$BASE_URL/appapi/getQrCode"
    public val GET_QR_CODE_CASH_AT_POS: String = "$BASE_URL/appapi/getQrCodeCashAtPos"
    public val QR_SETTLEMENT: String = "$BASE_URL/appapi/getqrtrnx"
    public val QR_TRNX_SETTLEMENT: String = "$BASE_URL/appapi/getqrsettlemets"
    public val QR_TRNX_SETTLEMENT_BY_ID: String = "$BASE_URL/appapi/getqrtrnxbyid"
    public val GETTODAYQRTRNX: String = "$BASE_URL/appapi/gettodayqrtrnx"
    public val MONEY_TRANSFER_ICICI: String = "$BASE_URL/Dmt_transaction/money_transfer_icici"
    public val UPDATE_AEPS_BANK: String = "$BASE_URL/aeps/updateAepsBank"
    public val GET_BANK_STATUS: String = "$BASE_URL/aeps/getBankStatus"
    public val GET_ALL_DISTRIBUTORS: String = "$BASE_URL/appapi/getAllDistributor"
    /**
     * Duplicates VERIFY_BANK_ACCOUNT_FOR_BILL_AVENUE; both strings must be edited if that path
     * moves.
     */
    public val VERIFY_BANK_ACCOUNT: String = "$BASE_URL/Dmt_transaction/verifyBankAcct"
    public val GET_VERIFY_BANK_CHARGE_API: String = "$BASE_URL/Dmt_transaction/getVerificationCharge"
    /**
     * The Bbps segment endpoints are declared together in this block, unlike the appapi, aeps and
     * Dmt_transaction ones scattered above.
     */
    public val GET_BILLER_LIST: String = "$BASE_URL/Bbps/getBillerList"
    public val GET_BILLER_INFO: String = "$BASE_URL/Bbps/getBillerInfo"
    public val BILL_FETCH_REQUEST: String = "$BASE_URL/Bbps/billFetchRequest"
    public val BILL_PAY_REQUEST: String = "$BASE_URL/Bbps/billPayRequest"
    public val BILL_VALIDATION: String = "$BASE_URL/Bbps/billValidation"
    /**
     * The last two endpoints use the adharkyc segment and, like several others here, rely on type
     * inference for String.
     */
    public val GENRATE_OTP = "$BASE_URL/adharkyc/generate_otp"
    public val SUBMIT_OTP = "$BASE_URL/adharkyc/submit_otp"
}
