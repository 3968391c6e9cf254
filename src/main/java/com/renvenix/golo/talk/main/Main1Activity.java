/*
 * Main screen variant whose back key is first offered to the channel panel handler. onCreate
 * clears other activities from the stack and shows the guide screen while the
 * "unLogin_first_enter" flag is unset. It then builds the channel and talk view handlers, starts
 * TalkManager, registers a download-complete receiver and asks UpdateLogic for the latest version.
 * The version answer arrives in onMessageReceive. The talk handler is stopped on every pause, and
 * both handlers and the receiver are released in onDestroy.
 */
package com.renvenix.golo.talk.main;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.login.view.LoginActivity;
import com.renvenix.golo.talk.utils.CommonUtils;
import com.renvenix.golo.talk.utils.CompleteReceiver;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.logic.version.UpdateLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.log.L;

import org.json.JSONObject;

public class Main1Activity extends BaseActivity implements PropertyListener {
    boolean debug = ApplicationConfig.appInfo.debug;


    ChannelView1Hanlder channelViewHanlder;
    TalkViewHanlder talkViewHanlder;


    /**
     * True only until the first onResume, so the resume right after onCreate, which already called
     * TalkManager.init, skips TalkManager.onResume; later resumes call it.
     */
    boolean isCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStackUtils.finishAllActivity();
        super.onCreate(savedInstanceState);
        initNoTileView(R.layout.activity_main1);
        // The flag defaults to false, so the guide opens on top of this screen whenever true has
        // not been stored under this key.
        boolean isFirst = (Boolean) SPUtils.get(context, "unLogin_first_enter", false);
        if (!isFirst) {
            NativeIntent.showActivity(this, GuideActivity.class);
        }
        initView();
        TalkManager.getInstance().init();
        receiver = new CompleteReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        this.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The same "apk_content" preferences that onMessageReceive clears and that MineActivity
        // reads "version_no" from.
        sharedPreferences = getSharedPreferences("apk_content", 0);
        updateLogic = new UpdateLogic(context);
        updateLogic.addListener(this, UpdateLogic.GET_VERSION);
        updateLogic.getUpdateVersion();
    }

    private ImageView imageRefresh;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right:
                channelViewHanlder.refreshBtnClick();
                break;
            case R.id.login:
                NativeIntent.showActivity(Main1Activity.this, LoginActivity.class);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        L.d("MainActivity", "onResume");
        if (!isCreate) {
            TalkManager.getInstance().onResume();
        }
        isCreate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (talkViewHanlder != null)
            talkViewHanlder.stopTalk();
    }

    void initView() {
        findViewById(R.id.login).setOnClickListener(this);
        imageRefresh = (ImageView) this.findViewById(R.id.right);
        imageRefresh.setOnClickListener(this);
        channelViewHanlder = new ChannelView1Hanlder(context, findViewById(R.id.channel_info_layout));
        talkViewHanlder = new TalkViewHanlder(context, findViewById(R.id.talk_view));
    }

    private CompleteReceiver receiver;
    private SharedPreferences sharedPreferences;
    private UpdateLogic updateLogic;
    /**
     * Time of the last back press that showed the hint. It starts at construction time, so the
     * 2000 ms window in onKeyDown is measured from creation until the first press.
     */
    private Long firstTime;

    public Main1Activity() {
        firstTime = System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit logic runs only when the channel handler returns true; when it returns
            // false, false is returned and nothing else happens here.
            consumed = channelViewHanlder.onKeyDown();
            if (consumed) {
                long secondTime = System.currentTimeMillis();
                // Example: presses at 10000 and 11500 ms are 1500 apart, so the second one
                // backgrounds the task and leaves the channel. With presses at 10000 and 12500 ms,
                // the second only shows the hint again and restarts the window.
                if (secondTime - firstTime > 2000) {
                    // 提示再次点击
                    showSnake(R.string.another_click_to_quit);
                    firstTime = secondTime;
                } else {
                    moveTaskToBack(true);// 后台运行程序
                    TalkManager.getInstance().exitChannel();
                }
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (channelViewHanlder != null) {
            channelViewHanlder.onDestory();
        }
        if (talkViewHanlder != null) {
            talkViewHanlder.onDestory();
        }
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... args) {
        if (sender instanceof UpdateLogic) {
            switch (eventID) {
                case UpdateLogic.GET_VERSION:
                    // args[0] is a status code where 0 means success; args[1] holds the version
                    // JSON or null.
                    int ret = Integer.parseInt(args[0].toString());
                    if (ret == 0) {
                        try {
                            JSONObject jsonObject = (JSONObject) args[1];
                            // A null answer clears every "apk_content" entry, including
                            // "version_no", so MineActivity then hides its new-version mark.
                            if (jsonObject == null) {
                                sharedPreferences.edit().clear().commit();
                                return;
                            }
                            CommonUtils.showUpdateDialog(bodyLayout, context, sharedPreferences, jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
