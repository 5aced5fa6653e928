/*
 * Small menu screen for reservation history and changing the login; each option starts its
 * activity without closing this one.
 */
package com.selvetro.abcmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/*** 
 * 点击界面顶部右侧弹出来的对话框，实现预约历史查看和切换登录功能
 *
 */
public class MainTopRightDialog extends Activity {

	private LinearLayout layout;
	private TextView changeLogin; 
	private TextView reserveHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(MainTopRightDialog.this);
		setContentView(R.layout.main_top_right_dialog);
		layout = (LinearLayout) findViewById(R.id.main_dialog_layout);
		changeLogin = (TextView) findViewById(R.id.changeLogin);
		reserveHistory = (TextView) findViewById(R.id.reserveHistory);
		
		//空白窗口点击事件，提示
		layout.setOnClickListener(new View.OnClickListener() {
			// Clicks on the layout are consumed here, so they show a hint instead of reaching
			// onTouchEvent and closing the screen.
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
		});
		//预约内容查看点击事件
		reserveHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainTopRightDialog.this,
						ReservedHistoryActivity.class);
				startActivity(intent);
			}
		});
		//切换登录
		changeLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainTopRightDialog.this, Login.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 点击窗口外部时关闭窗口
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent gets only touches that no view handled, such as ones outside the
		// menu's views, and any such touch closes the screen.
		finish();
		return true;
	}
}
