/*
 * Profile screen showing the logged-in user's head image and name, with entries to the SN list,
 * Wi-Fi and software settings screens. Tapping the head opens SelectPicActivity, and
 * onActivityResult uploads the picked image. Tapping the name opens a nickname dialog whose
 * confirm button runs modifyNickName. Both changes go through PersonalLogic and show a loading
 * dialog while pending. Their results land in onMessageReceive, which closes the dialog and
 * reports the outcome. A new-version mark follows "version_no" in the "apk_content" preferences,
 * and leaving by the back button returns RESULT_OK.
 */
package com.renvenix.golo.talk.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.channel.activity.SNListActivity;
import com.renvenix.golo.talk.mine.SelectPicActivity;
import com.renvenix.golo.talk.mine.SoftSettingActivity;
import com.renvenix.golo.talk.wifi.WifiManagerActivity;
import com.renvenix.golo.travel.entity.ImgThumbBean;
import com.renvenix.golo.travel.entity.LoginInfo;
import com.renvenix.golo.travel.logic.login.UserInfoManager;
import com.renvenix.golo.travel.logic.mine.PersonalLogic;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MineActivity extends BaseActivity implements PropertyListener {
    ImageView circleImageView;
    TextView nameView ;

    UserInfoManager userInfoManager;
    private PersonalLogic mPersonalLogic;
    private SharedPreferences sharedPreferences;
    /**
     * Shown only while "version_no" is non-empty. It is re-checked on every onResume, so returning
     * from the settings screen updates it.
     */
    private ImageView mVersionImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNoTileView(R.layout.activity_mine);
        initView();
    }

    void initView() {
        circleImageView = (ImageView) findViewById(R.id.user_head);
        nameView = (TextView) findViewById(R.id.user_name);
        mVersionImg = (ImageView) findViewById(R.id.new_version_img);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftBack(v);
            }
        });
        // Must be assigned before setViewData runs below, since setViewData reads the login info
        // from it.
        userInfoManager = Singlton.getInstance(UserInfoManager.class);
        findViewById(R.id.my_golo_talk_machine).setOnClickListener(this);
        findViewById(R.id.wifi).setOnClickListener(this);
        findViewById(R.id.version_update).setOnClickListener(this);
        nameView.setOnClickListener(this);
        circleImageView.setOnClickListener(this);
        setViewData();
    }

    @Override
    public void onLeftBack(View v) {
        // RESULT_OK with no Intent makes MainActivity refresh its channel view for request 98. The
        // result is set before delegating to the base class.
        setResult(Activity.RESULT_OK);
        super.onLeftBack(v);
    }

    /**
     * Head and name are filled only when login info exists. The PersonalLogic listener and the
     * preferences are set up in every case, and onResume relies on sharedPreferences being
     * assigned here during onCreate.
     */
    void setViewData(){
        LoginInfo loginInfo = userInfoManager.getLoginInfo();
        if (loginInfo != null) {
            ImageLoader.getInstance()
                    .loadImgCicle(loginInfo.getFaceUrl(), R.mipmap.default_head, R.mipmap.default_head, circleImageView,this);
            nameView.setText(loginInfo.getShowName());
        }
        mPersonalLogic = new PersonalLogic(context);
        // Subscribes to the two results this screen triggers: the head upload and the nickname
        // change.
        mPersonalLogic.addListener(this, PersonalLogic.CHANGE_HEAD_IMG, PersonalLogic.CHANGE_NICKNAME);
        sharedPreferences = context.getSharedPreferences("apk_content", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads an empty string when the key is absent, so the mark hides both when no version was
        // stored and after MainActivity clears these preferences.
        String version_no = sharedPreferences.getString("version_no", "");
        if (StringUtils.isEmpty(version_no)) {
            mVersionImg.setVisibility(View.GONE);
        } else {
            mVersionImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_head:
                Bundle bundle = new Bundle();
                // Both extras are 1; REQUST_SELECT_IMG is what ties the picker's result back to
                // onActivityResult.
                bundle.putInt("getPicType", 1);
                bundle.putInt("maxNum", 1);
                NativeIntent.showActivityForResult(context, SelectPicActivity.class, bundle, REQUST_SELECT_IMG);
                break;
            case R.id.user_name:
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                // autoDismiss(false) keeps the dialog open after Confirm so modifyNickName can
                // reject bad input and dismiss the dialog itself. inputRange(1, 18) matches the
                // 18-character limit checked there.
                builder.title("修改昵称").autoDismiss(false)
                        .inputRange(1, 18)
                        .input(
                                "请输入昵称", userInfoManager.getLoginInfo().getShowName(), true,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                builder.autoDismiss(true);

                            }
                        })
                        .positiveText(R.string.confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                modifyNickName(dialog);
                            }
                        })
                        .show();
                break;
            case R.id.my_golo_talk_machine:
                NativeIntent.showActivity(context, SNListActivity.class);
                break;
            case R.id.wifi:
                NativeIntent.showActivity(context, WifiManagerActivity.class);
                break;
            case R.id.version_update:
                NativeIntent.showActivity(context, SoftSettingActivity.class);
                break;
        }
    }

    private void modifyNickName(MaterialDialog dialog) {
        // Rules: empty input or more than 18 characters shows a message and keeps the dialog open.
        // A value equal to the shown name closes it with no request. Anything else closes it
        // and sends "name".
        String input = dialog.getInputEditText().getText().toString();
        String nick_name = userInfoManager.getLoginInfo().getShowName();
        if (StringUtils.isEmpty(input)) {
            showSnake(R.string.nickname_notnull);
        } else if (input.length() > 18) {
            showSnake(R.string.personal_infomation_too_long);
        } else {
            if (!StringUtils.isEmpty(input)) {
                // The dialog is prefilled with getShowName, so confirming it unchanged sends
                // nothing.
                if (nick_name.equals(input)) {
                    dialog.dismiss();
                    return;
                }
            }
            // Dismissed before the loading dialog appears; that loading dialog stays until the
            // CHANGE_NICKNAME event closes it.
            dialog.dismiss();
            showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.submiting);
            final Map<String, String> params = new HashMap<String, String>();
            params.put("name", input);
            mPersonalLogic.modifyBaseInfo(params);
        }
    }

    /**
     * Request code for the image picker, checked in onActivityResult.
     */
    public static final int REQUST_SELECT_IMG = 17;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image arrives as an ImgThumbBean under "imgPath". Its thumbnail is uploaded,
        // and the loading dialog stays until CHANGE_HEAD_IMG arrives.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUST_SELECT_IMG) {
            ImgThumbBean imgThumbBean = (ImgThumbBean) data.getSerializableExtra("imgPath");
            mPersonalLogic.setUserHead(imgThumbBean.getImgthumb());
            showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.submiting);
        }
    }


    @Override
    public void onMessageReceive(Object sender, int eventID, Object... args) {
        if (sender instanceof PersonalLogic) {
            switch (eventID) {
                case PersonalLogic.CHANGE_HEAD_IMG:
                    // Each event closes the loading dialog first, matching the showLoadingView
                    // call made before each request.
                    closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
                    String suc = String.valueOf(args[0]);
                    // Success is the string "suc" in args[0]. In that case args[1] is the new
                    // image URL, loaded into the round head view with default_head passed for both
                    // fallback images.
                    if ("suc".equals(suc)) {
                        showSnake(R.string.change_success);
                        String imgUrl = String.valueOf(args[1]);
                        ImageLoader.getInstance()
                                .loadImgCicle(imgUrl, R.mipmap.default_head, R.mipmap.default_head, circleImageView,this);

                    } else {
                        showSnake(R.string.change_fail);
                    }
                    break;
                case PersonalLogic.CHANGE_NICKNAME:
                    closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
                    // args[0] is the numeric result code; an optional args[1] holds a message,
                    // read only when exactly two arguments arrive.
                    int code = Integer.parseInt(args[0].toString());
                    String msg = "";
                    if (args.length == 2) {
                        msg = (String) args[1];
                    }
                    // On success the name is re-read from UserInfoManager rather than taken from
                    // the input, and the break skips the failure message below.
                    if (code == 0) {//修改nickname成功
                        showSnake(R.string.change_success);
                        nameView.setText(Singlton.getInstance(UserInfoManager.class).getLoginInfo().getShowName());
                        break;
                    } else if (code == 1026) {
                        msg = "请不要输入敏感词!";
                    }
                    // Example: code 5 with message "x" shows the change_fail text followed by ",
                    // code=5,x". With no message, only ", code=5" is appended.
                    showSnake(getString(R.string.change_fail) + ", code=" + code + (StringUtils.isEmpty(msg)?"":("," + msg)));
                    break;
            }
        }
    }
}
