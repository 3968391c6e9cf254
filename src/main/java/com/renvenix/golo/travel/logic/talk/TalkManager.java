/*
 * Wraps the InterPhoneSDK push-to-talk client as one app-wide instance and turns its callbacks
 * into numbered events sent with fireEvent. init tears down any earlier session, creates the SDK
 * and registers this object as both of its listeners. A connect callback logs in with the user id
 * or a time-based guest id, and a successful login restores the saved channel and joins it. The
 * current channel, 0 meaning none, is saved under one preference key for logged-in users and
 * another for guests. Mic requests leave through onRace and their outcome returns through
 * onRaceMic, both as RACE_MIC.
 */
package com.renvenix.golo.travel.logic.talk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.config.ServerReturnCode;
import com.renvenix.golo.travel.entity.LoginInfo;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.tools.NetWorkUtils;
import com.renvenix.golo.travel.tools.PropertyObservable;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.SoundPoolUtil;
import com.renvenix.golo.travel.tools.ThreadPoolManager;
import com.renvenix.golo.travel.tools.log.L;
import com.soldenor.interphone.InterPhoneSDK;
import com.soldenor.interphone.listener.NotifyListener;
import com.soldenor.interphone.model.Car;
import com.soldenor.interphone.model.Club;
import com.soldenor.interphone.model.RenvenixLocation;
import com.soldenor.interphone.model.PushNotify;

import java.util.List;

import org.json.JSONObject;

/**
 * 语音对讲管理类
 */
public class TalkManager extends PropertyObservable implements InterPhoneSDK.CallBack, NotifyListener {

    String tag = TalkManager.class.getSimpleName();

    /**
     * Returns the single instance, built when the holder class below is first loaded, which the
     * JVM does once, on the first call here.
     */
    public static TalkManager getInstance() {
        return Instance.talkManager;
    }

    private static class Instance {
        public static TalkManager talkManager = new TalkManager();
    }

    /**
     * Read once when the instance is built; when true, onLogin joins the configured test channel
     * instead of the saved one.
     */
    protected boolean debug = ApplicationConfig.appInfo.debug;

    /***
     * 抢麦的广播
     */
    public static final int RACE_MIC = 1;
    /**
     * 正在讲话的用户
     */
    public static final int ON_TALK = 2;
    /**
     * 停止说话
     */
    public static final int TALK_OVER = 17;

    public static final int SWITCH_SEARCH_LAYOUT = 18;

    public static final int SWITCH_CHANNEL_LAYOUT = 19;
    /**
     * Fired with no arguments after a successful login, once joinChannel has run for the chosen
     * channel.
     */
    public static final int LOGIN = 20;
    /**
     * 连接状态的广播
     */
    public static final int CONNECT_STATE = 9;
    /**
     * Null before init and after onDestory; each public method that uses it skips its SDK calls
     * while it is null.
     */
    protected InterPhoneSDK interPhonesdk;
    /**
     * 0 means no channel; onRace will not ask for the mic while it is 0.
     */
    protected int mCurrentChannelId;
    /**
     * Preference key for logged-in users; guests use the same key with "1" appended, so the two
     * keep separate saved channels.
     */
    private String CUR_CHANNEL_NO = "cur_channel_no";
    /**
     * Written by both onConnect and onLogin, so it is already true once connected, before the
     * login reply; onRace reads it.
     */
    protected boolean isLogin;

    /**
     * Default shared preferences of the application context, fetched again on each call.
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager
                .getDefaultSharedPreferences(ApplicationConfig.context);
    }


    /**
     * The id sent to the SDK on the last login: the user id, or for a guest the login time in
     * milliseconds.
     */
    protected long curAccountId;
    private UserInfoManager userInfoManager;

    /**
     * 初始化服务
     */
    public void init() {
        L.d(tag, "init");
        // Tears down any earlier session first. It sets interPhonesdk to null, so the block below
        // always runs, and it clears userInfoManager, which is set again below.
        onDestory();
        if (interPhonesdk == null) {
            userInfoManager = Singlton.getInstance(UserInfoManager.class);
            interPhonesdk = InterPhoneSDK.getInstance();
            interPhonesdk.setInterPhoneListener(this);
            // Init is handed to a ThreadPoolManager task instead of running on the calling thread,
            // while the notify listener below is set right away.
            ThreadPoolManager.getInstance(TalkManager.class.getSimpleName()).startTaskThread(new Runnable() {
                @Override
                public void run() {
                    interPhonesdk.Init(ApplicationConfig.context);
                }
            });
            interPhonesdk.setNotifyListener(this);
        }
    }

