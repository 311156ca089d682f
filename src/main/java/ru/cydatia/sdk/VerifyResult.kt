package ru.cydatia.sdk

import org.json.JSONObject

/** Server answer to a captcha event: either a number or a pair of strings. */
class VerifyResult(private val number: Int?, val first: String?, val second: String?) {

    fun hasNumber() = number != null

    fun getNumber() = number!!

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = VerifyResult(
            if (json.has("number")) json.getInt("number") else null,
            json.optString("id", null),
            json.optString("data", null)
        )
    }
}
