package com.zenvaria.tv.updater

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.google.gson.Gson
import java.io.File
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** The newest release of the release feed at [feed] (its `latest` entry: tag and file name). */
fun fetchLatestRelease(feed: HttpUrl): AppUpdate {
    val url = feed.resolve("latest") ?: error("no release feed")
    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
        val body = response.body
        if (!response.isSuccessful || body == null) error("HTTP ${response.code}")
        return Gson().fromJson(body.string(), AppUpdate::class.java)
    }
}

/** Whether the release [tag] ("v1.2.0") is newer than the [installed] version ("1.1.3"), part by part. */
fun isNewerRelease(tag: String, installed: String?): Boolean {
    fun parts(version: String) = version.trim().removePrefix("v").split('.', '-').map { it.toIntOrNull() ?: 0 }
    val new = parts(tag)
    val old = parts(installed ?: return true)
    for (i in 0 until maxOf(new.size, old.size)) {
        val a = new.getOrElse(i) { 0 }
        val b = old.getOrElse(i) { 0 }
        if (a != b) return a > b
    }
    return false
}

/**
 * Installs the downloaded release through the package installer, or first asks for the permission
 * to install apps. Returns false when it only asked.
 */
fun installDownloadedUpdate(context: Context, ready: UpdateStatus.ReadyToInstall): Boolean {
    val packageManager = context.packageManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
        context.startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return false
    }
    val installer = packageManager.packageInstaller
    val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
    installer.openSession(sessionId).use { session ->
        val file = File(ready.filePath)
        session.openWrite(file.name, 0, file.length()).use { out ->
            file.inputStream().use { it.copyTo(out) }
            session.fsync(out)
        }
        val intent = PendingIntent.getBroadcast(
            context, sessionId, Intent("${context.packageName}.UPDATE_INSTALLED").setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        session.commit(intent.intentSender)
    }
    return true
}
