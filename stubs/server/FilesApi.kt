/*
 * Stand-in backend: the files its answers name under app/uploads/ (see Backend.kt). The user's
 * Cash@POS QR (uploads/qrcode/<cus_id>.png) is the QR code of the user's Cash@POS payment text;
 * each picture that the dashboard, its login notification and the offers name is a placeholder:
 * one solid disc, its colour told by its place among them. The dashboard's voice message is one
 * second of a plain 440 Hz tone, as a WAV file. Anything else is not found.
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import javax.imageio.ImageIO
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem

/** The user's Cash@POS payment text: a UPI request to the user's QR account; null without one. */
fun Backend.cashAtPosText(user: JSONObject): String? {
    val account = data.getJSONObject("qr_accounts").optJSONObject(user.getString("cus_id")) ?: return null
    return "upi://pay?pa=${account.getString("vpa")}&pn=${URLEncoder.encode(user.getString("cus_outlate"), "UTF-8")}&tn=Cash%40POS&cu=INR"
}

/** The pictures the answers name, as paths under app/. */
private fun Backend.pictures(): List<String> {
    val board = data.getJSONObject("dashboard")
    return board.getJSONArray("banners").objects().map { it.getString("image") } +
        board.getJSONArray("login_notifications").objects().map { it.getString("notification_image") } +
        data.getJSONArray("product_offers").objects().map { it.getString("product_image") }
}

private fun placeholder(index: Int, count: Int): ByteArray {
    val colour = Color.HSBtoRGB(index / count.toFloat(), 0.8f, 0.9f)
    val image = BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 160) for (y in 0 until 160) image.setRGB(x, y, if ((x - 80) * (x - 80) + (y - 80) * (y - 80) < 4900) colour else 0xFFFFFF)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/** One second of a 440 Hz tone: 8 kHz, 16-bit mono PCM in a WAV file. */
private fun tone(): ByteArray {
    val samples = ByteArray(16000)
    for (i in 0 until 8000) {
        val level = (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000).toInt()
        samples[2 * i] = level.toByte()
        samples[2 * i + 1] = (level shr 8).toByte()
    }
    val audio = AudioInputStream(ByteArrayInputStream(samples), AudioFormat(8000f, 16, 1, true, false), 8000)
    return ByteArrayOutputStream().also { AudioSystem.write(audio, AudioFileFormat.Type.WAVE, it) }.toByteArray()
}

/** Answers a GET of a file under app/uploads/: its PNG or WAV, or 404. */
fun Backend.serveFile(exchange: HttpExchange) {
    val path = exchange.requestURI.path.removePrefix("/app/")
    val file = synchronized(this) {
        val pictures = pictures()
        val owner = Regex("uploads/qrcode/(.+)\\.png").matchEntire(path)?.let { user(it.groupValues[1]) }
        val png = owner?.let { cashAtPosText(it) }?.let { qrPng(it) } ?: pictures.indexOf(path).takeIf { it >= 0 }?.let { placeholder(it, pictures.size) }
        png?.let { it to "image/png" } ?: if (path == data.getJSONObject("dashboard").getString("voice")) tone() to "audio/wav" else null
    }
    if (file == null) exchange.sendResponseHeaders(404, -1)
    else {
        exchange.responseHeaders.add("Content-Type", file.second)
        exchange.sendResponseHeaders(200, file.first.size.toLong())
        exchange.responseBody.write(file.first)
    }
    exchange.close()
}
