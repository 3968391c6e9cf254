/*
 * Creates a personal or employee talk channel from a Chinese-only name, a chosen device or
 * administrator, an optional password and an optional uploaded head image. Pressing OK validates
 * the form and asks ChannelLogic for a channel number. The GET_CHANNEL_NUM event stores talkName
 * and verification and builds the create request. The CREATE_CHANNEL result either finishes the
 * screen or, for employee channels, offers a member-picking step. That step goes through
 * SnChoiceActivity and addMembersToChannel to CHANNEL_ADD_MEMBERS, and from there to finish. The
 * sn, talkName, verification, headUrl and channel fields carry state between these asynchronous
 * callbacks.
 */
package com.renvenix.golo.talk.channel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.GoloProgressDialog;
import com.renvenix.golo.talk.mine.SelectPicActivity;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.entity.Channel;
import com.renvenix.golo.travel.entity.ImgThumbBean;
import com.renvenix.golo.travel.entity.Sn;
import com.renvenix.golo.travel.logic.channel.ChannelLogic;
import com.renvenix.golo.travel.logic.sn.SnInfoManager;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.TextUtils;
import com.renvenix.golo.travel.tools.imageloader.ImageLoader;
import com.renvenix.golo.travel.tools.qiniu.QiniuCallBack;
import com.renvenix.golo.travel.tools.qiniu.QiniuTools;
import com.renvenix.golo.travel.tools.qiniu.QiniuUploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建频道 1.选择设备序列号 2.设置昵称 3.设置密码
 *
 */
