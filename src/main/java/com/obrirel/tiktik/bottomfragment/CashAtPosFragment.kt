/*
 * Shows a QR code fetched from the server for the logged-in customer, and lets the user save that
 * QR panel as an image file or share it. onCreateView first fills root and userModel, asks for
 * storage write permission and starts the QR request tagged GET_QRCODE. The reply comes back
 * through onAPICallCompleteListner, and Glide loads the image into the QR view. The download and
 * share buttons both draw the rl_one layout into a bitmap through getBitmapFromView. saveBitMap
 * writes that bitmap to a file and has the media scanner index it, while shareImage inserts it
 * into MediaStore and hands the returned URI to a share chooser.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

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

class CashAtPosFragment : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var root: View
    /**
     * Request code sent with the storage permission request made from onCreateView.
     */
    private val STORAGE_PERMISSION_CODE = 101
    /**
     * Holds the file written by the most recent successful or attempted saveBitMap call, and each
     * save points it at a new timestamped path.
     */
    var croppedFile: File? = null
    /**
     * Tag passed to AppApiCalls and compared again in onAPICallCompleteListner, so that only the
     * QR reply is handled there.
     */
    val GET_QRCODE = "GET_QRCODE"
    lateinit var url: String

    companion object {
        fun newInstance(message: String): CashAtPosFragment {
            val fragment = CashAtPosFragment()
            val args = Bundle(1)
            // The message is stored under the AlarmClock.EXTRA_MESSAGE key, so anything reading
            // these arguments must use the same key.
            args.putString(android.provider.AlarmClock.EXTRA_MESSAGE, message)
            fragment.arguments = args
            return fragment
        }
    }

    // Calls the member function below, not the constructor
    fun newInstance() {
        CashAtPosFragment()
        Bundle()
    }

    fun CashAtPosFragment() {}

    /**
     * Set from the saved user JSON in onCreateView, then read for the outlet name and for the QR
     * request arguments.
     */
    lateinit var userModel: UserModel
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_cash_at_pos, container, false)
        // The user is kept in preferences as a JSON string under "userModel", and Gson turns it
        // back into a UserModel.
        val userModelObject = AppPrefs.getStringPref("userModel", requireContext())
        userModel = Gson().fromJson<UserModel>(userModelObject, UserModel::class.java)
        root.findViewById<TextView>(R.id.tvName).text = userModel.cus_outlate
        // The permission is only requested here, and the QR request below starts without waiting
        // for the user's answer.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);
        getQrCode(userModel.cus_mobile, userModel.cus_name,userModel.cus_id)
        root.findViewById<LinearLayout>(R.id.ll_downloadQr).setOnClickListener {
            // saveBitMap returns null when writing throws, so a non-null result means the file was
            // written and scanned.
            if (saveBitMap(requireContext(), root.findViewById<RelativeLayout>(R.id.rl_one)) !=null){
                Log.i("TAG", "Drawing saved to the gallery!")
                Toast.makeText(requireContext(),"Drawing saved to the gallery!",Toast.LENGTH_SHORT).show()
            }else {
                Log.i("TAG", "Oops! Image could not be saved.")
                Toast.makeText(requireContext(),"Oops! Image could not be saved.",Toast.LENGTH_SHORT).show()
            }
        }

        root.findViewById<LinearLayout>(R.id.ll_shareQr).setOnClickListener {
            shareImage()
        }
        return root
    }

    /**
     * Requests the permission only while it is denied; otherwise it only shows a toast saying it
     * is already granted.
     */
    fun checkPermission(permission: String, requestCode: Int)
    {
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED) {

            // Requesting the permission
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), requestCode)
        } else {
            Toast.makeText(requireContext(), "Permission already granted", Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareImage() {
        var rl = root.findViewById<RelativeLayout>(R.id.rl_one)
        val b = getBitmapFromView(rl)
        var i = Intent(Intent.ACTION_SEND)
        i.type = "image/jpeg";
        var bytes = ByteArrayOutputStream();
         b.compress(Bitmap.CompressFormat.JPEG,100,bytes);
        // insertImage stores the bitmap in the shared media store and returns its content URI as a
        // string, so the receiving app gets a gallery entry rather than a private file.
        var path = MediaStore.Images.Media.insertImage(requireActivity().contentResolver,b,"Title",null)
        // null when the media store could not save the picture
        if (path == null) {
            Toast.makeText(requireContext(), "Oops! Image could not be saved.", Toast.LENGTH_SHORT).show()
            return
        }
        // The string from insertImage is parsed back into a Uri, which is the form EXTRA_STREAM
        // expects.
        var uri = Uri.parse(path)
        i.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(i, "Select"))
     }

    /**
     * Writes the view's picture as a PNG into the SmallAds folder of external storage, then asks
     * the media scanner to index it for gallery apps; it returns that file, or null if an
     * IOException was thrown while writing.
     */
    private fun saveBitMap(context: Context, drawView: View):File?{
        val pictureFileDir = File(Environment.getExternalStorageDirectory().path + "/SmallAds")
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdir()
        }
        // The name is IMG_ followed by the current millisecond clock value, so each tap normally
        // gets a fresh file; the delete below only runs if a file with that exact name already
        // exists.
        croppedFile = File(Environment.getExternalStorageDirectory().path + "/SmallAds" + "/IMG_" + System.currentTimeMillis() + ".jpeg")
        if (croppedFile!!.exists())
            croppedFile!!.delete()
        val bitmap = getBitmapFromView(drawView)
        try {
            croppedFile!!.createNewFile()
            val ostream = FileOutputStream(croppedFile!!)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
            ostream.flush()
            ostream.close()
        } catch (e: IOException) {
            // The IOException is logged, and the caller gets null: nothing was saved.
            e.printStackTrace()
            Log.i("TAG", "There was an issue saving the image.")
            return null
        }

        scanGallery(context, croppedFile!!.absolutePath)
        return croppedFile
    }

    /**
     * Draws the background (or plain white when there is none) and then the view itself onto a new
     * ARGB_8888 bitmap of the view's current size. The view must already be laid out, because a
     * width or height of 0 makes createBitmap throw.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        //Get the view's background
        val bgDrawable = view.background
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas)
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE)
        }
        // draw the view on the canvas
        view.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }

    /**
     * Asks the system media scanner to index the file so gallery apps can list it; the completion
     * callback does nothing, and any exception is printed and dropped.
     */
    private fun scanGallery(cntx: Context, path: String) {
        try {
            MediaScannerConnection.scanFile(cntx, arrayOf(path), null) { scannedPath, uri ->
                // called when scanned
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the progress bar and, when a network is available, sends the customer's mobile, name
     * and id; the answer arrives later through onAPICallCompleteListner under GET_QRCODE.
     */
    private fun getQrCode(cusMobile: String, cusName: String,cus_id: String) {
        root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val appCommonMethods = AppCommonMethods(requireContext())
        if (appCommonMethods.isNetworkAvailable()) {
            AppApiCalls(requireContext(), GET_QRCODE, this).getQrCodeCashAtPos(cusMobile, cusName, cus_id)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // A reply that arrives after the user has left (the fragment detached) has no page to
        // show on, and requireContext below would throw.
        if (!isAdded) return
        // flag is nullable, and Kotlin's equals on a null String? returns false, so a null flag is
        // simply skipped.
        if (flag.equals(GET_QRCODE)) {
            Log.e(GET_QRCODE, result);
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status");
            Log.e("status", status);
            // status is tested with contains, so any value holding the text true, such as "true",
            // counts as success.
            if (status.contains("true")) {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                // On success, result holds the path that is appended to the QR host address for
                // Glide to load.
                val data = jsonObject.getString("result")
                val shop_name = jsonObject.getString("shop_name")
                try {
                    Glide.with(this)
                        .load("https://qr-host.example/"+data)
                        .into(root.findViewById<ImageView>(R.id.ivQRCode))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                // On failure, result carries the server's text, which is shown as a toast.
                val data = jsonObject.getString("result")
                Toast.makeText(requireContext(), data, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
