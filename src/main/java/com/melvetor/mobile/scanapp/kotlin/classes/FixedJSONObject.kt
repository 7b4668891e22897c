package com.melvetor.mobile.scanapp.kotlin.classes

import org.json.JSONObject

/*
This class extends org.json.JSONObject class and fixes the problem
in cases where an object key has null value and it returns
the string "null" instead of an empty string.
 */
class FixedJSONObject @Throws(org.json.JSONException::class) constructor(json: String) : JSONObject(json) {

    constructor(): this("")

    /**
     * Any result reading "null" in any letter case becomes empty, including a real string "NULL"
     * and a fallback of "null".
     */
    override fun optString(name: String?, fallback: String?): String {
        val rv = super.optString(name, fallback)
        return if (rv.equals("null", ignoreCase = true)) "" else rv
    }

    override fun optString(name: String?): String {
        val rv = super.optString(name)
        return if (rv.equals("null", ignoreCase = true)) "" else rv
    }

}