    /**
     * 抢麦
     */
    public void onRace(int type) {
        // Checks run in this order and the first that fails fires RACE_MIC with a code string and
        // a message, so a user who is both offline and logged out only gets the network code.
        if (!NetWorkUtils.isNetworkAccessiable(ApplicationConfig.context)) {
            fireEvent(RACE_MIC, new Object[]{String.valueOf(ServerReturnCode.NET_WORK_FAIL),
                    "net is not connect"});
            return;
        }

        if (!isLogin) {
            fireEvent(RACE_MIC, new Object[]{String.valueOf(ServerReturnCode.NO_LOGIN),
                    "not login"});
            return;
        }

        if (mCurrentChannelId == 0) {
            fireEvent(RACE_MIC, new Object[]{String.valueOf(ServerReturnCode.NO_JOIN_CHANNEL),
                    "please join a channel"});
            return;
        }

        // A request that passes fires nothing here; the outcome comes later through onRaceMic,
        // with a one-element payload.
        if (interPhonesdk != null) {
            interPhonesdk.raceMic(type);
        }
    }

    /**
     * 恢复讲话
     **/
    public void onResume() {
        if (interPhonesdk != null) {
            // With no current channel, the channel saved for the present login state is restored
            // and joined; a guest with 5 saved under the guest key rejoins channel 5, while a
            // stored 0 only leaves any group and stores 0 again.
            if (mCurrentChannelId == 0) {
                mCurrentChannelId = getPreferences().getInt(userInfoManager.checkIsLogin() ? CUR_CHANNEL_NO : (CUR_CHANNEL_NO + "1"), 0);
                joinChannel(mCurrentChannelId);
            } else {
                startTalk();
            }
        }
    }

    /**
     * 停止讲话
     */
    public void stopTalk() {
        if (interPhonesdk != null) {
            L.d(tag, "stopTalk", "停止讲话");
            interPhonesdk.stop();
        }
    }

    /**
     * 放弃讲话
     */
    public void stopRace() {
        if (interPhonesdk != null) {
            interPhonesdk.endTalk();
        }
    }


    /**
     * 开始讲话
     */
    public void startTalk() {
        if (interPhonesdk != null) {
            L.d(tag, "startTalk", "开始讲话");
            interPhonesdk.start();
        }
    }

    public int getCurrentChannel() {
        return mCurrentChannelId;
    }

    @Override
    public void ackEnterGroup(JSONObject result) {
        L.d(tag, "ackEnterGroup", result != null ? result.toString() : "null");
    }

    @Override
    public void ackExitGroup(JSONObject result) {
        L.d(tag, "ackExitGroup", result != null ? result.toString() : "null");
    }

    @Override
    public void onConnect(boolean isconnect) {
        L.d(tag, "onConnect", isconnect + "");
        // isLogin follows the connection state here; onLogin later replaces it with the login
        // result.
        isLogin = isconnect;
        if (isconnect) {
            // Logs in only on a connect and only while the SDK exists; a disconnect just updates
            // the flag and fires the event.
            if (interPhonesdk != null) {
                login();
            }
        }
        // 连接状态
        fireEvent(CONNECT_STATE, new Object[]{isconnect});
        // Runs after login, so on a connect it shows the id just sent; on a disconnect it shows
        // the previous one.
        L.d(tag, "login", "account=" + curAccountId);
    }

    private void login() {
        // Logged-in users log in with their user id and type byte 1; anyone else gets the current
        // time in milliseconds as the id and type byte 2. The same value fills both id arguments.
        if (userInfoManager != null && userInfoManager.checkIsLogin()) {
            LoginInfo loginInfo = userInfoManager.getLoginInfo();
            curAccountId = loginInfo.getUserId();
            interPhonesdk.login(curAccountId,
                    (byte) 1, curAccountId);
        } else {
            curAccountId = System.currentTimeMillis();
            interPhonesdk.login(curAccountId,
                    (byte) 2, curAccountId);
        }
    }

    public long getCurAccountId() {
        return curAccountId;
    }

    /************************
     * 群组相关
     *************************************/
    /**
     * 加入频道
     *
     * @param channelId 频道号，为0时只退出当前频道
     */
    public void joinChannel(final int channelId) {
        if (interPhonesdk != null) {
            // exitChannel clears the channel and leaves the SDK group first, so joining the same
            // id again still leaves and re-enters it.
            exitChannel();
            this.mCurrentChannelId = channelId;
            // The value is stored even when it is 0, which clears the saved channel. userInfoManager
            // must be set (done in init, cleared in onDestory).
            getPreferences().edit().putInt(userInfoManager.checkIsLogin() ? CUR_CHANNEL_NO : (CUR_CHANNEL_NO + "1"), this.mCurrentChannelId).commit();
            // Channel 0 stops after leaving; any other id enters the group and starts talk at
            // once.
            if (this.mCurrentChannelId != 0) {
                interPhonesdk.enterGroup(channelId);
                interPhonesdk.start();
            }
        }
    }

    /**
     * 退出频道
     */
    public void exitChannel() {
        // Cleared even without an SDK, so onRace then reports NO_JOIN_CHANNEL.
        this.mCurrentChannelId = 0;
        if (interPhonesdk != null) {
            interPhonesdk.exitGroup();
        }
    }


