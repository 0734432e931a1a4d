/*
 * Shows a bill payment receipt built from intent extras and the stored user, and turns the
 * ll_details layout into an image that can be shared or saved. onCreate fills the text views and
 * wires up the back, download and share buttons. Both image actions go through getBitmapFromView,
 * which paints the layout as it looks at that moment into a bitmap. Sharing inserts the bitmap
 * into the media store and sends its content URI through a chooser. Downloading writes the bitmap
 * to a timestamped file in the SmallAds folder on external storage, keeps it in croppedFile and
 * then asks the media scanner to index it.
 */
package com.obrirel.tiktik.activities_bbps

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.obrirel.tiktik.R
import com.obrirel.tiktik.model.UserModel
import com.obrirel.tiktik.utils.AppPrefs
import com.obrirel.tiktik.utils.toast

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class BillPaymentReceiptActivity : AppCompatActivity() {

    /**
     * Decoded from the userModel preference in onCreate; the receipt shows only its cus_mobile.
     */
    lateinit var userModel: UserModel
    /**
     * Set by saveBitMap to the receipt file it saved most recently.
     */
    var croppedFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_payment_receipt)
        val mContext: Context = this@BillPaymentReceiptActivity
        // The user is stored in preferences as JSON text, and Gson decodes it here.
        userModel = Gson().fromJson(
            AppPrefs.getStringPref("userModel", mContext),
            UserModel::class.java
        )

        val custToolbar: Toolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn: ImageView = custToolbar.findViewById(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener {
            onBackPressed()
        }

        val ivDownload = findViewById<ImageView>(R.id.ivDownload)
        ivDownload.setOnClickListener{
            // The layout is looked up when the button is clicked, so the image shows whatever the
            // receipt displays at that moment.
            val ll_details :LinearLayout =findViewById<LinearLayout>(R.id.ll_details)
            saveBitMap(mContext, ll_details)
        }


        findViewById<ImageView>(R.id.ivShareBtn).setOnClickListener {
            shareImage()
        }

        // With no extras, only the static layout is shown, and the mobile number is left unset too
        // because it is filled inside this block.
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            findViewById<TextView>(R.id.tvTransactionId).text = bundle.getString("transaction_id")
            // Case is ignored, so "success" or "SUCCESS" shows green. Any other value, or a
            // missing status, shows PENDING in amber, because a null string compares unequal.
            if (bundle.getString("status").equals("Success", true)) {
                findViewById<TextView>(R.id.tvStatus).text = "Status: SUCCESS"
                findViewById<TextView>(R.id.tvStatus)
                    .setTextColor(resources.getColor(R.color.material_green_700))
            } else {
                findViewById<TextView>(R.id.tvStatus).text = "Status: PENDING"
                findViewById<TextView>(R.id.tvStatus)
                    .setTextColor(resources.getColor(R.color.amber))
            }
            findViewById<TextView>(R.id.tvBillerId).text = bundle.getString("billerId")
            findViewById<TextView>(R.id.tvBillerName).text = bundle.getString("billerName")
            findViewById<TextView>(R.id.tvMobileNumber).text = userModel.cus_mobile
            findViewById<TextView>(R.id.tvConsumerName).text = bundle.getString("consumerName")
            findViewById<TextView>(R.id.tvTxnDate).text = bundle.getString("txn_date")
            // The single amount extra fills both the amount row and the total row.
            findViewById<TextView>(R.id.tvAmount).text = bundle.getString("amount")
            findViewById<TextView>(R.id.tvTotalAmount).text = bundle.getString("amount")
            findViewById<TextView>(R.id.tvConsumerNumber).text = bundle.getString("consumer_number")
        }
    }

    private fun shareImage() {
        val test = findViewById<LinearLayout>(R.id.ll_details)
        val bitmap: Bitmap = getBitmapFromView(test)

        // Image share intent: the receiving app reads the picture from EXTRA_STREAM.
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"

        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        // insertImage returns null when the media store refuses the image: nothing is shared then.
        val path: String = MediaStore.Images.Media.insertImage(
            contentResolver,
            bitmap,
            "Title",
            null
        ) ?: return toast("Unable to save the receipt image")

        // insertImage returns a content URI as text, which is parsed back into a Uri for the share
        // extra.
        val imageUri: Uri = Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }

    /**
     * Paints the view into a new ARGB bitmap with the view's width and height. The view must
     * already be laid out, because createBitmap rejects a zero width or height. The view's own
     * background is drawn first, or plain white if it has none, so the picture always has an
     * opaque backdrop.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap =
            Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        val bgDrawable: Drawable? = view.getBackground()
        if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
        // view.draw paints the view and its children over the backdrop drawn on the line before.
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Returns croppedFile even when writing failed, because an IOException is only logged. The
     * gallery scan runs in both cases.
     */
    private fun saveBitMap(context: Context?, drawView: View): File? {
        val pictureFileDir = File(Environment.getExternalStorageDirectory().getPath() + "/SmallAds")
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }

        // A millisecond timestamp makes the name, in the form IMG_<millis>.jpeg, so each save
        // normally gets a new file.
        val filename = "IMG_" + System.currentTimeMillis() + ".jpeg"
        croppedFile = File(Environment.getExternalStorageDirectory().getPath() + "/SmallAds/" + filename)
        // Any earlier file with the same name is deleted before createNewFile runs.
        if (croppedFile!!.exists()) {
            croppedFile!!.delete()
        }
        val returnedBitmap: Bitmap = getBitmapFromView(drawView)

        try {
            croppedFile!!.createNewFile()
            val ostream = FileOutputStream(croppedFile)
            returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
            // The stream is flushed and closed only if nothing before it throws; an IOException
            // jumps straight to the catch block.
            ostream.flush()
            ostream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
        }
        scanGallery(context, croppedFile!!.getAbsolutePath())
        return croppedFile
    }

    /**
     * Asks the media scanner to index the file so gallery apps can list it. The completion
     * callback is empty, and any exception is only printed.
     */
    private fun scanGallery(cntx: Context?, path: String) {
        try {
            MediaScannerConnection.scanFile(cntx,
                arrayOf(path), null,
                MediaScannerConnection.OnScanCompletedListener { path, uri -> })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
