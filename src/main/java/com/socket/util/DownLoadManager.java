/*
 * Downloads a file over HTTP into update.apk and reports progress, in bytes, to a ProgressDialog
 * while it copies. The file goes in the app's external files directory, or in the cache directory
 * when external storage is not mounted. The dialog also supplies the Context used to find those
 * directories.
 */
package com.socket.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件(apk)
 */
public class DownLoadManager {

	private DownLoadManager() {
	}

	/**
	 * 从url下载文件, 存入应用的外部文件目录(没有存储卡时存入缓存目录), 文件名update.apk.
	 * 下载中更新pd的最大值和进度(字节); 返回下载的文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		Context context = pd.getContext();
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		// getExternalFilesDir can return null even when storage reports mounted, so the cache
		// directory is the fallback in both cases.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File file = new File(dir, "update.apk");

		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Any status other than 200, redirects included, ends the download with an exception,
			// and the finally block still closes and disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("download failed, code=" + conn.getResponseCode());
			}
			// The maximum is the Content-Length in bytes, so the running byte total set in the
			// loop below fills the bar on the same scale.
			pd.setMax(conn.getContentLength());
			is = new BufferedInputStream(conn.getInputStream());
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
		return file;
	}
}
