/*
 * Checks the phone number and ID card entered, records the login and opens the map screen. The
 * phone is validated with "+86" put in front, but the raw input is what gets stored.
 */
package com.selvetro.abcmap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/***
 * 登录界面，这里仅以手机号和身份证登录，登录成功时将登录手机号及身份证记录
 *
 */
public class Login extends Activity{
	private EditText mPhoneNum; 
	private EditText mID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(Login.this);
		setContentView(R.layout.login);
		
		mID = (EditText) findViewById(R.id.login_ID_edit);  
		mPhoneNum = (EditText) findViewById(R.id.login_phonenum_edit);
	}

	public void login_main(View v) {
		if(!RegexUtils.checkMobile("+86"+mPhoneNum.getText().toString())){
			Toast.makeText(getApplicationContext(), "手机号输入不符合格式", Toast.LENGTH_SHORT).show();
		}else if (!RegexUtils.checkIdCard(mID.getText().toString())) {
			Toast.makeText(getApplicationContext(), "身份证输入不符合格式", Toast.LENGTH_SHORT).show();
		}else{
			//录入本地缓存设置信息
			SharedPreferences mShare = getPreferences(MODE_PRIVATE);
			// getPreferences writes to this activity's own preferences file, so other screens must
			// open that file by name to read PhoneNum, ID and has_login.
			SharedPreferences.Editor mEditor = mShare.edit();
			mEditor.putString("PhoneNum", mPhoneNum.getText().toString());
			mEditor.putString("ID", mID.getText().toString());
			mEditor.putBoolean("has_login", true);	
			mEditor.commit();
			//获取缓存中的登录次数并加一
			SharedPreferences sp = getSharedPreferences("count",
					MODE_PRIVATE);
			// The counter lives in a separate file named "count"; the first successful login turns
			// the default 0 into 1.
			int count = sp.getInt("count", 0);
			count += 1;
			SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putInt("count", count);
			spEditor.commit();

			Intent i = new Intent();
			i.setClass(Login.this, MainActivity.class);
			startActivity(i);
			// Finishing removes the login screen, so going back from MainActivity does not return
			// here.
			finish();
		}
	}

	public void login_back(View v) {
		finish();
	}
}
