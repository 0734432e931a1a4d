/*
 * Stand-in for the device's media store (the "media" content provider), which Robolectric lacks:
 * MediaStore.Images.Media.insertImage() adds an image here and writes its bytes to it (through
 * Robolectric's output stream registry: its file descriptors can't be closed on this JVM).
 * install() registers it for a test. With writable off, as on a device whose shared storage the
 * app may not write, an image is given no stream to write to, and insertImage() gives null.
 */
package stubs.server

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

class MediaStoreStandIn : ContentProvider() {
    /** The images stored, by their content URI. */
    val images = LinkedHashMap<Uri, ByteArrayOutputStream>()

    var writable = true

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val item = Uri.withAppendedPath(uri, (images.size + 1).toString())
        val bytes = ByteArrayOutputStream()
        images[item] = bytes
        if (writable) shadowOf(context!!.contentResolver).registerOutputStream(item, bytes)
        return item
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = if (uri in images) 1 else 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = if (images.remove(uri) != null) 1 else 0

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null

    override fun getType(uri: Uri) = "image/jpeg"

    companion object {
        fun install(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
    }
}
