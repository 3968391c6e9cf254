/*
 * Shows a form for a Wi-Fi entry's name and password that either adds a new entry or edits an
 * existing one, chosen by the "eventType" extra (1 adds and is the default, 2 edits). onCreate
 * reads the extras first, and only then does initViews fill the fields from them or from the
 * device's current SSID. A click on the toolbar menu validates the input, passes a parameter map
 * to the shared WifiLogic, and then finishes the screen. WifiManagerActivity listens on that same
 * WifiLogic for the add and update outcomes, and password input is filtered as it is typed.
 */
package com.renvenix.golo.talk.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.travel.logic.wifi.WifiLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.NetWorkManager;
import com.renvenix.golo.travel.tools.Singlton;
import com.renvenix.golo.travel.tools.StringUtils;
import com.renvenix.golo.travel.tools.WindowUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加或编辑wifi
 */
public class WifiAddActivity extends BaseActivity {
    
    private EditText edt_net_wifi_name, edt_net_wifi_pwd;
    private Intent intent;
    private NetWorkManager netWorkManager;
    
    private WifiLogic wifiLogic;
    private int eventType;
    private String password;
    private String name;
    private String id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        eventType = intent.getIntExtra("eventType", 1);
        // This stays -1 when eventType is neither 1 nor 2; then initViews fills neither field and
        // a menu click only hides the keyboard and closes the screen.
        int titleId = -1;
        if(eventType == 1) { //添加
            // Only add mode needs this, because initViews reads the current SSID from it to
            // prefill the name.
            netWorkManager = new NetWorkManager(this.context);
            titleId = R.string.add;
        } else if(eventType == 2) {  //编辑
            name = intent.getStringExtra("name");
            password = intent.getStringExtra("password");
            id = intent.getStringExtra("id");
            titleId = R.string.editing;
        }
        initWithTitleView(titleId, R.layout.activity_wifi_add);
        initViews();
        
        // The WifiLogic held by Singlton is reused, so this screen shares one instance with the
        // list screen; a new one is created and stored only when none exists yet.
        if((wifiLogic = Singlton.getInstance(WifiLogic.class)) == null) {
            wifiLogic = new WifiLogic(context);
            Singlton.setInstance(wifiLogic);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                WindowUtils.hideKeyboard(edt_net_wifi_pwd);
               if(eventType == 1) {
                   // The name is not trimmed, so only a completely empty name is rejected, while "
                   // " passes.
                   if(TextUtils.isEmpty(edt_net_wifi_name.getText().toString())) {
                       showSnake(R.string.wifi_name_is_not_null);
                       return false;
                   }
                   password = edt_net_wifi_pwd.getText().toString().trim(); 
                   // An empty password is accepted; a non-empty one needs at least 8 characters
                   // after trimming, so "abc1234" (7) is rejected and "abc12345" passes.
                   if(!StringUtils.isEmpty(password)) {
                       if(password.length()<8) {
                           showSnake(R.string.wifi_password_lengh_8);
                           return false;
                       }
                   }
                   addNetWork(edt_net_wifi_name.getText().toString(), password);
               } else if(eventType == 2) {
                   name = edt_net_wifi_name.getText().toString();
                   if(TextUtils.isEmpty(name)) {
                       showSnake(R.string.wifi_name_is_not_null);
                       return false;
                   }
                   password = edt_net_wifi_pwd.getText().toString().trim();
                   if(!StringUtils.isEmpty(password)) {
                       if(password.length()<8) {
                           showSnake(R.string.wifi_password_lengh_8);
                           return false;
                       }
                   }
                   // Unlike addNetWork, the update map also carries "id", the value received from
                   // the list screen, so the entry being changed is identified.
                   Map<String, String> params = new HashMap<String, String>();
                   params.put("name", name);
                   params.put("password", password);
                   params.put("id", id);
                   wifiLogic.updateNetWork(params);
                   showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.updating);
               }
               // Every validation failure returns earlier and keeps the form open; otherwise the
               // screen closes as soon as the wifiLogic call returns, and the result is shown by
               // WifiManagerActivity, which registers for ADD_USER_WIFI and UPDATE_USER_WIFI.
               ActivityStackUtils.finishActivity(WifiAddActivity.this);
                return false;
            }
        });
        
    }
    
    private void initViews() {
        
        edt_net_wifi_name = (EditText) findViewById(R.id.edt_net_wifi_name);
        edt_net_wifi_pwd = (EditText) findViewById(R.id.edt_net_wifi_pwd);
        edt_net_wifi_pwd.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text is filtered and compared; setText re-enters this watcher, and
                // the loop stops once the text equals its filtered form; a rewrite also drops
                // leading and trailing spaces.
                String editStr = edt_net_wifi_pwd.getText().toString().trim();
                String filterStr = StringUtils.stringFilter(editStr);   //过滤特殊字符
                if (!editStr.equals(filterStr)) {   //如果包含特殊字符
                    // 设置新的截取的字符串
                    edt_net_wifi_pwd.setText(filterStr);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        if(eventType == 2) {
            // In edit mode both fields start with the values passed in, and the cursor is moved to
            // the end of the name.
            edt_net_wifi_pwd.setText(password);
            edt_net_wifi_name.setText(name);
            edt_net_wifi_name.setSelection(name.length());
        } else if(eventType == 1) {
            final String ssid = netWorkManager.getSSID();
            // The field is left empty when no SSID is available, and the cursor is then placed
            // after whatever text was set.
            edt_net_wifi_name.setText(StringUtils.isEmpty(ssid) ? "" : ssid);
            edt_net_wifi_name.setSelection(edt_net_wifi_name.getText().toString().length());
        }
        
    }
    
    private void addNetWork(String name, String password) {
        // No "id" is sent, which is how an add request differs from the update map built in the
        // menu handler.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("password", password);
        wifiLogic.addNetWork(params);
        showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.submiting);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }
}
