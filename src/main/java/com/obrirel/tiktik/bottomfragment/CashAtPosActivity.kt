/*
 * Shows the signed-in customer's outlet name and a server-made QR code, and lets the user save or
 * share that screen area as an image. onCreate restores the user from preferences, asks for
 * storage write permission, then calls getQrCode; the reply comes back through
 * onAPICallCompleteListner, which loads the QR picture with Glide. Save and share both render the
 * rl_one layout through getBitmapFromView, so they capture whatever is drawn at click time, with
 * or without the QR image loaded.
 */
package com.obrirel.tiktik.bottomfragment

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
import com.obrirel.tiktik.network_calls.AppApiUrl
import com.obrirel.tiktik.utils.AppCommonMethods
import com.obrirel.tiktik.utils.AppPrefs

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONObject

class CashAtPosActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    lateinit var url:String
    /**
     * Flag handed to AppApiCalls and compared in the callback, so only the response to the QR
     * request is handled there.
     */
    val GET_QRCODE="GET_QRCODE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_at_pos)
        // Expects UserModel JSON already stored under "userModel"; the outlet name, mobile, name
        // and id used below all come from it.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        findViewById<TextView>(R.id.tvName).text = userModel.cus_outlate
        // The permission request is asynchronous: getQrCode and the click handlers are set up
        // without waiting for the user's answer.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE)
        getQrCode(userModel.cus_mobile,userModel.cus_name,userModel.cus_id);

        findViewById<LinearLayout>(R.id.ll_downloadQr).setOnClickListener {
            val context:Context=this;
            val layout=findViewById<RelativeLayout>(R.id.rl_one)
           // saveBitMap returns null only when writing the file throws IOException; otherwise it
           // returns the written file.
           var file:File?=saveBitMap(context, layout);    //which view you want to pass that view as parameter
            if (file != null) {
                Log.i("TAG", "Drawing saved to the gallery!");
                Toast.makeText(this, "Drawing saved to the gallery!", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("TAG", "Oops! Image could not be saved.");
                Toast.makeText(this, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            }

        }
        findViewById<LinearLayout>(R.id.ll_shareQr).setOnClickListener {
            shareImage();
        }

    }
    /**
     * Request code passed with the WRITE_EXTERNAL_STORAGE request.
     */
    private val STORAGE_PERMISSION_CODE = 101
    /**
     * Holds the file from the latest save; each save replaces it with a new time-stamped path.
     */
    var croppedFile: File? = null


    fun checkPermission(permission: String, requestCode: Int)
    {
        // The dialog is requested only when the permission is currently denied; otherwise the user
        // just sees a toast.
        if (ContextCompat.checkSelfPermission(
                this@CashAtPosActivity,
                permission
            ) == PackageManager.PERMISSION_DENIED
        ) {

            // Requesting the permission
            ActivityCompat.requestPermissions(
               this,
                arrayOf(permission),
                requestCode
            )
        } else {
            Toast.makeText(this@CashAtPosActivity,
                "Permission already granted",
                Toast.LENGTH_SHORT)
                .show()
        }
    }


/**
 * Sends the rendered layout as image/jpeg to an app the user picks.
 */
private fun shareImage() {
    val layout=findViewById<RelativeLayout>(R.id.rl_one)
    val bitmap = getBitmapFromView(layout)
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        type = "image/jpeg"
        val bs = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
        // insertImage stores the bitmap in the shared media collection and returns a content URI
        // string, which the receiving app reads through EXTRA_STREAM, or null when it could not.
        val path: String? = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "Title", null);
        // apply is inline, so this return leaves shareImage itself and no chooser is shown.
        if (path == null) {
            Toast.makeText(this@CashAtPosActivity, "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            return
        }
                val imageUri = Uri.parse(path)
        putExtra(Intent.EXTRA_STREAM, imageUri)
    }
    val shareIntent = Intent.createChooser(sendIntent, "Select")
    startActivity(shareIntent)
}

    /**
     * Writes the layout to external storage as SmallAds/IMG_<current millis>.jpeg, encoding the
     * bytes as PNG, then asks the media scanner to index it.
     */
    private fun saveBitMap(context: Context, drawView: View): File? {
        val pictureFileDir = File(
            Environment.getExternalStorageDirectory().path +
                    "/SmallAds"
        )
        // mkdir's result is not checked; if the folder cannot be made, createNewFile throws and
        // the method returns null.
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }
        croppedFile =
            File(Environment.getExternalStorageDirectory().path+"/SmallAds"+"/IMG_"+System.currentTimeMillis()+".jpeg")

        // A file exists here only when a save happens within the same millisecond as an earlier
        // one.
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }


        val mBitmap: Bitmap = getBitmapFromView(drawView)

        try {
            croppedFile!!.createNewFile()
            val ostream = FileOutputStream(croppedFile)
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
            ostream.flush()
            ostream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }

        // Scanning lets the gallery list the new file without waiting for a rescan.
        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }

    /**
     * The view must already be laid out: Bitmap.createBitmap throws when width or height is 0.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap: Bitmap = Bitmap.createBitmap(view.width
            ?: 0, view.height ?: 0, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        // Painting the background or white first keeps see-through areas from ending up
        // transparent or black in the saved image.
        val bgDrawable = view.background
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return returnedBitmap
    }

    //this scan the image from SD card
    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(
                cntx, arrayOf<String>(path), null
            ) { path, uri -> }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without network only the toast is shown and no request is made.
     */
    private fun getQrCode(cusMobile: String, cusName: String, cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(
            this
        )
        if (appCommonMethods.isNetworkAvailable) {
            val appApiCalls = AppApiCalls(this, GET_QRCODE, this)
            appApiCalls.getQrCodeCashAtPos(cusMobile,cusName, cus_id)
        } else Toast.makeText(
            this,
            "Internet Error",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Expects result to be JSON with "status" and "result"; JSONObject or getString throws if it
     * is malformed or a key is missing.
     */
    override fun onAPICallCompleteListner(responseObj: Any?, flag: String?, result: String) {

        if (flag.equals(GET_QRCODE)) {
            Log.e("GET_QRCODE", result)
            val respObj = JSONObject(result)
            val status: String = respObj.getString("status")
            Log.e("status", status)
            // Any status containing "true" counts as success.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val oImg: String = respObj.getString("result")
                // getString throws when "shop_name" is absent, so a success reply must carry that
                // key.
                val oName: String = respObj.getString("shop_name")
                try {
                    // The image URL is POS_QR_URL with the returned file name appended, e.g.
                    // "qr1.png" is loaded from POS_QR_URL followed by "qr1.png".
                    Glide.with(this).load(AppApiUrl.POS_QR_URL + oImg).into(findViewById<ImageView>(R.id.ivQRCode))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                // On failure "result" carries the message shown to the user.
                val msg: String = respObj.getString("result")
                Toast.makeText(
                    this,
                    msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }


}
