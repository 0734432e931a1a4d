/*
 * Stand-in backend: the files its answers name under app/uploads/ (see Backend.kt). The user's
 * Cash@POS QR (uploads/qrcode/<cus_id>.png) is the QR code of the user's Cash@POS payment text;
 * each picture that the dashboard, its login notification and the offers name is a placeholder:
 * one solid disc, its colour told by its place among them. Anything else is not found.
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import javax.imageio.ImageIO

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

/** Answers a GET of a file under app/uploads/: its PNG, or 404. */
fun Backend.serveFile(exchange: HttpExchange) {
    val path = exchange.requestURI.path.removePrefix("/app/")
    val png = synchronized(this) {
        val pictures = pictures()
        val owner = Regex("uploads/qrcode/(.+)\\.png").matchEntire(path)?.let { user(it.groupValues[1]) }
        owner?.let { cashAtPosText(it) }?.let { qrPng(it) } ?: pictures.indexOf(path).takeIf { it >= 0 }?.let { placeholder(it, pictures.size) }
    }
    if (png == null) exchange.sendResponseHeaders(404, -1)
    else {
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, png.size.toLong())
        exchange.responseBody.write(png)
    }
    exchange.close()
}
