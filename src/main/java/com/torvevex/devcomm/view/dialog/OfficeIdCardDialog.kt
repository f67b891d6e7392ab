/*
 * Dialog that shows the user's own contact from ProfileHelper as an ID card and can export that
 * card as a PNG. Download opens the system create-document picker, and when it returns OK with a
 * URI under request code 101, writeFileContent takes over. It renders the card view to a bitmap,
 * has FileUtil save that bitmap to a file, then copies the file's bytes into the chosen document.
 * The user sees a toast on success or on any exception; other outcomes end silently.
 */
package com.torvevex.devcomm.view.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.FileUtil
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

class OfficeIdCardDialog : DialogFragment() {

    companion object {
        /**
         * Ties the picker result back to createFile in onActivityResult; any other request code is
         * ignored there.
         */
        private const val CREATE_FILE_REQUEST_CODE = 101
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_office_id_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getMyContact can return null, and then each text view gets null text and shows blank.
        val profileContact = ProfileHelper.getMyContact(requireContext())
        requireView().findViewById<AppCompatTextView>(R.id.txtProfileName).text =
            profileContact?.fullName
        requireView().findViewById<AppCompatTextView>(R.id.txtTeamName).text =
            profileContact?.designation
        requireView().findViewById<AppCompatTextView>(R.id.txtPhoneNumber).text =
            profileContact?.phone
        requireView().findViewById<AppCompatImageView>(R.id.imgProfileImage)
            .setImageResource(profileContact?.image, true)

        requireView().findViewById<MaterialButton>(R.id.btnDownload).setOnClickListener {
            createFile()
        }
        requireView().findViewById<MaterialButton>(R.id.btnDismiss).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Transparent window background so only the card layout is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // Ask the user where to create the card image file
    private fun createFile() {
        // The user may change folder and name; the chosen document's URI comes back through
        // onActivityResult.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/png" // Set the file type to PNG
            putExtra(Intent.EXTRA_TITLE, "Acme card.png") // Set the file name here
        }
        startActivityForResult(intent, CREATE_FILE_REQUEST_CODE)
    }

    // Write content to file
    private fun writeFileContent(uri: Uri?) {
        // Any failure is printed and the user is shown an error message instead of the toast.
        try {
            // A null uri gives a null descriptor, so pfd?.use skips the whole write and no toast
            // appears; use closes the descriptor after the copy or on an exception.
            val pfd = uri?.let { requireContext().contentResolver.openFileDescriptor(it, "w") }
            pfd?.use {
                val cardView = requireView().findViewById<MaterialCardView>(R.id.lytIdCard)
                val bitmap = getBitmapFromView(cardView)

                // Save the bitmap to a file
                val filePath = FileUtil.saveBitmap(requireContext(), bitmap)

                // Open the saved file as an InputStream
                filePath?.let {
                    // Reached only when saveBitmap returned a path; a null path skips the copy and
                    // the toast without any error.
                    val inputStream: InputStream = FileInputStream(it)

                    inputStream.use { input ->
                        FileOutputStream(pfd.fileDescriptor).use { output ->
                            val data = ByteArray(1024)
                            var count: Int

                            // Copies in 1024-byte chunks until read returns -1 at end of file, so
                            // a 2500-byte PNG goes over as 1024, 1024 and 452 bytes.
                            while (input.read(data).also {
                                    count = it
                                } > 0) {
                                output.write(data, 0, count)
                            }
                            // Shown only after the full copy, still inside both use blocks.
                            Toast.makeText(
                                requireContext(),
                                "Acme Id card saved!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // context?.let is used because the fragment may be detached by now, where
            // requireContext would throw out of this catch block.
            e.printStackTrace()
            context?.let {
                Toast.makeText(it, "Could not save Acme Id card", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a result with no data URI writes nothing.
        if (requestCode == CREATE_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                writeFileContent(uri)
            }
        }
    }

    private fun getBitmapFromView(view: View): Bitmap {
        // ARGB_8888 takes 4 bytes per pixel, so an 800×500 card needs 1,600,000 bytes. A width or
        // height of 0 makes createBitmap throw, which from writeFileContent lands in its catch and
        // shows the error toast.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Lays the view out at the origin with its own size, so draw paints it from the bitmap's
        // top-left corner.
        view.layout(0, 0, view.width, view.height)
        view.draw(canvas)
        return bitmap
    }
}
