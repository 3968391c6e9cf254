/*
 * Shows the details of a channel passed in through the launching intent under "channel". The
 * channel's creator can change its picture, remark and verification code from here, and any member
 * can leave or release it. findViews binds the rows and routes their clicks to onClick, and
 * initialize fills them and registers the activity with the shared ChannelLogic. Each edit or quit
 * sends a parameter map to ChannelLogic, and the outcome returns asynchronously through
 * onMessageReceive, which refreshes the views, replaces the held channel and closes progress
 * dialogs. A new picture goes through the picker result, a Qiniu upload and then modifyImageUrl.
 */
package com.renvenix.golo.talk.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.GoloProgressDialog;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.mine.SelectPicActivity;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.entity.ImgThumbBean;
import com.renvenix.golo.travel.logic.channel.ChannelLogic;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.imageloader.ImageLoader;
import com.renvenix.golo.travel.tools.qiniu.QiniuCallBack;
import com.renvenix.golo.travel.tools.qiniu.QiniuTools;
import com.renvenix.golo.travel.tools.qiniu.QiniuUploadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 频道详情
 */
public class ChannelDetailActivity extends BaseActivity implements
        PropertyListener {
    /**
     * Request code for the picture picker; onActivityResult matches it to know the result carries
     * an ImgThumbBean.
     */
    private static final int REQUST_SELECT_IMG = 17;
    private TextView txt_talkname;
    private TextView usernum;
    private TextView txt_code;
    private TextView remark_txt;
    private TextView txt_confirm;
    /**
     * Set from the intent and replaced by the channel returned with FIRE_CHANNEL_MODIFY and
     * MODIFY_CHANNEL_MSG; the click handlers dereference it without a null check, so it must have
     * been set before any click.
     */
    private Channel channel;
    private LinearLayout remark_layout_address;
    private LinearLayout talkname_layout;
    private ChannelLogic channelLogic;
    private RelativeLayout channel_head_layout;
    private ImageView channel_head;
    private LinearLayout code_layout;
    /**
     * Edit dialog whose confirm sent the latest modify request; MODIFY_CHANNEL_MSG dismisses it on
     * success, because autoDismiss(false) keeps it open after confirm.
     */
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, since the views are looked up in the layout set here.
        initWithTitleView("频道详情",
                R.layout.activity_channel_personal_detail_);
        findViews();
        initialize();
    }

    /**
     * Binds the views and sends clicks on the picture, talk name, remark, code and confirm rows to
     * this activity's onClick.
     */
    private void findViews() {
        txt_talkname = (TextView) findViewById(R.id.txt_talkname);
        usernum = (TextView) findViewById(R.id.usernum);
        txt_code = (TextView) findViewById(R.id.txt_code);
        remark_txt = (TextView) findViewById(R.id.remark_txt);
        txt_confirm = (TextView) findViewById(R.id.txt_confirm);
        remark_layout_address = (LinearLayout) findViewById(R.id.remark_layout_address);
        channel_head_layout = (RelativeLayout) findViewById(R.id.channel_head_layout);
        channel_head = (ImageView) findViewById(R.id.channel_head);
        code_layout = (LinearLayout) findViewById(R.id.code_layout_address);
        code_layout.setOnClickListener(this);
        remark_layout_address.setOnClickListener(this);
        txt_confirm.setOnClickListener(this);
        channel_head_layout.setOnClickListener(this);
        talkname_layout = (LinearLayout) findViewById(R.id.talkname_layout);
        talkname_layout.setOnClickListener(this);
    }

    /**
     * Fills the views from the intent's channel and then registers for ChannelLogic events;
     * registration happens even when there is no intent or channel.
     */
    private void initialize() {

        if (targetIntent != null) {
            channel = (Channel) targetIntent.getExtras().getSerializable(
                    "channel");
            if (channel != null) {
                ImageLoader.getInstance().loadImgCicle(
                        QiniuTools.getThumbImageByUrl(channel.getImageurl()),
                        R.mipmap.default_channel_head,
                        R.mipmap.default_channel_head, channel_head,
                        ChannelDetailActivity.this);
                // Non-creators get the rigth_guide view hidden, matching onClick, where every edit
                // action is limited to creators.
                if (!channel.isCreate()) {
                    findViewById(R.id.rigth_guide).setVisibility(View.GONE);
                }
                int type = channel.getType();
                String talkName = channel.getTalkname();
                String remark = channel.getRemark();
                // Types 3 and 4 hide the remark row and show the remark in the title row instead,
                // falling back to the talk name; e.g. type 4 with remark "Team" and talk name
                // "Ch1" shows "Team", and with an empty remark shows "Ch1".
                if (type == 4 || type == 3) {
                    remark_layout_address.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(remark)) {
                        txt_talkname.setText(remark);
                    } else {
                        txt_talkname.setText(talkName);
                    }
                } else {
                    remark_layout_address.setVisibility(View.VISIBLE);
                    txt_talkname.setText(talkName);

                }
                // Fills the channel_total_person format string with the user count first and the
                // total count second.
                usernum.setText(String.format(
                        getString(R.string.channel_total_person),
                        channel.getUsernum(), channel.getTotalnum()));
                String auth = channel.getAuth();
                // An empty auth or remark leaves the row with whatever text the layout gives it.
                if (!StringUtils.isEmpty(auth)) {
                    txt_code.setText(auth);
                }
                if (!StringUtils.isEmpty(remark)) {
                    remark_txt.setText(remark);
                }
                // Both labels lead to showQuitDialog and the same userQuitTalk request; only the
                // wording differs for the creator.
                if (channel.isCreate()) {
                    txt_confirm.setText(R.string.release_channel);
                } else {
                    txt_confirm.setText(R.string.exit_channel);
                }
            }
        }
        // ChannelLogic is a shared singleton, so this registration must be undone in onDestroy or
        // the instance would keep receiving events after the screen is gone.
        channelLogic = Singlton.getInstance(ChannelLogic.class);
        channelLogic.addListener(this,
                ChannelLogic.USER_QUIT_TALK,
                ChannelLogic.FIRE_CHANNEL_MODIFY,
                ChannelLogic.MODIFY_IMAGEURL, // 修改圈图片url结果
                ChannelLogic.MODIFY_CHANNEL_MSG);
    }

    /**
     * Does nothing for a null channel and refuses with a snackbar for type 3; otherwise asks for
     * confirmation, with creator-specific text, before sending uid and tid to userQuitTalk.
     */
    private void showQuitDialog(Channel channel) {
        if (channel != null) {
            if (channel.getType() == 3) {
                showSnake(R.string.golo_travel_channel_refuse_exit);
            } else {
                String info;
                if (channel.isCreate()) {
                    info = context.getString(R.string.channel_quit_my);
                } else {
                    info = context.getString(R.string.channel_quit_join);
                }
                new MaterialDialog.Builder(context).content(info)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                // The loading dialog stays up until USER_QUIT_TALK arrives; it is
                                // closed only on failure, since on success the activity finishes.
                                showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.submiting);
                                Map<String, String> params = new HashMap<String, String>();
                                // The uid is the current SN's uid, while the tid identifies the
                                // channel being left.
                                params.put("uid",
                                        Singlton.getInstance(SnInfoManager.class).getCurSn()
                                                .getSn_uid());
                                params.put("tid",
                                        String.valueOf(channel.getTid()));
                                channelLogic.userQuitTalk(params);
                            }

                        }).show();
            }
        }
    }

    /**
     * Handles only events from ChannelLogic; the meaning of args depends on the event, so each
     * case reads its own positions and casts.
     */
    @Override
    public void onMessageReceive(Object sender, int what, Object... args) {

        if (sender instanceof ChannelLogic) {

            switch (what) {
                case ChannelLogic.USER_QUIT_TALK:
                    // args[0] is a status string equal to "suc" on success; on failure args[1]
                    // holds the message shown to the user.
                    String success = (String) args[0];
                    if ("suc".equals(success)) {
                        // The "mine" message needs both the creator flag and a channel SN equal to
                        // the current SN number; e.g. a creator flag with a different SN falls
                        // through to the "others" message.
                        if (channel.isCreate() && channel.getSn().equals(Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_number())) {
                            showSnake(R.string.channel_exit_mine);
                        } else {
                            showSnake(R.string.channel_exit_others);
                        }
                        Intent intent = new Intent();
                        // Reports RESULT_OK with an empty intent to the caller before the activity
                        // is finished.
                        setResult(RESULT_OK, intent);
                        ActivityStackUtils.finishActivity(this);
                    } else {
                        closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.submiting);
                        String msg = (String) args[1];
                        showSnake(msg);
                    }
                    break;
                case ChannelLogic.FIRE_CHANNEL_MODIFY:// 查询频道详情
                    // This local shadows the field; the field is replaced only after the views are
                    // updated from the new channel.
                    Channel channel = (Channel) args[0];
                    if (channel != null) {
                        // A null or empty auth clears the code row rather than keeping the old
                        // code.
                        txt_code.setText(StringUtils.isEmpty(channel.getAuth()) ? "" : channel.getAuth());

                        // For types 3 and 4 the remark goes into the title with the talk name as
                        // fallback; for other types only the remark row changes and the title is
                        // left as it was.
                        if (channel.getType() == 4 || channel.getType() == 3) {
                            String talkName;
                            if (StringUtils.isEmpty(channel.getRemark())) {
                                talkName = channel.getTalkname();
                            } else {
                                talkName = channel.getRemark();
                            }
                            txt_talkname.setText(talkName);
                        } else {
                            remark_txt.setText(StringUtils.isEmpty(channel.getRemark()) ? "" : channel.getRemark());
                        }

                        this.channel = channel;
                    }
                    break;
                case ChannelLogic.MODIFY_CHANNEL_MSG: // 修改圈的描述信息(验证号码、备注)
                    // String.valueOf lets args[0] arrive as either a number or a string; a
                    // non-numeric value would throw NumberFormatException. Code 0 means success,
                    // args[1] is the message and args[2] the updated channel.
                    int code = Integer.parseInt(String.valueOf(args[0]));
                    // The progress dialog closes for every code, but the edit dialog only on
                    // success, so after a failure the user's input stays on screen to retry.
                    GoloProgressDialog.dismissProgressDialog(this);
                    if (code == 0) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        String remark;
                        // The returned channel replaces the held one, so later dialogs prefill its
                        // new remark and auth.
                        this.channel = (Channel) args[2];
                        String tempCode = this.channel.getAuth();
                        txt_code.setText(StringUtils.isEmpty(tempCode) ? "" : tempCode);
                        remark = this.channel.getRemark();
                        // The remark row's visibility, set in initialize, decides where the remark
                        // goes. When the row is visible it goes into the row; when it is hidden
                        // (types 3 and 4) it goes into the title, or the talk name when empty.
                        if (remark_layout_address.getVisibility() == View.VISIBLE) {
                            remark_txt.setText(StringUtils.isEmpty(remark) ? "" : remark);
                        } else {
                            txt_talkname.setText(StringUtils.isEmpty(remark) ? this.channel.getTalkname() : remark);
                        }
                    }
                    // The server message is shown for success and failure alike.
                    String msg = args[1].toString();
                    showSnake(msg);
                    break;
                case ChannelLogic.MODIFY_IMAGEURL: // 修改圈图片url地址
                    // args[0] is the result code and args[1] the new image url, read before the
                    // code is checked.
                    int responseCode = Integer.parseInt(String.valueOf(args[0]));
                    String imageurl = String.valueOf(args[1]);
                    // Ends the upload dialog of onActivityResult, whatever the result.
                    GoloProgressDialog.dismissProgressDialog(this);
                    // On success the thumbnail is reloaded from the new url; on failure the old
                    // picture stays.
                    if (responseCode == 0) {
                        showSnake(R.string.change_success);
                        ImageLoader.getInstance().loadImgCicle(
                                QiniuTools.getThumbImageByUrl(imageurl),
                                R.mipmap.default_channel_head,
                                R.mipmap.default_channel_head,
                                channel_head, context);
                    } else
                        showSnake(R.string.change_fail);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Calls the base handler first; the picture, remark and code actions run only for the creator,
     * so for others those clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.channel_head_layout: // 修改圈图片
                if (channel.isCreate()) {
                    Bundle extras = new Bundle();
                    // Passes getPicType 1 and maxNum 1 to SelectPicActivity; its result returns to
                    // onActivityResult under REQUST_SELECT_IMG.
                    extras.putInt("getPicType", 1);
                    extras.putInt("maxNum", 1);
                    NativeIntent.showActivityForResult(context,
                            SelectPicActivity.class, extras,
                            REQUST_SELECT_IMG);
                }
                break;

            case R.id.talkname_layout://修改备注名
            case R.id.remark_layout_address://修改备注名
                if (channel.isCreate()) {
                    final MaterialDialog.Builder builder1 = new MaterialDialog.Builder(context);

                    // autoDismiss(false) keeps the dialog open after confirm so it can close on
                    // the server's answer; the cancel callback turns autoDismiss back on through
                    // the builder. The input allows 0 to 10 characters, accepts empty input and is
                    // prefilled with the current remark.
                    builder1.title("修改备注名")
                            .autoDismiss(false)
                            .inputRange(0, 10)
                            .input("请输入备注名", channel.getRemark(), true,
                                    new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        }
                                    })
                            .negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            builder1.autoDismiss(true);
                        }
                    }).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            String input = dialog.getInputEditText().getText().toString();
                            // Repeats the 10-character limit: "abcdefghijk" (11) only shows a
                            // snackbar and keeps the dialog, while empty input is sent as an empty
                            // remark.
                            if (!StringUtils.isEmpty(input) && input.length() > 10) {
                                showSnake("备注的长度最多10个字符或者可以设置为空的");
                            } else {
                                GoloProgressDialog.showProgressDialog(ChannelDetailActivity.this, R.string.submiting);
                                // Stored so MODIFY_CHANNEL_MSG can dismiss this dialog once the
                                // change succeeds.
                                ChannelDetailActivity.this.dialog = dialog;
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("uid", Singlton.getInstance(SnInfoManager.class).getCurSn().getSn_uid());
                                params.put("tid", String.valueOf(channel.getTid()));
                                params.put("remark", input);
                                // The remark edit sends uid, tid and remark; the code edit below
                                // sends auth in place of remark, and both answer through
                                // MODIFY_CHANNEL_MSG.
                                channelLogic.modifyTalkMessage(params);
                            }
                        }
                    }).show();
                }
                break;

            case R.id.code_layout_address:
                if (channel.isCreate()) {
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(
                            context);
                    // Digits only, 0 to 3 characters, prefilled with the current auth; the same
                    // autoDismiss handling as the remark dialog applies.
                    builder.title("修改验证码")
                            .autoDismiss(false)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(0, 3)
                            .input("请输入验证码", channel.getAuth(), true,
                                    new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(
                                                @NonNull MaterialDialog dialog,
                                                CharSequence input) {
                                        }
                                    })
                            .negativeText(R.string.cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(
                                        @NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    builder.autoDismiss(true);

                                }
                            })
                            .positiveText(R.string.confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(
                                        @NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {

                                    String input = dialog.getInputEditText()
                                            .getText().toString();
                                    // Accepts either empty input or exactly three digits; e.g.
                                    // "12" shows code_is_length, while "" is sent as an empty
                                    // auth.
                                    if (!StringUtils.isEmpty(input)
                                            && input.length() != 3) {
                                        showSnake(R.string.code_is_length);
                                    } else {
                                        GoloProgressDialog.showProgressDialog(
                                                ChannelDetailActivity.this,
                                                R.string.submiting);
                                        // Kept for dismissal when the server reports success.
                                        ChannelDetailActivity.this.dialog = dialog;
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put(
                                                "uid",
                                                Singlton.getInstance(
                                                        SnInfoManager.class)
                                                        .getCurSn()
                                                        .getSn_uid());
                                        params.put("tid",
                                                String.valueOf(channel.getTid()));
                                        params.put("auth", input);
                                        channelLogic.modifyTalkMessage(params);
                                    }
                                }

                            }).show();
                }

                break;

            case R.id.txt_confirm: //确认或者退出频道
                // Passes the held channel; type 3 and the creator flag decide inside
                // showQuitDialog what happens.
                showQuitDialog(channel);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initialize assigned channelLogic.
        if (channelLogic != null)
            channelLogic.removeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns no data and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUST_SELECT_IMG: // 修改圈图片
                    // The picker returns an ImgThumbBean under "imgPath", and its thumbnail path
                    // is the file uploaded.
                    ImgThumbBean imgThumbBean = (ImgThumbBean) data
                            .getSerializableExtra("imgPath");
                    String path = imgThumbBean.getImgthumb();
                    // This progress dialog stays up through the upload and is closed by
                    // uploadFailed or by the MODIFY_IMAGEURL event.
                    GoloProgressDialog.showProgressDialog(context, "正在上传中...");
                    QiniuUploadManager.getInstance().uploadFile(path,
                            new QiniuCallBack() {

                                @Override
                                public void uploadSuccess(String url) {
                                    // The url the upload reports is passed on to modifyImageUrl,
                                    // whose result arrives as MODIFY_IMAGEURL.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("imageurl", url);
                                    channelLogic.modifyImageUrl(params);
                                }

                                @Override
                                public void uploadProcess(double percent) {

                                }

                                @Override
                                public void uploadFailed(int code) {
                                    GoloProgressDialog.dismissProgressDialog(context);
                                    // The failure snackbar is posted through
                                    // ApplicationConfig.handler instead of being shown directly
                                    // from the callback.
                                    ApplicationConfig.handler
                                            .post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showSnake(R.string.upload_photo_failed);
                                                }
                                            });
                                }

                                @Override
                                public void startUpload() {

                                }

                                @Override
                                public boolean cancelUpload() {
                                    return false;
                                }

                            });
                    break;

                default:
                    break;
            }

        }
    }
}
