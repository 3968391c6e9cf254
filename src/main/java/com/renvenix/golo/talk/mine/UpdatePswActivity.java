/*
 * Password-change screen with three fields for the old, new and confirmation passwords. As text is
 * typed, each field passes through StringUtils.stringFilter. Tapping a toolbar menu item runs
 * modifyPassword, which validates the input, shows a loading dialog and sends MD5 hashes of the
 * old and new passwords through PersonalLogic.modifyPsw. The reply arrives in onMessageReceive
 * under MODIFY_PSW, which closes the dialog, maps the returned code to a message and finishes the
 * screen only on "0".
 */
package com.renvenix.golo.talk.mine;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.talk.basic.BaseActivity;
import com.renvenix.golo.talk.basic.LoadView;
import com.renvenix.golo.travel.logic.mine.PersonalLogic;
import com.renvenix.golo.travel.tools.ActivityStackUtils;
import com.renvenix.golo.travel.tools.MD5Util;
import com.renvenix.golo.travel.tools.PropertyListener;
import com.renvenix.golo.travel.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdatePswActivity extends BaseActivity implements PropertyListener{

	private PersonalLogic personalLogic;
	private EditText oldPswEdit,newPswEdit,confirmPswEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		personalLogic = new PersonalLogic(context);
		personalLogic.addListener(this, PersonalLogic.MODIFY_PSW);
		initWithTitleView(R.string.change_password, R.layout.modify_psw_layout);
		oldPswEdit=(EditText)findViewById(R.id.et_1);
		newPswEdit=(EditText)findViewById(R.id.et_2);
		confirmPswEdit=(EditText)findViewById(R.id.et_3);
		// setFilter dereferences the three EditText fields, so it must run after the findViewById
		// calls above.
		setFilter();
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {  
            @Override  
            public boolean onMenuItemClick(MenuItem item) {  
            	// Any menu item triggers the submit, since the item id is not checked.
            	modifyPassword();
                return false;  
            }  
        }); 
		
	}

	@Override
	public void onMessageReceive(Object baseModule, int ID, Object... params) {
		if(baseModule instanceof PersonalLogic){
			switch (ID) {
			case PersonalLogic.MODIFY_PSW:
				closeLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG);
				// The code must arrive as a String, and it is compared as text: "30003" gives
				// Password_error, while an unlisted code such as "500" shows unknown_reason
				// followed by ", code = 500".
				String success = (String) params[0];
				if ("0".equals(success))
				{
					showSnake(R.string.change_success);
					// Only success closes the screen; on any other code the entered text stays so
					// the user can retry.
					ActivityStackUtils.finishActivity(this);
				}
				else if ("30001".equals(success))
				{
					showSnake(R.string.password_illegal);
				}
				else if ("30003".equals(success))
				{
					showSnake(R.string.Password_error);
				}
				else if ("110202".equals(success))
				{
					showSnake(R.string.change_fail);
				}
				else if ("30002".equals(success))
				{
					showSnake(R.string.user_not_exist);
				}
				else
				{
					showSnake(resources.getString(R.string.unknown_reason)+", code = "+success);
				}
				break;

			default:
				break;
			}
		}
	}
	

	/**
	 * Checks run in order (empty, shorter than 6, longer than 20, mismatch) and only the first
	 * failure is shown. For example, old "abc123" with new "abcdefg" and confirm "abcdefh" passes
	 * the length checks and stops at psw_not_same. The confirm field's length is never checked by
	 * itself, but it must equal the new password.
	 */
	private void modifyPassword() {
		String oldPswStr = oldPswEdit.getText().toString().trim();
		String newPswStr = newPswEdit.getText().toString().trim();
		String confirmPswStr = confirmPswEdit.getText().toString().trim();
		// Values are trimmed first, so a field holding only spaces counts as empty.
		if ("".equals(oldPswStr) || "".equals(newPswStr) || "".equals(confirmPswStr)) {
			showSnake(R.string.pwd_null);
		}else {
			if(oldPswStr.length() < 6 || newPswStr.length() < 6)
			{
				showSnake(R.string.pwd_short);
			}else {
				if(oldPswStr.length() > 20 || newPswStr.length() > 20)
				{
					showSnake(R.string.pwd_long);
				}else {
					if (!newPswStr.equals(confirmPswStr)) {
						showSnake(R.string.psw_not_same);
					}else {
						// The dialog is closed only when the MODIFY_PSW reply arrives in
						// onMessageReceive.
						showLoadingView(LoadView.LoadViewStyle.LOAD_DIALOG, R.string.updating);
						Map<String, String> params=new HashMap<String, String>();
						// The trimmed strings are hashed, so spaces typed at either end are not
						// part of the password that is sent, under the keys pw and chpw.
						params.put("pw", MD5Util.MD5(oldPswStr));
						params.put("chpw", MD5Util.MD5(newPswStr));
						personalLogic.modifyPsw(params);
					}
				}
			}
			
		}
	}
	
	
	
	/**
	 * 输入框过滤
	 */
	private void setFilter() {
		oldPswEdit.setHint(R.string.pwd_manager_old);
		newPswEdit.setHint(R.string.pwd_manager_new);
		confirmPswEdit.setHint(R.string.pwd_manager_confirm);

		// The password variation masks the typed characters in all three fields.
		oldPswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPswEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


		//使用TextWatcher过滤输入字符
		oldPswEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole current text is filtered, and setText runs only when filtering changed
				// it. setText fires this callback again, but the second pass finds the text
				// already filtered and stops, so there is no endless loop.
				String str_editText=oldPswEdit.getText().toString();
				String noChineseEditText = StringUtils.stringFilter(str_editText);
				if (!str_editText.equals(noChineseEditText)) {
					oldPswEdit.setText(noChineseEditText);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//使用TextWatcher过滤输入字符
		newPswEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same filter-and-write-back step as the old-password field, applied to the new
				// password.
				String str_editText=newPswEdit.getText().toString();
				String noChineseEditText = StringUtils.stringFilter(str_editText);
				if (!str_editText.equals(noChineseEditText)) {
					newPswEdit.setText(noChineseEditText);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		confirmPswEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same filter step for the confirmation field, so the mismatch check compares text
				// that was filtered the same way.
				String str_editText=confirmPswEdit.getText().toString();
				String noChineseEditText = StringUtils.stringFilter(str_editText);
				if (!str_editText.equals(noChineseEditText)) {
					confirmPswEdit.setText(noChineseEditText);
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
	    // Adds the menu_ok items; clicks on toolbar items reach the listener set in initViews.
	    getMenuInflater().inflate(R.menu.menu_ok, menu); 
	    return super.onCreateOptionsMenu(menu);  
	} 

}
