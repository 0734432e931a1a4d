/*
 * Shows the stored customer's payment QR code and lets the user save it to external storage or
 * share it. onCreate rebuilds the UserModel from the JSON string kept in AppPrefs, asks for
 * storage write permission and starts a GET_QRCODE request through AppApiCalls. The reply arrives
 * in onAPICallCompleteListner, which fills in the shop name and loads the image URL with Glide.
 * The download and share buttons both render the rl_main layout into a bitmap through
 * getBitmapFromView, so they capture what is on screen at the moment of the tap.
 */
package com.obrirel.tiktik.fund_services

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.network_calls.AppApiCalls
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONObject

class QRCodeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var root: View
    /**
     * Tag given to AppApiCalls and compared in the callback, so that only the QR response is
     * handled there.
     */
    val GET_QRCODE: String = "GET_QRCODE"
    lateinit var userModel: UserModel
    /**
     * Holds the file from the most recent saveBitMap call; each save replaces it.
     */
    var croppedFile: File? = null
    private val STORAGE_PERMISSION_CODE: Int = 101
    /**
     * Filled from the response; until then, reading it throws.
     */
    lateinit var url : String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_q_r_code)


        val gson = Gson()
        userModel = gson.fromJson(
            AppPrefs.getStringPref(
                "userModel",
                this
            ), UserModel::class.java
        )
        // The permission dialog is asynchronous, so the QR request below starts without waiting
        // for the user's answer.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE)
        getQrCode(userModel.cus_mobile,userModel.cus_name, userModel.cus_id )

        // saveBitMap returns null only when writing the file throws IOException; any other outcome
        // counts as a successful save.
        findViewById<LinearLayout>(R.id.ll_downloadQr).setOnClickListener { view ->
            val file = saveBitMap(this, findViewById<RelativeLayout>(R.id.rl_main))
            if (file != null) {
                Log.i(
                    "TAG",
                    "Drawing saved to the gallery!"
                )
                Toast.makeText(
                    this, "Drawing saved to the gallery!", Toast.LENGTH_SHORT
                ).show()
            } else {
                Log.i(
                    "TAG",
                    "Oops! Image could not be saved."
                )
                Toast.makeText(
                    this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Sharing goes through MediaStore rather than through the SmallAds folder that the
        // download button writes to.
        findViewById<LinearLayout>(R.id.ll_shareQr).setOnClickListener{view->
            shareImage()
        }
    }


    /**
     * Requests the permission only when it is currently denied; the result of the dialog is not
     * read in this method.
     */
    fun checkPermission(permission: String, requestCode: Int) {
        // Checking if permission is not granted
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
        else {
            Toast.makeText(this, "Permission already granted", Toast.LENGTH_SHORT).show()
        }
    }


    private fun shareImage() {
        val myDrawingView = findViewById<RelativeLayout>(R.id.rl_main)
        val mBitmap = getBitmapFromView(myDrawingView)

        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        // The 100 passed here is the JPEG quality setting, which is the highest the API accepts.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        // insertImage stores the bitmap in MediaStore and returns a content URI string. That URI,
        // not a file path, is what the share intent sends as EXTRA_STREAM. It is null when the
        // media store could not take the image, and then nothing is shared.
        val path = MediaStore.Images.Media.insertImage(
            contentResolver,
            mBitmap,
            "Title",
            null
        )
        if (path == null) {
            Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            return
        }
        val imageUri: Uri = Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }


    /**
     * Writes the rendered view to a new file in a SmallAds folder under the external storage root,
     * then has the media scanner index it so it shows up in the gallery.
     */
    private fun saveBitMap(context: Context, drawView: View): File? {
        val dirPath = Environment.getExternalStorageDirectory().path + "/SmallAds"
        val pictureFileDir = File(dirPath)
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }
        // The millisecond timestamp keeps names distinct; two saves in the same millisecond would
        // share one name.
        val filename = dirPath + "/IMG_" + System.currentTimeMillis() + ".jpeg"
        croppedFile = File(filename)
        // A leftover file with the same name is removed so that createNewFile starts from an empty
        // file.
        if (croppedFile!!.exists()) croppedFile!!.delete()
        val b = getBitmapFromView(drawView)
        try {
            croppedFile!!.createNewFile()
            val out = FileOutputStream(croppedFile)
            b.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }
        val filepath = croppedFile!!.absolutePath
        scanGallery(context, filepath)
        return croppedFile
    }

    /**
     * Needs a view that has been laid out, because a width or height of 0 makes createBitmap
     * throw. With ARGB_8888 each pixel takes 4 bytes, so a 1080×1200 view needs 1080·1200·4 =
     * 5,184,000 bytes.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable = view.background
        // The view's own background is painted first; with no background, white is used so the
        // exported image has no transparent areas.
        if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Scan requests are fire-and-forget: the completion callback is empty and exceptions are only
     * printed.
     */
    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(
                cntx, arrayOf(path), null
            ) { path, uri -> }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    private fun getQrCode(
        cusMobile: String,
        cusName: String,
        cus_id : String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        // Without network the progress bar is hidden again at once; otherwise the response
        // callback hides it.
        val isInternetAvailable = AppCommonMethods(this@QRCodeActivity).isNetworkAvailable
        if (isInternetAvailable) {
            // Passing this as the listener routes the reply to onAPICallCompleteListner with flag
            // GET_QRCODE.
            val api = AppApiCalls(this, GET_QRCODE, this)
            api.getQrCode(cusMobile,cusName,cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Replies carrying any other flag are ignored.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(GET_QRCODE)) {
            Log.e(GET_QRCODE, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // A substring test, so "true" and any status that contains "true" both take this
            // branch.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val jsonArray = jsonObject.getJSONArray("result")
                val shopName = jsonObject.getString("shop_name")

                // url is overwritten on each pass, so only the last entry's qr_code is kept. For
                // example, with two entries the second URL is shown.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    url = jsonObject.getString("qr_code")

                }
                findViewById<TextView>(R.id.tvName).text = shopName
                // When the result array is empty, url is never set and reading it throws; the
                // exception is caught here and the QR image is simply left blank.
                try {
                    Glide.with(this@QRCodeActivity).load(url)
                        .into(findViewById<ImageView>(R.id.ivQRCode))
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }


            else {
                // On failure the "result" field carries a message string, which is shown to the
                // user as a toast.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val jsonjMessage = jsonObject.getString("result")
                Toast.makeText(this, jsonjMessage, Toast.LENGTH_SHORT).show()
            }



        }
    }
}