    /************************
     * 麦位相关
     *************************************/
    @Override
    public void onRaceMic(boolean iswin) {
        L.d(tag, "onRaceMic", iswin + "");
        // The payload holds only the code string, unlike the two-element arrays fired by onRace.
        if (!iswin) {
            fireEvent(RACE_MIC, new Object[]{String.valueOf(ServerReturnCode.FAIL)});
        } else {
            fireEvent(RACE_MIC, new Object[]{String.valueOf(ServerReturnCode.SUCCESSFUL)});
        }
    }

    @Override
    public void onResult(JSONObject result) {

    }

    @Override
    public void onTalkName(String userId) {
        L.d(tag, "onTalkName", userId + "");
    }

    @Override
    public void onTalkOver() {
        L.d(tag, "onTalkOver", "");
        fireEvent(TALK_OVER);
    }


    public void onDestory() {
        // Steps run stop, exitGroup, UnInit and then drop the reference, so later calls skip the
        // SDK until init builds a new one; isLogin and curAccountId keep their values.
        userInfoManager = null;
        SoundPoolUtil.release();
        mCurrentChannelId = 0;
        if (interPhonesdk != null) {
            interPhonesdk.stop();
            interPhonesdk.exitGroup();
            interPhonesdk.UnInit();
            interPhonesdk = null;
        }
    }


    @Override
    public void onLogin(boolean isLogin, String strError) {
        L.d(tag, "onLogin", isLogin + "-" + strError);
        this.isLogin = isLogin;
        // A failed login only updates isLogin; no LOGIN event fires.
        if (isLogin) {
            mCurrentChannelId = 0;
            // In debug mode the test channel from config is used, and parseInt throws if it is not
            // a whole number; otherwise the channel saved for the current login state is read, 0
            // if none, which needs userInfoManager to be set.
            if (debug) {
                mCurrentChannelId = Integer.parseInt(ApplicationConfig.appInfo.test_channel_no);
            } else {
                String key = userInfoManager.checkIsLogin() ? CUR_CHANNEL_NO : (CUR_CHANNEL_NO + "1");
                mCurrentChannelId = getPreferences().getInt(key, 0);
            }
            L.d(tag, "onLogin", "channelId==" + mCurrentChannelId);
            // joinChannel stores the id back under the same key, and with 0 it only leaves any
            // group.
            joinChannel(mCurrentChannelId);
            // 登录成功
            fireEvent(LOGIN);
        }
    }

    /**
     * This and the callbacks below it, except onTalk, only log or do nothing; none of them fire
     * events.
     */
    @Override
    public void leaderFirst() {

    }

    @Override
    public void receiveVoiceFirst() {

    }

    @Override
    public void ackPullLeaderLocation(int arg0, String arg1,
                                      List<RenvenixLocation> arg2) {
        L.v("xlc", "ackPullLeaderLocation--" + arg1);
    }

    @Override
    public void ackPullOfflineNotify(int arg0, String arg1,
                                     List<PushNotify> arg2) {
    }

    @Override
    public void ackSendLocation(int arg0, String arg1) {
        L.v("xlc", "ackSendLocation--" + arg1 + arg0);
    }

    @Override
    public void ackpullAllLocation(int param, String msg, List<Car> cars) {
        L.v("xlc", "ackpullAllLocation 收到所有人的位置" + msg + "code " + param);
    }

    @Override
    public void acksendTravelNotify(int ret, String msg) {
        L.v("xlc", "acksendTravelNotify");
    }

    @Override
    public void pushClubNotify(String name, long cid, Club info,
                               boolean sure, String lng) {
        Log.v("xlc", "pushClubNotify");
    }

    @Override
    public void pushLocation(int arg0, Car arg1, long arg2) {
        L.v("xlc", "收到位置推送 pushLocation");
    }

    @Override
    public void pushLocations(int arg0, Car arg1,
                              List<RenvenixLocation> arg2, long arg3) {
        L.v("xlc", "pushLocations");

    }

    @Override
    public void pushNotify(PushNotify arg0) {
        L.d(tag, "pushNotify", arg0 != null ? arg0.toString() : "null");
    }

    @Override
    public void pushSysNotify(String name, long cid, boolean sure, String lng) {
        L.d(tag, "pushSysNotify", name.toString());
    }

    @Override
    public void pushTravelNotify(int cid, String name, long userId,
                                 boolean sure, String lng) {
        L.d(tag, "pushTravelNotify", cid + "-" + name);
    }

    @Override
    public void onTalk(long userId, int type, long groupId) {
        // Type 1 sends the speaking user id and type 2 the group id, each after the type;
        // onTalk(42, 2, 7) fires ON_TALK with {"2", "7"}. Other types fire nothing.
        if (type == 1) {
            fireEvent(ON_TALK, new Object[]{String.valueOf(type), String.valueOf(userId)});
        } else if (type == 2) {
            fireEvent(ON_TALK, new Object[]{String.valueOf(type), String.valueOf(groupId)});
        }
    }
}
