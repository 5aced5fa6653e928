/*
 * Shows one branch's details passed in through the starting Intent and asks the server for its
 * live queue data. onCreate copies the extras into static fields, shows them, then starts
 * GetReservedDetailTask, whose doInBackground fetches JSON off the UI thread and whose
 * onPostExecute fills the queue views. The reserve button forwards the same fields to
 * ReserveActivity and closes this screen; the call button dials the stored phone number.
 */
package com.selvetro.abcmap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchDetailActivity extends Activity {

	// 用户预约信息
	private static String ABISCode = "";
	/**
	 * These static fields outlive the activity and are shared by every instance, so each new
	 * detail screen overwrites the previous branch's values.
	 */
	private static String BranchName = "";
	private static String BranchAddress = "";
	private static String WaitNum = "";
	private static String PhoneNumber = "";
	private static String OpenTime = "8:30";
	private static String CloseTime = "17:00";
	private static String Distance = "";

	/**
	 * Filled from the waitingAmount response; only waitingAmount, availableAmount and workday_desc
	 * are reset before each parse, so the node_ and SPANMIN_ fields keep earlier values when a
	 * response lacks them.
	 */
	private static String waitingAmount = "";
	private static String availableAmount = "";
	private static String node_amstart = "";
	private static String node_amend = "";
	private static String node_pmstart = "";
	private static String node_pmend = "";
	private static String node_workday = "";
	private static String SPANMIN_FLOOR = "";
	private static String SPANMIN_CEILING = "";
	private static String SPANMIN_APPOINT = "";
	private static String workday_desc = "";

	private TextView tv_Address = null;
	private TextView tv_BranchName = null;
	private TextView tv_Phone = null;
	private TextView tv_Distance = null;
	private TextView tv_workday_desc = null;
	private TextView tv_waitingAmount = null;
	private TextView tv_availableAmount = null;
	private Button btnReserve = null;
	private ImageButton btnCall = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(BranchDetailActivity.this);
		setContentView(R.layout.activity_branch_detail);

		btnReserve = (Button) findViewById(R.id.btn_Reserve);
		btnReserve.setOnClickListener(btn_listener_Reserve);

		btnCall = (ImageButton) findViewById(R.id.imgbtn_Call);
		btnCall.setOnClickListener(btn_listener_Call);

		tv_Address = (TextView) findViewById(R.id.TextView_Address);
		tv_BranchName = (TextView) findViewById(R.id.textView_BranchName);
		tv_Phone = (TextView) findViewById(R.id.TextView_Phone);
		tv_Distance = (TextView) findViewById(R.id.TextView_Distance);
		tv_workday_desc = (TextView) findViewById(R.id.TextView_workday_desc);
		tv_waitingAmount = (TextView) findViewById(R.id.TextView_waitingAmount);
		tv_availableAmount = (TextView) findViewById(R.id.TextView_availableAmount);

		/* 取出传入的网点信息 */
		Bundle extras = getIntent().getExtras();
		// The Intent must carry extras and a Distance string, since both are dereferenced in this
		// method.
		BranchName = extras.getString("name");
		BranchAddress = extras.getString("address");
		PhoneNumber = extras.getString("phoneNum");
		WaitNum = extras.getString("waitNum");
		Distance = extras.getString("Distance");
		ABISCode = extras.getString("ABISCode");

		tv_Address.setText(BranchAddress);
		tv_BranchName.setText(BranchName);
		tv_Phone.setText(PhoneNumber);
		// Removing both words before appending 公里 keeps the unit from doubling, e.g. "距离1.2公里" and
		// "1.2" both become "1.2公里".
		tv_Distance.setText(Distance.replace("距离", "").replace("公里", "") + "公里"); //有可能计算距离时已经添加了“距离””公里”

		GetReservedDetailTask task = new GetReservedDetailTask();
		// The ABISCode is the task's only parameter and arrives as params[0] in doInBackground.
		task.execute(new String[] { ABISCode });
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_branch_detail, menu);
		return true;
	}

	/* 预约按钮点击响应 */
	private View.OnClickListener btn_listener_Reserve = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle _Bundle = new Bundle();

			_Bundle.putCharSequence("name", BranchName);
			_Bundle.putCharSequence("address", BranchAddress);
			_Bundle.putCharSequence("phoneNum", PhoneNumber);
			_Bundle.putCharSequence("waitNum", WaitNum);
			_Bundle.putCharSequence("ABISCode", ABISCode);
			
			intent.putExtras(_Bundle);
			intent.setClass(BranchDetailActivity.this, ReserveActivity.class);
			startActivity(intent);
			// This screen finishes after starting ReserveActivity, so going back from there skips
			// the detail view.
			BranchDetailActivity.this.finish();
		}
	};

	/* 拨号按钮点击响应 */
	private View.OnClickListener btn_listener_Call = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			try {
				// ACTION_CALL dials at once; any exception while building or starting the Intent,
				// whatever its cause, ends in the same format toast.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ PhoneNumber));
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(BranchDetailActivity.this, "电话格式不对",
						Toast.LENGTH_LONG).show();
				System.out.println(e.getMessage());
			}
		}
	};
	
	/** 此类调用网上接口获取在线排队信息 **/
	class GetReservedDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String _ABISCode = params[0];
			String url_start = HttpUtil.getServerUrl();
			String param1 = "service=waitingAmount";
			String param2 = "&orgid=" + _ABISCode;

			// The query is appended to the server URL as is, so that URL must already end where
			// parameters can begin, e.g. base + "service=waitingAmount&orgid=" + code.
			String url_get = url_start + param1 + param2;
			String json = HttpUtil.queryStringForGet(url_get);
			return json;
		}

		@Override
		protected void onPostExecute(String _result) {
			JSONObject jsonObject = new JSONObject();
			try {
				// If the body is not valid JSON, jsonObject stays empty, the first getString below
				// throws, and the views are left untouched.
				jsonObject = new JSONObject(_result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 先清空上一个网点的排队信息，应答有误时不显示旧值
			waitingAmount = null;
			availableAmount = null;
			workday_desc = null;
			try {
				// getString throws at the first missing key, so later fields keep their earlier
				// values; if only a later key is missing, waitingAmount is set and the views
				// update while workday_desc stays null.
				waitingAmount = jsonObject.getString("waitingAmount");
				availableAmount = jsonObject.getString("availableAmount");
				node_amstart = jsonObject.getString("node_amstart");
				node_amend = jsonObject.getString("node_amend");
				node_pmstart = jsonObject.getString("node_pmstart");
				node_pmend = jsonObject.getString("node_pmend");

				node_workday = jsonObject.getString("node_workday");
				SPANMIN_FLOOR = jsonObject.getString("SPANMIN_FLOOR");
				SPANMIN_CEILING = jsonObject.getString("SPANMIN_CEILING");
				SPANMIN_APPOINT = jsonObject.getString("SPANMIN_APPOINT");
				workday_desc = jsonObject.getString("workday_desc");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// A non-null waitingAmount shows that at least the first key parsed for this response.
			if (waitingAmount != null) {
				tv_waitingAmount.setText(waitingAmount);
				tv_availableAmount.setText(availableAmount);

				tv_workday_desc.setText(workday_desc);
			}
		}
	}
}
