/*
 * Books a time slot at a branch. onCreate fills in the branch from the launching Intent, seeds a
 * 24-hour time picker with a today/tomorrow choice, and links a category spinner to a detail
 * spinner. Confirming checks the slot against 8:30–17:30 on the picked day and against now plus
 * two hours, then getReservedNum fetches the existing booking count. Accepting that count maps the
 * spinner pair to a four-digit code and calls doReserved, which submits the booking, records it,
 * sets an alarm and returns to MainActivity. Each request runs on its own thread with a private
 * Looper, and its dialogs run there too.
 */
package com.selvetro.abcmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveActivity extends Activity
{
	/**
	 * Branch code taken from the launching Intent's "ABISCode" extra; being static, it is shared
	 * by every instance and read later by the response handlers on the request threads.
	 */
	private static String ABISCode = "";
	/**
	 * Four-digit business code sent with the booking; each confirmation resets it to "0000" before
	 * the spinner mapping runs, so "其它" or any pair without a rule keeps that default.
	 */
	private static String busineseType = "0000";

	/**
	 * True books the picked time on the current day, false on the next day; onCreate sets it from
	 * the current time, and afterwards the radio group listener keeps it in step with the checked
	 * button.
	 */
	private Boolean IsToday = true; // 日期
	private AlarmManager am = null;
	private Calendar calendar = null;

	private Button btnOK = null; // 确定
	private TimePicker timePicker = null;

	private RadioButton rtn_Today = null; // 日期选择
	private RadioButton rtn_Tomorrow = null;
	private RadioGroup radioGroup_DatePick = null;

	/**
	 * Current date and time captured once in onCreate, used only to choose the time picker's
	 * starting value.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Branch name and address from the Intent extras; static so the booking success handler can
	 * show them and write them to the history preferences.
	 */
	private static String BranchName = "";
	private static String BranchAddress = "";

	// 业务类型
	private Spinner type_spinner;
	private ArrayAdapter<String> type_adapter;

	/**
	 * The position chosen from these labels indexes the row of businessTypeDetails, so both arrays
	 * must keep the same order and length.
	 */
	private String[] businessType = { "其它", "理财", "大额取现" };
	/**
	 * One empty entry shown by the detail spinner until the first category selection replaces its
	 * adapter.
	 */
	private String[] businessOtherType = { "" };

	// 第二个spinner相关属性
	private Spinner type_spinner_details;
	private ArrayAdapter<String> type_details_adapter;
	/**
	 * The booking dialogs compare these exact strings when building busineseType, so renaming a
	 * label here changes which code is sent for it.
	 */
	private String[][] businessTypeDetails = { { "其它" },
			{ "理财产品", "基金", "国债", "贵金属" }, { "5-10万", "10-50万", "50-100万", "大于100万" } };

	private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id)
		{
			// Reads the category spinner's own position, e.g. position 2 ("大额取现") gives the four
			// amount ranges. A selection also fires once after the adapter is set in onCreate,
			// which replaces the placeholder list.
			int pos = type_spinner.getSelectedItemPosition();

			// A fresh adapter is built on every selection, so the detail spinner goes back to its
			// first item whenever the category changes.
			type_details_adapter = new ArrayAdapter<String>(getBaseContext(),
					android.R.layout.simple_spinner_item,
					businessTypeDetails[pos]);
			type_spinner_details.setAdapter(type_details_adapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{

		}
	};

	// DatePick选择
	private RadioGroup.OnCheckedChangeListener listen_DatePick = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// 获取变更后的选中项的ID
			int radioButtonId = group.getCheckedRadioButtonId();
			// Any id other than the two known buttons, including -1 when the group is cleared,
			// falls back to today.
			switch (radioButtonId)
			{
			case R.id.radio_Today:
				IsToday = true;
				break;
			case R.id.radio_Tomorrow:
				IsToday = false;
				break;
			default:
				IsToday = true;
				break;
			}
		}
	};

	private View.OnClickListener btn_listener_OK = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Validates the picked slot and, only if it passes, starts the server round trip.
			int pickHour = timePicker.getCurrentHour();
			int pickMinute = timePicker.getCurrentMinute();
			
			 // cal starts from now and is moved to tomorrow first, so the opening and closing
			 // bounds computed below fall on the same day as the picked time.
			 Calendar cal = Calendar.getInstance();
			 if(IsToday == false) // 明天
			 {
				 cal.add(Calendar.DAY_OF_MONTH, 1);
			 }
			 // Only hour and minute are replaced; seconds and milliseconds stay those of the
			 // current moment in pick_time, open_time and close_time alike, so they cancel out in
			 // the comparisons.
			 cal.set(Calendar.HOUR_OF_DAY, pickHour);
			 cal.set(Calendar.MINUTE, pickMinute);
			 Date pick_time = cal.getTime();
			 
			 // Earliest allowed slot is two hours from now: at 8:00 a pick of 9:00 today passes
			 // the opening-hours check but fails this one.
			 Calendar cal2 = Calendar.getInstance();
			 cal2.add(Calendar.HOUR_OF_DAY, 2); // 两小时后
			 Date now_time = cal2.getTime();

			 // getTime has already produced pick_time as its own Date, so moving cal to 8:30 and
			 // then 17:30 leaves pick_time unchanged.
			 cal.set(Calendar.HOUR_OF_DAY, 8);
			 cal.set(Calendar.MINUTE, 30);
			 Date open_time = cal.getTime();
			 
			 cal.set(Calendar.HOUR_OF_DAY, 17);
			 cal.set(Calendar.MINUTE, 30);
			 Date close_time = cal.getTime();
			 
			 // Both bounds are inclusive: exactly 8:30 and exactly 17:30 are accepted, while 17:31
			 // is rejected.
			 if(pick_time.getTime() <  open_time.getTime() || pick_time.getTime() >  close_time.getTime()) // 非营业时间
			 {
				 Toast.makeText(ReserveActivity.this, "预约时间不是营业时间", Toast.LENGTH_LONG).show();
			 }
			 else if (pick_time.getTime() < now_time.getTime())
			 {
				 Toast.makeText(ReserveActivity.this, "预约时间需要为当前时间两小时之后", Toast.LENGTH_LONG).show();
			 }
			 else 
			 {
				 // 获取phoneNum
				 SharedPreferences phoneNumPre = getSharedPreferences ("Login", MODE_PRIVATE);
				 // Phone number and ID saved under the "Login" preferences; missing entries become
				 // empty strings and are sent as such.
				 String phoneNum = phoneNumPre.getString("PhoneNum", "");
				 String idNum = phoneNumPre.getString("ID", "");
				 
				 // Splits the picked time into an eight-digit date and a four-digit time, e.g.
				 // 9:05 becomes "0905"; doReserved later joins the two and parses them as
				 // yyyyMMddHHmm.
				 SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
				 SimpleDateFormat sdf2 = new SimpleDateFormat("HHmm");
				 
				 getReservedNum(ABISCode, phoneNum, idNum ,sdf1.format(pick_time),sdf2.format(pick_time));
			 }
		}
	};

	// 对话框关闭后结束其所在工作线程的消息循环
	private DialogInterface.OnDismissListener quitLooper = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// Dismiss callbacks run on the thread that created the dialog, here a request thread;
			// quitting its Looper lets Looper.loop() return so that thread's run method can end.
			Looper.myLooper().quit();
		}
	};

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Hands this activity to the application singleton before any view setup.
		MyApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_reserve);

		// 业务类型
		type_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, businessType);
		type_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type_spinner = (Spinner) this.findViewById(R.id.spinner_BusinessType);
		type_spinner.setAdapter(type_adapter);
		// The listener is attached after the adapter; its first callback swaps the placeholder
		// detail list for the row of the default category.
		type_spinner.setOnItemSelectedListener(selectListener);

		// 第二个Spinner的初始化
		type_details_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, businessOtherType);
		type_details_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type_spinner_details = (Spinner) this
				.findViewById(R.id.spinner_BusinessType_Details);
		type_spinner_details.setAdapter(type_details_adapter);


		// Replaces the shared alarm helper with one bound to this activity; doReserved's success
		// dialog reads it from ObjectPool to set the booking alarm, so it must be assigned before
		// any booking completes.
		ObjectPool.mAlarmHelper = new AlarmHelper(this);
		calendar = Calendar.getInstance();


		btnOK = (Button) this.findViewById(R.id.btn_Ok);
		btnOK.setOnClickListener(btn_listener_OK);

		rtn_Today = (RadioButton) this.findViewById(R.id.radio_Today); // 日期选择
		rtn_Tomorrow = (RadioButton) this.findViewById(R.id.radio_Tomorrow);
		radioGroup_DatePick = (RadioGroup) this
				.findViewById(R.id.radioGroup_DatePick);
		radioGroup_DatePick.setOnCheckedChangeListener(listen_DatePick);

		// 当前时间
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);


		// Expects the launching Intent to carry extras with "name", "address" and "ABISCode";
		// getExtras returns null when none were added.
		Bundle bundle = getIntent().getExtras();
		BranchName = bundle.getString("name");
		BranchAddress = bundle.getString("address");
		ABISCode = bundle.getString("ABISCode");

		// 设置名字和地址
		TextView tv_Address = (TextView) findViewById(R.id.textView_Address);
		TextView tv_BranchName = (TextView) findViewById(R.id.textView_BranchName);
		tv_BranchName.setText(BranchName);
		tv_Address.setText(BranchAddress);

		// The same year, month and day go into all three Dates, so comparing them compares only
		// the time of day.
		Date open_time = new Date(mYear, mMonth, mDay, 8, 30, 0);
		Date close_time = new Date(mYear, mMonth, mDay, 17, 30, 0);
		Date now_time = new Date(mYear, mMonth, mDay, mHour, mMinute, 0);

		// 设置时间选择器   营业时间内初始为一小时后，否则为8:30
		timePicker = (TimePicker) this.findViewById(R.id.timePicker_Time);
		timePicker.setIs24HourView(true);
		 // Before 8:30 starts at 8:30 today, after 17:30 starts at 8:30 tomorrow, otherwise one
		 // hour ahead, e.g. 10:15 becomes 11:15 today.
		 if(now_time.before(open_time))
		 {
			 timePicker.setCurrentHour(8);
			 timePicker.setCurrentMinute(30);
			 IsToday = true;
		 }
		 else if (now_time.after(close_time))
		 {
			 timePicker.setCurrentHour(8);
			 timePicker.setCurrentMinute(30);
			 IsToday = false;
		 }
		 else
		 {
			 timePicker.setCurrentHour(mHour+1);
			 timePicker.setCurrentMinute(mMinute);
			 IsToday = true;
		 }
		 // listen_DatePick is already registered, so checking a button here also fires it and it
		 // sets IsToday to the value it already holds.
		 if(IsToday)
		 {
			 rtn_Today.setChecked(true);
			 rtn_Tomorrow.setChecked(false);
		 }
		 else
		 {
			 rtn_Today.setChecked(false);
			 rtn_Tomorrow.setChecked(true);
		 }
	}

	/**
	 * Asks the server how many bookings the branch already has for the chosen slot and shows the
	 * count in a dialog whose confirm button builds the business code and calls doReserved.
	 */
	private void getReservedNum(final String _ABISCode, final String _phoneNO, final String _idNum,
			final String _orderDate, final String _orderTime)
	{
		// 地址与参数
		String url_start = HttpUtil.getServerUrl();
		String param1 = "service=appointAmount";
		String param2 = "&org" + "id=" + _ABISCode;
		// Appends "00" seconds, so date and time form one 14-digit yyyyMMddHHmmss value, e.g. time
		// "0930" ends the parameter with "093000".
		String param3 = "&date" + "time=" + _orderDate + _orderTime + "00";

		final String url_get = url_start + param1 + param2 + param3;

		// 开启线程
		Thread thrd = new Thread()
		{
			@Override
			public void run()
			{
				System.out.println("线程Name是：" + Thread.currentThread().getName());
				// The Handler below must be created after Looper.prepare so it binds to this
				// thread's queue; its handleMessage and every dialog it shows then run on this
				// thread, not on the main thread.
				Looper.prepare();

				try
				{
					// obtainMessage ties the message to this anonymous Handler; the message is
					// only sent after the blocking HTTP call returns.
					Message message = new Handler()
					{
						@SuppressLint("HandlerLeak")
						@Override
						public void handleMessage(Message msg)
						{
							System.out.println("线程Name是：" + Thread.currentThread().getName());
							String _result = (String) msg.obj;
							// Starting from an empty object means a parse failure makes getString
							// throw below, leaving queueTotal null, which selects the
							// network-error dialog.
							JSONObject jsonObject = new JSONObject();

							try
							{
								jsonObject = new JSONObject(_result);
							} catch (JSONException e)
							{
								e.printStackTrace();
							}

							String queueTotal = null;
							
							
							try
							{
								queueTotal = jsonObject.getString("queueTotal");
								// The value is discarded; the call throws only when "orgID" is
								// absent, and because queueTotal is assigned first, the count is
								// still shown in that case.
								jsonObject.getString("orgID");
							} catch (JSONException e1)
							{
								e1.printStackTrace();
							}

							if (queueTotal != null)
							{
								// 显示提示框
								new AlertDialog.Builder(ReserveActivity.this)
										.setTitle("预约人数")
										.setMessage(
												"您选择时段已有" + queueTotal
														+ "人预约")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener()
												{

													@Override
													public void onClick(
															DialogInterface dialog,
															int which)
													{
														// 进行下一步
														dialog.dismiss();

														// Each rule needs both labels to match; "理财" with
														// "基金", for instance, yields "0101", while "其它"
														// matches none and sends "0000".
														String type = type_spinner
																.getSelectedItem()
																.toString();
														String type__details = type_spinner_details
																.getSelectedItem()
																.toString();

														busineseType = "0000";

														if (type.equals("理财")
																&& type__details
																		.equals("理财产品"))
														{
															busineseType = "0100";
														}
														if (type.equals("理财")
																&& type__details
																		.equals("基金"))
														{
															busineseType = "0101";
														}
														if (type.equals("理财")
																&& type__details
																		.equals("国债"))
														{
															busineseType = "0102";
														}
														if (type.equals("理财")
																&& type__details
																		.equals("贵金属"))
														{
															busineseType = "0103";
														}

														if (type.equals("大额取现")
																&& type__details
																		.equals("5-10万"))
														{
															busineseType = "0200";
														}
														if (type.equals("大额取现")
																&& type__details
																		.equals("10-50万"))
														{
															busineseType = "0201";
														}
														if (type.equals("大额取现")
																&& type__details
																		.equals("50-100万"))
														{
															busineseType = "0202";
														}
														if (type.equals("大额取现")
																&& type__details
																		.equals("大于100万"))
														{
															busineseType = "0203";
														}
														// The last two values are fixed: "android" goes out
														// as the mobile parameter and "1" as the version.
														doReserved(ABISCode, _phoneNO, _idNum,
																_orderDate, _orderTime, busineseType,
																"android", "1");
													}
												})
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener()
												{

													@Override
													public void onClick(
															DialogInterface dialog,
															int which)
													{
														dialog.dismiss();
													}
												}).show().setOnDismissListener(quitLooper);
							} else
							{
								Dialog alertDialog = new AlertDialog.Builder(
										ReserveActivity.this)
										.setIcon(0)
										.setTitle("网络异常")
										.setPositiveButton("确定", null)
										.setMessage("确认网络正常连接！").create();
								alertDialog.setOnDismissListener(quitLooper);
								alertDialog.show();
							}
						}

					}.obtainMessage();

					// Blocking network call on this request thread; if it or anything above
					// throws, the catch only logs and no message is sent.
					String response = HttpUtil.queryStringForGet(url_get);
					message.obj = response;
					// The message is queued before Looper.loop starts, so it is handled on the
					// loop's first pass.
					message.sendToTarget();

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// Blocks here handling messages until quitLooper calls quit on dismissal.
				Looper.loop();
			}
		};

		thrd.start();
	}

	/**
	 * Asks for the branch's current waiting count, its available booking count and how many
	 * minutes before the slot a ticket can be taken, then offers the same confirm path into
	 * doReserved.
	 */
	private void getReservedDetail(final String _ABISCode, final String _phoneNO, final String _idNum,
			final String _orderDate, final String _orderTime)
	{
		// 地址与参数
		String url_start = HttpUtil.getServerUrl();
		String param1 = "service=waitingAmount";
		String param2 = "&org" + "id=" + _ABISCode;

		final String url_get = url_start + param1 + param2;

		// 开启线程
		Thread thrd = new Thread()
		{
			@Override
			public void run()
			{
				System.out.println("线程Name是：" + Thread.currentThread().getName());
				Looper.prepare();

				try
				{
					Message message = new Handler()
					{
						@SuppressLint("HandlerLeak")
						@Override
						public void handleMessage(Message msg)
						{
							System.out.println("线程Name是：" + Thread.currentThread().getName());
							String _result = (String) msg.obj;
							JSONObject jsonObject = new JSONObject();

							try
							{
								jsonObject = new JSONObject(_result);
							} catch (JSONException e1)
							{
								e1.printStackTrace();
							}

							String waitingAmount = null;
							String availableAmount = null;
							String SPANMIN_FLOOR = null;

							try
							{
								// Keys are read in order and the first missing one throws, so only
								// the variables assigned before it hold values; waitingAmount
								// alone decides which dialog appears.
								waitingAmount = jsonObject.getString("waitingAmount");
								availableAmount = jsonObject.getString("availableAmount");
								jsonObject.getString("node_amstart");
								jsonObject.getString("node_amend");
								jsonObject.getString("node_pmstart");
								jsonObject.getString("node_pmend");
								jsonObject.getString("node_workday");
								SPANMIN_FLOOR = jsonObject.getString("SPANMIN_FLOOR");
								jsonObject.getString("SPANMIN_CEILING");
								jsonObject.getString("SPANMIN_APPOINT");
								jsonObject.getString("workday_desc");

							} catch (JSONException e1)
							{
								e1.printStackTrace();
							}

							if (waitingAmount != null)
							{
								// 显示提示框
								new AlertDialog.Builder(ReserveActivity.this)
										.setTitle("预约详情")
										.setMessage(
												"网点目前等待人数" + waitingAmount + "人，网点可用预约人数"
														+ availableAmount
														+ "人，预约时间前"
														+ SPANMIN_FLOOR
														+ "分钟可取号")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener()
												{

													@Override
													public void onClick(
															DialogInterface dialog,
															int which)
													{
														// 进行下一步
														dialog.dismiss();

														String type = type_spinner
																.getSelectedItem()
																.toString();
														String type__details = type_spinner_details
																.getSelectedItem()
																.toString();

														busineseType = "0000";

														if (type.equals("理财")
																&& type__details
																		.equals("理财产品"))
														{
															busineseType = "0100";
														}
														if (type.equals("理财")
																&& type__details
																		.equals("基金"))
														{
															busineseType = "0101";
														}
														if (type.equals("理财")
																&& type__details
																		.equals("国债"))
														{
															busineseType = "0102";
														}
														if (type.equals("理财")
																&& type__details
																		.equals("贵金属"))
														{
															busineseType = "0103";
														}

														if (type.equals("大额取现")
																&& type__details
																		.equals("5-10万"))
														{
															busineseType = "0200";
														}
														if (type.equals("大额取现")
																&& type__details
																		.equals("10-50万"))
														{
															busineseType = "0201";
														}
														if (type.equals("大额取现")
																&& type__details
																		.equals("50-100万"))
														{
															busineseType = "0202";
														}
														if (type.equals("大额取现")
																&& type__details
																		.equals("大于100万"))
														{
															busineseType = "0203";
														}
														doReserved(ABISCode, _phoneNO, _idNum,
																_orderDate, _orderTime, busineseType,
																"android", "1");
													}
												})
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener()
												{

													@Override
													public void onClick(
															DialogInterface dialog,
															int which)
													{
														dialog.dismiss();
													}
												}).show();
							} else
							{
								Dialog alertDialog = new AlertDialog.Builder(
										ReserveActivity.this)
										.setIcon(0)
										.setTitle("网络异常")
										.setPositiveButton("确定", null)
										.setMessage("确认网络正常连接！").create();
								alertDialog.show();
							}
						}

					}.obtainMessage();

					String response = HttpUtil.queryStringForGet(url_get);
					message.obj = response;
					message.sendToTarget();

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				Looper.loop();
			}
		};

		thrd.start();
	}

	/**
	 * Submits the booking with nine query parameters, then shows a success dialog, a failure
	 * dialog carrying the server's message, or a network-error dialog.
	 */
	private void doReserved(final String _ABISCode, final String _phoneNO, final String _idNum,
			final String _orderDate, final String _orderTime, String _busineseType,
			String _mobile, String _version)
	{
		// 地址与参数
		String url_start = HttpUtil.getServerUrl();
		String param1 = "service=order_iOS";
		// Each key is written as two literals that join into one, e.g. "&Branch" + "Identifier="
		// gives "&BranchIdentifier=".
		String param2 = "&Branch" + "Identifier=" + _ABISCode;
		String param3 = "&phone" + "NO=" + _phoneNO;
		String param4 = "&order" + "Date=" + _orderDate;
		String param5 = "&order" + "Time=" + _orderTime;
		String param6 = "&idN" + "um=" + _idNum;
		String param7 = "&busineseT" + "ype=" + _busineseType;
		String param8 = "&mo" + "bile=" + _mobile;
		String param9 = "&ver" + "sion=" + _version;

		final String url_get = url_start + param1 + param2 + param3 + param4 + param5
				+ param6 + param7 + param8 + param9;

		// 开启线程
		Thread thrd = new Thread()
		{
			@Override
			public void run()
			{
				System.out.println("线程Name是：" + Thread.currentThread().getName());
				Looper.prepare();
				try
				{
					Message message = new Handler()
					{
						@SuppressLint("HandlerLeak")
						@Override
						public void handleMessage(Message msg)
						{
							System.out.println("线程Name是：" + Thread.currentThread().getName());
							String _result = (String) msg.obj;
							JSONObject jsonObject = new JSONObject();
							
							try
							{
								jsonObject = new JSONObject(_result);
							} catch (JSONException e1)
							{
								e1.printStackTrace();
							}

							String returnCode = null;
							String returnMsg = null;

							try
							{
								returnCode = jsonObject.getString("returnCode");
								returnMsg = jsonObject.getString("returnMsg");

							} catch (JSONException e1)
							{
								e1.printStackTrace();
							}

							// Only returnCode "0" counts as success; any other non-null code shows
							// returnMsg, and a missing or unparsable response leaves the code null
							// and shows the network error.
							if (returnCode != null && returnCode.equals("0"))
							{
								// 将预约成功信息记录到Preference
								SharedPreferences settings = getSharedPreferences("ReserveHistory", MODE_PRIVATE);
								// Each success overwrites the same keys in "ReserveHistory", so
								// only the latest booking is kept there; commit writes them before
								// the dialog appears.
								SharedPreferences.Editor Ed = settings.edit();
								Ed.putString("BranchName", BranchName);
								Ed.putString("BranchAddress", BranchAddress);
								Ed.putString("ABISCode", _ABISCode);
								Ed.putString("phoneNO", _phoneNO);
								Ed.putString("idNum", _idNum);
								Ed.putString("orderDate", _orderDate);
								Ed.putString("orderTime", _orderTime);
								Ed.commit();
								
								// sdf1 reverses the split done in the confirm handler, parsing
								// "yyyyMMdd" plus "HHmm" back into the booked local time; the
								// full-width colon in sdf2's pattern is not a pattern letter, so
								// it is copied as literal text.
								SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmm");
								SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH：mm");								
								Date reserveTime = null;
								try
								{
									reserveTime = sdf1.parse(_orderDate + _orderTime);
								} catch (ParseException e)
								{
									e.printStackTrace();
								}
								
								// A final copy lets the anonymous click listener below capture the
								// parsed time.
								final Date alarmTime = reserveTime;
								
								// 显示提示框
								new AlertDialog.Builder(ReserveActivity.this)
										.setTitle("你已经成预约")
										.setMessage(
												"请于" + sdf2.format(reserveTime) + "前后15分钟之间到" +  BranchName + "("
														+ BranchAddress
														+ ")凭手机号码办理业务")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener()
												{

													// Sets an alarm of type 32 at the booked time in
													// epoch milliseconds through the helper stored in
													// onCreate, then opens MainActivity and closes this
													// screen.
													@Override
													public void onClick(
															DialogInterface dialoginterface,
															int i)
													{
														// 在预约时间开启一个定时器
														ObjectPool.mAlarmHelper.openAlarm(
																32,
																"ddd",
																"ffff",
																alarmTime.getTime()); // 32：预约

														Intent backintent = new Intent();
														backintent.setClass(
																ReserveActivity.this,
																MainActivity.class);
														startActivity(backintent);
														finish();
													}
												}).show().setOnDismissListener(quitLooper);
							} else if (returnCode != null && !returnCode.equals("0"))
							{
								new AlertDialog.Builder(ReserveActivity.this)
										.setTitle("预约失败")
										.setMessage(returnMsg)
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener()
												{

													@Override
													public void onClick(
															DialogInterface dialoginterface,
															int i)
													{
														// A server-side refusal also leaves this screen, so
														// the user returns to MainActivity instead of
														// retrying here.
														Intent backintent = new Intent();
														backintent.setClass(
																ReserveActivity.this,
																MainActivity.class);
														startActivity(backintent);
														finish();
													}

												}).show().setOnDismissListener(quitLooper); // 提示错误信息
							} else
							{
								Dialog alertDialog = new AlertDialog.Builder(
										ReserveActivity.this)
										.setIcon(0)
										.setTitle("网络异常")
										.setPositiveButton("确定", null)
										.setMessage("确认网络正常连接！").create();
								// Unlike the two dialogs above, this one is built with create()
								// first, so the dismiss listener is attached before show().
								alertDialog.setOnDismissListener(quitLooper);
								alertDialog.show();
							}
						}

					}.obtainMessage();

					String response = HttpUtil.queryStringForGet(url_get);
					message.obj = response;
					message.sendToTarget();

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// As in getReservedNum, the thread stays alive here until one of its dialogs is
				// dismissed.
				Looper.loop();
			}
		};

		thrd.start();
	}

	/**
	 * Has the single View parameter that a layout onClick attribute requires; it just closes the
	 * activity.
	 */
	public void back(View v)
	{
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_reserve, menu);
		return true;
	}
}
