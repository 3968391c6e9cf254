/*
 * Handles a download-complete broadcast by matching its id against the stored one, asking
 * DownloadManager for the file's Uri and starting the package installer on that Uri.
 */
package com.renvenix.golo.talk.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 新版本APK下载完成的广播：下载id与"apk_content"中记录的"download_id"一致时启动安装，并清除该记录
 */
public class CompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
		SharedPreferences sp = context.getSharedPreferences("apk_content", 0);
		// A missing extra gives -1 and is ignored; broadcasts for other downloads are also ignored
		// and leave the stored id in place.
		if (id == -1L || id != sp.getLong("download_id", 0L)) {
			return;
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// 下载失败时为null
		Uri uri = downloadManager.getUriForDownloadedFile(id);
		if (uri != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK is needed to start an activity from a receiver's context, and the read
			// grant lets the installer open the content Uri.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		}
		// The record is removed even when the download failed, so a later broadcast with the same
		// id is ignored.
		sp.edit().remove("download_id").commit();
	}
}
