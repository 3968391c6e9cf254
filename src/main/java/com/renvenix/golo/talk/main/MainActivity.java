/*
 * Main screen for a logged-in user: it loads the SN list, then the talk channels of the current
 * SN, and shows them through a channel view handler beside a talk view handler. onCreate starts
 * TalkManager, subscribes to SnLogic, ChannelLogic and UpdateLogic, and calls sendRequest. Every
 * answer comes back through onMessageReceive. currSn remembers which SN the channels were loaded
 * for, and onResume reloads them when the current SN has changed. OK results from MineActivity,
 * ChannelActivity and ChannelSearchActivity refresh the channel view from ChannelLogic's stored
 * list.
 */
package com.renvenix.golo.talk.main;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.channel.activity.ChannelActivity;
import com.renvenix.golo.talk.channel.activity.ChannelSearchActivity;
import com.renvenix.golo.talk.utils.CommonUtils;
import com.renvenix.golo.talk.utils.CompleteReceiver;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.channel.ChannelLogic;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.logic.sn.SnLogic;
import com.renvenix.golo.travel.logic.talk.TalkManager;
import com.renvenix.golo.travel.logic.version.UpdateLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.log.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements PropertyListener {
    boolean debug = ApplicationConfig.appInfo.debug;

    SnInfoManager snInfoManager;
    private ChannelLogic channelLogic;
    private SnLogic snLogic;

    ChannelViewHanlder channelViewHanlder;
    TalkViewHanlder talkViewHanlder;

    /**
     * True only until the first onResume, so the resume right after onCreate, which already called
     * TalkManager.init, skips TalkManager.onResume.
     */
    boolean isCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStackUtils.finishAllActivity();
        super.onCreate(savedInstanceState);
        initNoTileView(R.layout.activity_main);
        // This screen uses its own "Login_first_enter" flag. It defaults to false, so the guide
        // opens until true is stored under this key.
        boolean isFirst = (Boolean) SPUtils.get(context, "Login_first_enter", false);
        if (!isFirst) {
            NativeIntent.showActivity(this, GuideActivity.class);
        }
        initView();
        TalkManager.getInstance().init();
        snInfoManager = Singlton.getInstance(SnInfoManager.class);
        snLogic = new SnLogic(this);
        snLogic.addListener(this, SnLogic.LOAD_SN_LIST);

        // Taken from Singlton rather than created here, which is why onDestroy removes this
        // activity as its listener.
        channelLogic = Singlton.getInstance(ChannelLogic.class);
        channelLogic.addListener(this, ChannelLogic.GET_ALL_CHANNEL);
        // Must run after snInfoManager, snLogic and channelLogic are assigned above, since
        // sendRequest and its callbacks use all three.
        sendRequest();

        receiver = new CompleteReceiver();
        this.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        sharedPreferences = getSharedPreferences("apk_content", 0);
        updateLogic = new UpdateLogic(context);
        updateLogic.addListener(this, UpdateLogic.GET_VERSION);
        updateLogic.getUpdateVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d("MainActivity", "onResume");
        if (!isCreate) {
            TalkManager.getInstance().onResume();
        }
        isCreate = false;
        // Example: channels were loaded for SN "A", so currSn is "A", and the user picks "B" on
        // another screen. On return getCurSn gives "B", which differs, so the channels are
        // requested again. A missing or empty current SN keeps the old list.
        if (snInfoManager.getCurSn() != null) {
            String mTmpSn = snInfoManager.getCurSn().getSn_number();
            if (!StringUtils.isEmpty(mTmpSn)) {
                if (!mTmpSn.equals(currSn)) {
                    sendChannelRequest();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (talkViewHanlder != null)
            talkViewHanlder.stopTalk();
    }

    /**
     * Delegates to the talk handler, so it is only usable after initView has created it.
     */
    public boolean isSwitchChannel() {
        return talkViewHanlder.isSwitch();
    }

    void initView() {
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        channelViewHanlder = new ChannelViewHanlder(context, findViewById(R.id.channel_info));
        talkViewHanlder = new TalkViewHanlder(context, findViewById(R.id.talk_view));
    }

    private CompleteReceiver receiver;
    private SharedPreferences sharedPreferences;
    private UpdateLogic updateLogic;
    private Long firstTime;

    public MainActivity() {
        firstTime = System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always reported as handled, and unlike Main1Activity no handler is asked first.
        // Two presses within 2000 ms send the task to the background and leave the channel; a
        // slower press only shows the hint and restarts the window.
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                // 提示再次点击
                showSnake(R.string.another_click_to_quit);
                firstTime = secondTime;
            } else {
                moveTaskToBack(true);// 后台运行程序
                TalkManager.getInstance().exitChannel();
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        if (channelLogic != null) {
            channelLogic.removeListener(this);
        }
        if (channelViewHanlder != null) {
            channelViewHanlder.onDestory();
        }
        if (talkViewHanlder != null) {
            talkViewHanlder.onDestory();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left:
                // Request codes 98, 99 and 100 are matched in onActivityResult, which refreshes
                // the channel view when the screen returns RESULT_OK.
                NativeIntent.showActivityForResult(MainActivity.this, MineActivity.class, 98);
                break;
            case R.id.right:
                NativeIntent.showActivityForResult(MainActivity.this, ChannelActivity.class, 100);
                break;
            case R.id.search:
                NativeIntent.showActivityForResult(MainActivity.this, ChannelSearchActivity.class, 99);
                break;
        }
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... args) {
        if (sender instanceof UpdateLogic) {
            switch (eventID) {
                case UpdateLogic.GET_VERSION:
                    int ret = Integer.parseInt(args[0].toString());
                    if (ret == 0) {
                        try {
                            JSONObject jsonObject = (JSONObject) args[1];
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
        } else if (sender instanceof ChannelLogic) {
            switch (eventID) {
                case ChannelLogic.GET_ALL_CHANNEL:
                    // A ret of 0 loads the list that ChannelLogic stored; any other code clears
                    // the view by passing null. args[1] is shown as a message in both cases.
                    int ret = Integer.parseInt(args[0].toString());
                    if (ret == 0) {
                        channelViewHanlder.setChannel(channelLogic.getAllChannels());
                    } else {
                        channelViewHanlder.setChannel(null);
                    }
                    showSnake(args[1].toString());
                    break;
            }
        } else if (sender instanceof SnLogic) {
            switch (eventID) {
                case SnLogic.LOAD_SN_LIST:
                    // The status is compared as the string "0". On success this continues into the
                    // channel request, which itself sends nothing when no current SN is set.
                    if (null != args && args[0].equals("0")) {
                        sendChannelRequest();
                    }
                    break;
            }
        }
    }

    /**
     * Two-step load. When SnInfoManager has no SN list yet, the list is fetched with empty params
     * and the LOAD_SN_LIST callback continues the chain; otherwise the channels are requested at
     * once. Nothing happens while snInfoManager is null.
     */
    public void sendRequest() {
        if (snInfoManager != null) {
            if (snInfoManager.getSns() == null) {
                snLogic.getSnList(new HashMap<String, String>());
            } else {
                sendChannelRequest();
            }
        }
    }

    /**
     * SN number used by the last channel request; onResume compares the current SN against it.
     */
    private String currSn;

    private void sendChannelRequest() {
        Sn curSn = snInfoManager.getCurSn();
        if (curSn != null) {
            // Recorded before the request is sent, so a resume during the load does not start a
            // second request for the same SN.
            currSn = curSn.getSn_number();
            // The request sends the SN's uid with minitid fixed to "0", and passes the SN number
            // to getMyAllTalk as a separate argument.
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", curSn.getSn_uid());
            params.put("minitid", "0");
            channelLogic.destroy();
            channelLogic.getMyAllTalk(params, snInfoManager.getCurSn().getSn_number());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 151 is not among the codes this class starts activities with; an OK result for
                // it reruns the full SN-then-channel load.
                case 151:
                    sendRequest();
                    break;
                case 98:
                // 98 is MineActivity, 99 the channel search and 100 the channel list. MineActivity
                // sets RESULT_OK without an Intent, so data can be null here.
                case 99:
                case 100:
                    applyResultData(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void applyResultData(Intent data) {
        // The channel list is always re-read from ChannelLogic's stored channels. A "data" extra,
        // when present, is read as a Channel and passed to setChannelInfo.
        channelViewHanlder.setChannel(Singlton.getInstance(ChannelLogic.class).getAllChannels());
        if (data != null && data.hasExtra("data")) {
            channelViewHanlder.setChannelInfo((Channel) data.getSerializableExtra("data"));
        }
    }
}
