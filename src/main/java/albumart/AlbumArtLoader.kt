/*
 * Finds a locally cached copy of the album art for uriString in the download database's
 * pre_cache_album_art table, and uses fallbackUri when there is none. It then decodes the chosen
 * image with BitmapDecoder on the IO dispatcher. The resulting bitmap, which may be null, goes to
 * SetBitmapJob on the main dispatcher.
 */
package albumart

import android.graphics.Bitmap
import android.net.Uri
import app.download.DownloadDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AlbumArtLoader(
    private val view: AlbumArtView,
    private val uriString: String?,
    private val fallbackUri: Uri,
    private val width: Int,
    private val height: Int
) {
    suspend fun load() {
        var resolvedUri = fallbackUri
        val db = DownloadDatabase.getInstance(view.context)
        // The query runs while holding the database object's monitor. The block yields the first
        // matching file_path, or null when uriString is null, the cursor is null or it has no
        // rows.
        val cachedPath = synchronized(db) {
            if (uriString != null) {
                val sqliteDb = db.dbHelper.readableDatabase
                val cursor = sqliteDb.query(
                    "pre_cache_album_art",
                    arrayOf("file_path"),
                    "uri = ?",
                    arrayOf(uriString),
                    null, null, null
                )
                cursor?.use {
                    if (it.moveToFirst()) {
                        val filePathColumnIndex =
                            it.getColumnIndexOrThrow("file_path")
                        val path = it.getString(filePathColumnIndex)
                        // If several rows share the same uri, only the first row the cursor
                        // returns is used.
                        return@synchronized path
                    }
                }
            }
            null
        }
        // An empty stored path counts as no match, so the fallback URI stays in use.
        if (cachedPath != null && cachedPath.isNotEmpty()) {
            val file = File(cachedPath)
            resolvedUri = Uri.fromFile(file)
        }
        // Decoding may open streams or network connections, so it runs on the IO dispatcher rather
        // than the caller's.
        val bitmap = withContext<Bitmap?>(Dispatchers.IO) {
            BitmapDecoder(
                width, height,
                view.context, resolvedUri,
                view, uriString
            ).decode()
        }
        withContext(Dispatchers.Main, SetBitmapJob(view, bitmap))
    }
}
