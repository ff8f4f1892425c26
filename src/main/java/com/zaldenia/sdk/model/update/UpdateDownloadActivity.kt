/*
 * Downloads the file named by the "download_link" extra into the app's files directory as
 * update.apk on a background thread. It then goes back to the UI thread to start the package
 * installer with a FileProvider content URI, or to show a network-error toast if an IOException
 * was caught, and closes itself in both cases. A bare ProgressBar is the whole content view while
 * this runs.
 */
package com.zaldenia.sdk.model.update

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import app.sdk.core.common.util.ErrorHelper
import app.sdk.core.common.util.ToastUtil
import com.zaldenia.sdk.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * 下载新版本apk(extra "download_link")后交给安装器
 */
class UpdateDownloadActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        val link = intent.getStringExtra("download_link")
        // The name is fixed and FileOutputStream truncates, so each download replaces the previous
        // file.
        val apk = File(filesDir, "update.apk")
        Thread {
            val ok = try {
                download(link, apk)
                true
            } catch (e: IOException) {
                ErrorHelper.logError("update download: $e")
                false
            }
            // The intent and the toast are raised on the UI thread, and finish() follows either
            // branch.
            runOnUiThread {
                if (ok) {
                    val install = Intent(Intent.ACTION_VIEW)
                    // The authority must match the provider the app declares, and the file must
                    // lie under its configured paths, or getUriForFile throws.
                    install.setDataAndType(FileProvider.getUriForFile(this, "com.zaldenia.sdk.fileprovider", apk),
                        "application/vnd.android.package-archive")
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(install)
                } else {
                    ToastUtil.showToast(this, R.string.network_error)
                }
                finish()
            }
        }.start()
    }

    private fun download(link: String?, apk: File) {
        val conn = URL(link).openConnection() as HttpURLConnection
        try {
            conn.inputStream.use { input ->
                FileOutputStream(apk).use { input.copyTo(it) }
            }
        } finally {
            conn.disconnect()
        }
    }
}
