/*
 * Stand-in for the fingerprint RD (registered device) service of a Mantra MFS100 scanner, an app
 * and a device that can't be had here. It answers the capture intent the app sends (action
 * in.gov.uidai.rdservice.fp.CAPTURE, extra PID_OPTIONS) the way the service does: a result intent
 * whose PID_DATA is PID XML built from the options it was given, with an error code in its Resp
 * when the options can't be served or no finger was placed before the timeout.
 */
package stubs.server

import android.content.Intent
import java.util.Base64

object RdService {
    const val CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE"
    const val PACKAGE = "com.mantra.rdservice"

    private fun attr(xml: String, name: String): String? = Regex("\\b$name=\"([^\"]*)\"").find(xml)?.groupValues?.get(1)

    /** The result intent (delivered with RESULT_OK) for a capture request; fingerPlaced=false lets the timeout run out. */
    fun capture(request: Intent, fingerPlaced: Boolean = true): Intent {
        check(request.action == CAPTURE && request.`package` == PACKAGE) { "not a capture request: $request" }
        val options = request.getStringExtra("PID_OPTIONS") ?: ""
        val fCount = attr(options, "fCount")?.toIntOrNull() ?: 0
        val format = attr(options, "format")
        val (code, info) = when {
            !options.contains("<Opts") || attr(options, "pidVer") != "2.0" -> "100" to "Invalid PidOptions"
            fCount !in 1..10 || attr(options, "fType") == null -> "100" to "Invalid finger count or type"
            format != "0" && format != "1" -> "100" to "Invalid PID format"
            !fingerPlaced -> "700" to "Capture timed out"
            else -> "0" to "Capture Success"
        }
        val resp = "<Resp errCode=\"$code\" errInfo=\"$info\" fCount=\"$fCount\" fType=\"${attr(options, "fType")}\" " +
                "nmPoints=\"${if (code == "0") 32 else 0}\" qScore=\"${if (code == "0") 76 else 0}\"/>"
        val pid = if (code != "0") "<PidData>$resp</PidData>" else {
            val encode = { s: String -> Base64.getEncoder().encodeToString(s.toByteArray()) }
            val captured = "fingers=$fCount;env=${attr(options, "env")};wadh=${attr(options, "wadh")};ts=${System.currentTimeMillis()}"
            "<PidData>$resp<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.AND.001\" rdsVer=\"1.0.0\" mi=\"MFS100\" " +
                    "mc=\"${encode("device-certificate")}\" dc=\"stand-in-device\"/><Skey ci=\"20300101\">${encode("session-key")}</Skey>" +
                    "<Hmac>${encode(captured.hashCode().toString())}</Hmac><Data type=\"${if (format == "0") "X" else "P"}\">${encode(captured)}</Data></PidData>"
        }
        return Intent().putExtra("PID_DATA", pid)
    }
}
