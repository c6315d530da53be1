// Stand-in for uCrop's crop screen (see UCrop.kt): crops the source image to the centre at the
// requested aspect ratio, scales it down to the maximum size, writes it as JPEG to the
// destination and returns that destination, or RESULT_ERROR with the error.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source: Uri? = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
        val destination: Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
        try {
            val image = contentResolver.openInputStream(source!!)!!.use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException("The image can't be read")
            val cropped = crop(image)
            openOutput(destination!!).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun crop(image: Bitmap): Bitmap {
        val ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        var width = image.width
        var height = image.height
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) width = (height * ratioX / ratioY).toInt()
            else height = (width * ratioY / ratioX).toInt()
        }
        var result = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
        val maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0)
        val maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0)
        if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
            val scale = minOf(maxWidth.toFloat() / width, maxHeight.toFloat() / height)
            result = Bitmap.createScaledBitmap(result, (width * scale).toInt(), (height * scale).toInt(), true)
        }
        return result
    }

    /** A destination without a scheme, or with file:, is a path on this device. */
    private fun openOutput(destination: Uri): OutputStream =
        if (destination.scheme == null || destination.scheme == "file") FileOutputStream(File(destination.path!!))
        else contentResolver.openOutputStream(destination)!!
}
