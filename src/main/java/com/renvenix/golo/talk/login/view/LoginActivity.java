/*
 * Login screen for a phone number and password. On creation it restores the last phone number
 * entered and sets both fields to clear their errors as the user types. The login button and the
 * keyboard's done key both call attemptLogin, which validates locally, shows a loading dialog and
 * hands the request to LoginLogic. The LoginLogic reply arrives in onMessageReceive, which either
 * moves on to MainActivity or shows an error. A successful password reset from ForgetPswActivity
 * comes back through onActivityResult and starts an automatic login with the new credentials.
 */
package com.renvenix.golo.talk.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.talk.main.Main1Activity;
import com.renvenix.golo.talk.main.MainActivity;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.logic.login.LoginLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.MD5Util;
import com.renvenix.golo.travel.tools.NativeIntent;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.SPUtils;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.WindowUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * File descripition:登录页面
 */
public class LoginActivity extends BaseActivity implements PropertyListener{
    EditText phone, password;
    TextView phoneError, passwordError;
    LoginLogic loginLogic;
    /**
     * SPUtils key under which the phone text is saved after each login reply and read back in
     * onCreate.
     */
    private String login_key = "login_username";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWithTitleView(R.string.login, R.layout.activity_login);
        // When the screen is launched with action tokenLose, it asks ActivityStackUtils to finish
        // every other activity and shows a long toast explaining why.
        if (targetIntent != null) {
            String type = targetIntent.getStringExtra("action");
            if ("tokenLose".equals(type)) {
                ActivityStackUtils.finishOtherActivity(LoginActivity.class);
                Toast.makeText(this, R.string.token_lose, Toast.LENGTH_LONG).show();
            }
        }
        phoneError = (TextView) findViewById(R.id.phone_error);
        passwordError = (TextView) findViewById(R.id.password_error);
        phone = (EditText) findViewById(R.id.phone);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forget_psw).setOnClickListener(this);
        // Focus goes to the password field only when a non-empty saved phone was filled in. A
        // missing key or an empty value leaves focus on the phone field.
        if (SPUtils.contains(context, login_key)) {
            String phone_str = (String) SPUtils.get(context, login_key, "");
            if (!StringUtils.isEmpty(phone_str)) {
                phone.setText(phone_str);
                password.requestFocus();
            } else {
                phone.requestFocus();
            }
        }else{
            phone.requestFocus();
        }
        phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error as soon as the field has text and restores the empty-field
                // message when it is cleared; the number's format is checked only in attemptLogin.
                if (s != null && s.length() > 0) {
                    phoneError.setText("");
                } else {
                    phoneError.setText(R.string.phone_is_not_null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same live check for the password, but only emptiness is tested here; the
                // six-character minimum is enforced in attemptLogin.
                if (s != null && s.length() > 0) {
                    passwordError.setText("");
                } else {
                    passwordError.setText(R.string.password_length_last_6);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Done on the keyboard submits like the login button. Returning true consumes the
                // action, and any other action falls through to default handling.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        
        // The listener registration is what routes LOGIN replies to onMessageReceive.
        loginLogic = new LoginLogic(this);
        loginLogic.addListener(this, LoginLogic.LOGIN);
    }

    /**
     * 返回键点击事件
     *
     * @param v 点击的view
     */
    @Override
    public void onLeftBack(View v) {
        NativeIntent.skipActivity(this, Main1Activity.class);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.login:
                attemptLogin();
                break;
            case R.id.forget_psw:
                // Request code 100 is the one onActivityResult checks for the reset result.
                NativeIntent.showActivityForResult(this, ForgetPswActivity.class, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.register, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.register:
                NativeIntent.showActivity(this, RegisterActivity.class);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Checks run in order and stop at the first failure: empty phone, then phone format, then a
     * password shorter than 6 characters. For example, a valid number with password abc12 (5
     * characters) focuses the password field and shows the length error without sending any
     * request.
     */
    private void attemptLogin() {
        String account = phone.getText().toString();
        String pwd;
        if (StringUtils.isEmpty(account)) {
            phone.requestFocus();
            phoneError.setVisibility(View.VISIBLE);
            phoneError.setText(R.string.phone_is_not_null);
        } else if (!StringUtils.isMobileNumber(account)) {
            phone.requestFocus();
            phoneError.setVisibility(View.VISIBLE);
            phoneError.setText(R.string.phone_format_error);
        } else {
            pwd = password.getText().toString();
            if (pwd.length() < 6) {
                password.requestFocus();
                passwordError.setVisibility(View.VISIBLE);
                passwordError.setText(R.string.password_length_last_6);
            } else {
                // 隐藏软件盘
                WindowUtils.hideKeyboard(password);
                Map<String, String> params = new HashMap<String, String>();
                params.put("login_key", account);
                // The password goes out only in its MD5Util.MD5 form, together with app_id and the
                // current time in milliseconds.
                params.put("password", MD5Util.MD5(pwd));
                params.put("app_id", ApplicationConfig.appInfo.app_id);
                params.put("time", String.valueOf(System.currentTimeMillis()));
                showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.logining);
                loginLogic.login(params);
            }
        }
    }

    @Override
    public void onMessageReceive(Object sender, int eventID, Object... objects) {
        if(sender instanceof LoginLogic){
            switch (eventID) {
                case LoginLogic.LOGIN:// 登录
                    // Saved before the result code is read, so the number is remembered whether
                    // login succeeded or failed.
                    SPUtils.putCommit(context, login_key, phone.getText().toString());
                    int code = Integer.parseInt(objects[0].toString());
                    if (code == 0) {
                        closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
                        NativeIntent.skipActivity(this, MainActivity.class);
                    } else {
                        if (!isHandlerCommonCode(code)) {
                            // Uses the server message in objects[1] when the reply carries one,
                            // and falls back to a fixed text otherwise.
                            if (objects.length > 1) {
                                closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, objects[1].toString());
                            } else {
                                closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, "login error"  );
                            }
                        }
                    }
                    
                    break;

                default:
                    break;
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 100 fills the form, and data is then expected to be
        // non-null. attemptLogin then re-runs the normal checks on the returned account and
        // password and logs in without further input.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String account = data.getStringExtra("account");
            String psw = data.getStringExtra("psw");
            phone.setText(account);
            password.setText(psw);
            attemptLogin();
        }
    }


}
