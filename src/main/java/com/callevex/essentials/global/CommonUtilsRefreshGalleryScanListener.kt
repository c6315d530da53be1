/*
 * Singleton scan-completion callback for MediaScannerConnection that ignores the scanned path and
 * the resulting content URI.
 */
package com.callevex.essentials.global

import android.media.MediaScannerConnection
import android.net.Uri

object CommonUtilsRefreshGalleryScanListener :
    MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
    }
}
