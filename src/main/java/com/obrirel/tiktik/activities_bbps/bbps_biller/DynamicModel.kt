/*
 * A serializable name and value pair; both default to an empty string.
 */
package com.obrirel.tiktik.activities_bbps.bbps_biller

import java.io.Serializable

class DynamicModel (
    var paramName:String="",
    var paramValue:String=""):Serializable
