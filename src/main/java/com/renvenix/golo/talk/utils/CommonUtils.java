/*
 * Shows the update dialog for a new app version and, when the user taps download, starts the
 * download through the system DownloadManager. The version number, release notes and download url
 * are read from the given JSON, and the version number is saved to the preferences before the
 * dialog appears. The stored "download_id" preference acts as a single-download guard: a nonzero
 * value blocks a second request, and a successful enqueue writes the new id there.
 */
package com.renvenix.golo.talk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.travel.logic.version.UpdateLogic;
import com.renvenix.golo.travel.tools.NetWorkUtils;
import com.renvenix.golo.travel.tools.StringUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 通用工具类
 */
public class CommonUtils {
    /**
     * 显示版本更新提示框
     */
    public static void showUpdateDialog(final View view, final Context context, final SharedPreferences sp, final JSONObject json) {
        final String vision_no = StringUtils.decodeJsonString(json, "vision_no");
        String remark = StringUtils.decodeJsonString(json, "remark");
        final String url = StringUtils.decodeJsonString(json, "url");
        // commit() writes synchronously, so "version_no" is stored even if the user then picks the
        // negative button, which has no callback and only closes the dialog.
        sp.edit().putString("version_no", vision_no).commit();
        // The title and content come from format strings with the version number and release notes
        // filled in as their single arguments.
        new MaterialDialog.Builder(context)
                .title(String.format(
                        context.getResources().getString(R.string.check_update),
                        vision_no))
                .content(String.format(
                        context.getResources().getString(
                                R.string.check_update_sugguest), remark))
                .negativeText("否").positiveText("下载")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        // The checks run in order and stop at the first failure: mounted external
                        // storage, then network access, then no download already recorded.
                        boolean sdCardExist = Environment
                                .getExternalStorageState().equals(
                                        android.os.Environment.MEDIA_MOUNTED);
                        if (!sdCardExist) {
                            Snackbar.make(view, R.string.no_sd, Snackbar.LENGTH_SHORT).show();
                        } else if (!NetWorkUtils.isNetworkAccessiable(context)) {
                            Snackbar.make(view, R.string.pleasechecknet, Snackbar.LENGTH_SHORT).show();
                        } else if (sp
                                .getLong("download_id", 0L) != 0L) {
                            // A stored id other than 0 is read as a download still running, so no
                            // new request is queued; 0 is the "none" value used as the default.
                            Snackbar.make(view, R.string.new_version_downloading, Snackbar.LENGTH_SHORT).show();
                        } else {
                            // Creates the UpdateLogic.APK_PATH directory tree if it is absent,
                            // before the request is built.
                            File file = new File(UpdateLogic.APK_PATH);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // 开始下载
                            DownloadManager dowManager = (DownloadManager) context
                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                            Uri uri = Uri.parse(url); // url是新版本下载地址
                            DownloadManager.Request request = new DownloadManager.Request(
                                    uri);
                            // Allows the download over both mobile data and Wi-Fi, titles it with
                            // the app's own label, and keeps the notification visible after it
                            // completes.
                            request.setAllowedNetworkTypes(
                                    DownloadManager.Request.NETWORK_MOBILE
                                            | DownloadManager.Request.NETWORK_WIFI);
                            request.setTitle(context.getApplicationInfo()
                                    .loadLabel(context.getPackageManager()));
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // APK_PATH is passed as the directory type under the app's external
                            // files directory, and the file is always named goloTalk.apk, so each
                            // download targets the same path.
                            request.setDestinationInExternalFilesDir(context,
                                    UpdateLogic.APK_PATH,
                                    "goloTalk.apk");
                            long downId = 0;
                            try {
                                // The id is persisted only after enqueue returns; if enqueue
                                // throws, nothing is stored, a failure snackbar is shown and the
                                // start message is skipped.
                                downId = dowManager.enqueue(request);
                                sp.edit().putLong("download_id",
                                        downId).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Snackbar.make(view, "下载失败", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                            Snackbar.make(view, "开始下载，请稍等...", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();

    }

}