public class CreateChannelActivity extends BaseActivity implements PropertyListener {
    /**
     * Values of the "type" extra; type decides the title, the notice text, whether the password
     * field shows, and the "type" request parameter.
     */
    public static final int CHANNEL_EMPLOYEE = 0;
    public static final int CHANNEL_PEOPLE = 1;
    private RelativeLayout snLayout;
    private TextView tvSN, tvSNNote, tvNotice;
    private ChannelLogic channelLogic;
    /**
     * Stays CHANNEL_EMPLOYEE only when the intent has no extras at all; extras without a "type"
     * key give CHANNEL_PEOPLE instead.
     */
    private int type = CHANNEL_EMPLOYEE;
    private SnInfoManager snInfoManager;
    /**
     * Both are reset in getTalkName and filled from the GET_CHANNEL_NUM event, so createChannel
     * always sends the values of the latest request.
     */
    private String talkName = "", verification = "";
    /**
     * Device chosen for the channel; submit is refused while it is null, and its uid is sent as
     * "uid" both when creating and when adding members.
     */
    private Sn sn;
    public static final int SN_REQUEST_CODE = 100;
    private RelativeLayout headLayout;
    private ImageView userHead;
    /**
     * Upload key set on a successful upload; while it is empty, no "imageurl" parameter is sent.
     */
    private String headUrl = "";
    public static final int REQUST_SELECT_IMG = 17;
    private final int ADD_MEMBERS = 98;
    /**
     * Created channel taken from the create result; its tid is needed to add members, so the
     * ADD_MEMBERS result finishes the screen early when it is null.
     */
    private Channel channel;
    private EditText edName, edPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (targetIntent.getExtras() != null)
            type = targetIntent.getIntExtra("type", CHANNEL_PEOPLE);
        // Both channel types use the same layout; only the title differs here, and findViews
        // adjusts the fields.
        if (type == CHANNEL_PEOPLE) {
            initWithTitleView("创建个人频道", R.layout.activity_create_people_channel);
        } else {
            initWithTitleView("创建企业频道", R.layout.activity_create_people_channel);
        }
        findViews();
    }

    private void findViews() {
        headLayout = (RelativeLayout) findViewById(R.id.add_user_head);
        headLayout.setOnClickListener(this);
        userHead = (ImageView) findViewById(R.id.channel_user_head);
        tvSN = (TextView) findViewById(R.id.channel_sn_num);
        tvSNNote = (TextView) findViewById(R.id.channel_sn_notice);
        tvNotice = (TextView) findViewById(R.id.channel_notice);
        edName = (EditText) findViewById(R.id.channel_name_edittext);
        edPsw = (EditText) findViewById(R.id.channel_check_edittext);
        //只保留中文字符
        edName.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = edName.getText().toString();
                String str = StringUtils.delNotChinese(text);
                if (!text.equals(str)) {
                    edName.setText(str);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        snLayout = (RelativeLayout) findViewById(R.id.choice_device_sn_num_layout);
        tvNotice.setText(TextUtils.getSpannBuilder(Color.RED, getString(R.string.create_channel_notice), new String[]{getString(R.string.notice)}));
        // A personal channel preselects the current device so it can be submitted without picking
        // one; an employee channel hides the password and leaves sn null until an administrator is
        // chosen.
        if (type == CHANNEL_PEOPLE) {
            tvSNNote.setText(getString(R.string.choice_device_sn_num));
            snInfoManager = Singlton.getInstance(SnInfoManager.class);
            sn = snInfoManager.getCurSn();
            if (sn != null)
                tvSN.setText(snInfoManager.getCurSn().getSn_number());
        } else {
            tvSNNote.setText(getString(R.string.add_admin));
            edPsw.setVisibility(View.GONE);
        }

        snLayout.setOnClickListener(this);

        // The listener must be removed again in onDestroy.
        channelLogic = Singlton.getInstance(ChannelLogic.class);
        // 513: 创建频道结果, 518: 获取频道号, 545: 添加成员结果
        channelLogic.addListener(this, ChannelLogic.CREATE_CHANNEL, ChannelLogic.GET_CHANNEL_NUM, ChannelLogic.CHANNEL_ADD_MEMBERS);
    }

    /**
     * Only starts the two-step create: createChannel runs when GET_CHANNEL_NUM arrives, and the
     * progress dialog shown here stays open until the CREATE_CHANNEL result dismisses it.
     */
    private void getTalkName() {
        GoloProgressDialog.showProgressDialog(context, getString(R.string.crayz_commit));
        talkName = "";
        verification = "";
        channelLogic.getChannelNum(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ok_btn:
                // Checks run in order and stop at the first failure: empty name, then length, then
                // device; for example "频道" has length 2 and is rejected before the device is
                // checked.
                if (StringUtils.isEmpty(edName.getText().toString())) {
                    showSnake("频道名称不能为空~");
                    break;
                }
                if (!StringUtils.isEmpty(edName.getText().toString()) && (edName.getText().toString().length() > 8 || edName.getText().toString().length() < 3)) {
                    showSnake("请输入3-8位中文");
                    break;
                }
                // The message names what is missing for each type: an administrator for employee
                // channels, a device for personal ones.
                if (sn == null || StringUtils.isEmpty(tvSN.getText().toString())) {
                    if (type == CHANNEL_EMPLOYEE) {
                        showSnake("请添加频道管理员~");
                    }else{
                        showSnake("请选择设备~");
                    }
                } else {
                    getTalkName();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Builds the create request from the form and the values stored by GET_CHANNEL_NUM; "auth" and
     * "imageurl" are added only when they are non-empty.
     */
    private void createChannel() {
        Map<String, String> params = new HashMap<>();
        params.put("remark", edName.getText().toString());
        params.put("verification", verification);
        params.put("uid", sn.getSn_uid());
        params.put("talkname", talkName);
        if (!StringUtils.isEmpty(edPsw.getText().toString())) {
            params.put("auth", edPsw.getText().toString());
        }
        if (!StringUtils.isEmpty(headUrl)) {
            params.put("imageurl", headUrl);
        }
        // The server type code is "4" for a personal channel and "2" for an employee channel.
        if (type == CHANNEL_PEOPLE) {//个人频道
            params.put("type", "4");
        } else {//员工频道
            params.put("type", "2");
        }
        //公开
        params.put("talkmode", "1");
        channelLogic.createChannel(params, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //选择设备
            case R.id.choice_device_sn_num_layout:
                NativeIntent.showActivityForResult(this, SnChoiceActivity.class, SN_REQUEST_CODE);
                break;
            // Asks the picker for a single image (maxNum 1); the result comes back under
            // REQUST_SELECT_IMG.
            case R.id.add_user_head:
                Bundle bundle = new Bundle();
                bundle.putInt("getPicType", 1);
                bundle.putInt("maxNum", 1);
                NativeIntent.showActivityForResult(context, SelectPicActivity.class, bundle, REQUST_SELECT_IMG);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUST_SELECT_IMG:
                    // The selected thumbnail path is uploaded, and the progress dialog is
                    // dismissed in both the success and the failure callback.
                    ImgThumbBean imgThumbBean = (ImgThumbBean) data.getSerializableExtra("imgPath");
                    String path = imgThumbBean.getImgthumb();
                    GoloProgressDialog.showProgressDialog(context, "正在上传中...");
                    QiniuUploadManager.getInstance().uploadFile(path, new QiniuCallBack() {
                        @Override
                        public void uploadSuccess(String realKey) {
                            GoloProgressDialog.dismissProgressDialog(context);
                            // Only the key is stored; the circular preview is loaded from the
                            // thumbnail URL that QiniuTools derives from it.
                            headUrl = realKey;
                            ImageLoader.getInstance().loadImgCicle(QiniuTools.getThumbImageByUrl(headUrl), R.mipmap.default_channel_head, R.mipmap.default_channel_head, userHead, context);
                        }

                        @Override
                        public void startUpload() {

                        }

                        @Override
                        public void uploadProcess(double percent) {

                        }

                        @Override
                        public void uploadFailed(int errorCode) {
                            GoloProgressDialog.dismissProgressDialog(context);
                            // The snackbar is posted through the shared application handler and
                            // not shown directly from the upload callback.
                            ApplicationConfig.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSnake(R.string.upload_photo_failed);
                                }
                            });

                        }

                        @Override
                        public boolean cancelUpload() {
                            return false;
                        }
                    });
                    break;
                case SN_REQUEST_CODE:
                    // For employee channels the note line shows the administrator, with a nickname
                    // when one exists.
                    if (data != null && data.hasExtra("sn")) {
                        sn = (Sn) data.getExtras().getSerializable("sn");
                        if (sn != null) {
                            tvSN.setText(sn.getSn_number());
                            if (type == CHANNEL_EMPLOYEE) {
                                if (!StringUtils.isEmpty(sn.getNick_name())) {
                                    tvSNNote.setText(getString(R.string.adminitrator) + ":" + sn.getNick_name());
                                } else {
                                    tvSNNote.setText(getString(R.string.adminitrator));
                                }
                            }
                        }

                    }
                    break;
                // Joins the picked uids with commas and no trailing separator, e.g. uids a, b, c
                // give "a,b,c", because the comma is skipped at index lenght - 1.
                case ADD_MEMBERS:
                    if (null != data && data.getExtras().containsKey("sn")) {

                        List<Sn> snLists = data.getParcelableArrayListExtra("sn");
                        if (null != snLists) {
                            StringBuffer sb = new StringBuffer();
                            int lenght = snLists.size();
                            if (lenght > 0) {
                                for (int i = 0; i < snLists.size(); i++) {
                                    sb.append(snLists.get(i).getSn_uid());
                                    if (i != lenght - 1) {
                                        sb.append(",");
                                    }
                                }
                                // Without a channel tid there is nothing to add members to, so the
                                // screen reports failure and still returns RESULT_OK.
                                if (channel == null) {
                                    showSnake("添加失败");
                                    setResult(RESULT_OK);
                                    ActivityStackUtils.finishActivity(this);
                                    return;
                                }
                                sendAddMembers(sb.toString());
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Sends the comma-separated member uids, the new channel's tid and the owner device's uid; the
     * result arrives as CHANNEL_ADD_MEMBERS.
     */
    private void sendAddMembers(String uids) {
        GoloProgressDialog.showProgressDialog(context, getString(R.string.submiting));
        Map<String, String> params = new HashMap<>();
        params.put("uids", uids);
        params.put("tid", String.valueOf(channel.getTid()));
        params.put("uid", sn.getSn_uid());
        channelLogic.addMembersToChannel(params);
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... data) {
        if (sender instanceof ChannelLogic) {
            switch (eventID) {
                case ChannelLogic.CREATE_CHANNEL:
                    GoloProgressDialog.dismissProgressDialog(context);
                    if (data == null) return;

                    // A successful result may carry the created Channel in data[1]; a failed one
                    // may carry a message there, which replaces the default text when it is
                    // non-empty.
                    if (data[0].equals("suc")) {
                        if(data.length>1)
                            channel=(Channel)data[1];
                        showSnake("创建频道成功");
                        // Only employee channels get the add-members prompt; personal channels
                        // finish at once with RESULT_OK.
                        if (type == CHANNEL_EMPLOYEE) {//员工频道
                            showAddMembersDialog();
                        } else {
                            setResult(RESULT_OK);
                            ActivityStackUtils.finishActivity(this);
                        }
                    } else {
                        String errorTip = "创建频道失败";
                        if (data.length > 1 && !StringUtils.isEmpty(data[1].toString())) {
                            errorTip = data[1].toString();
                        }
                        showSnake(errorTip);
                    }


                    break;
                case ChannelLogic.GET_CHANNEL_NUM:
                    // data[0] is the talk name and data[1] the verification value; the progress
                    // dialog is left open because createChannel follows at once.
                    talkName = (String) data[0];
                    verification = (String) data[1];
                    createChannel();
                    break;

                case ChannelLogic.CHANNEL_ADD_MEMBERS:
                    GoloProgressDialog.dismissProgressDialog(context);
                    // "0" means success; the screen finishes with RESULT_OK either way.
                    if (data[0].equals("0")) {
                        showSnake("添加成员成功");
                    } else {
                        showSnake("添加成员失败");
                    }
                    setResult(RESULT_OK);
                    ActivityStackUtils.finishActivity(this);

                default:
                    break;
            }
        }
    }

    /**
     * The positive button opens SnChoiceActivity in mode "1" with the owner's uid in "members",
     * and the picks return under ADD_MEMBERS; the negative button skips adding members and
     * finishes with RESULT_OK.
     */
    private void showAddMembersDialog() {
        new MaterialDialog.Builder(context).content(R.string.create_succ_add_members).negativeText(R.string.later_add_members).positiveText(R.string.immediately_add_members).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                ArrayList<String> snLists = new ArrayList<String>();
                snLists.add(sn.getSn_uid());
                bundle.putStringArrayList("members", snLists);
                NativeIntent.showActivityForResult(context, SnChoiceActivity.class, bundle, ADD_MEMBERS);
                dialog.dismiss();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                setResult(RESULT_OK);
                ActivityStackUtils.finishActivity(CreateChannelActivity.this);
            }
        }).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that ChannelLogic events stop reaching this destroyed activity.
        if (channelLogic != null) {
            channelLogic.removeListener(this);
        }
    }
}
