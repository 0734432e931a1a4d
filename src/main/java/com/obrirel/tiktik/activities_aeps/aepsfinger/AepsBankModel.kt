package com.obrirel.tiktik.activities_aeps.aepsfinger

/** A bank of the AEPS bank picker, as getbank lists it: its name and its IIN. */
class AepsBankModel(val bankName: String, val iinno: String)
