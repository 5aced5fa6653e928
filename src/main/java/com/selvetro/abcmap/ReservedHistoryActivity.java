/*
 * Shows the user's booked appointments and lets any of them be cancelled. onCreate reads the
 * stored phone number and calls getReserveHistory, which runs an appointQuery GET on a background
 * thread and posts the response string to historyCallback on the main thread. historyCallback
 * parses it with handleReserveHistory, flattens the items into mData with getData, and attaches
 * MyAdapter. A row's button calls cancleReserveHistory, whose thread posts its response to
 * cancelCallback; that handler shows the result and can send the user back to MainActivity. Both
 * requests share progDialog, which the matching handler dismisses.
 */
package com.selvetro.abcmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservedHistoryActivity extends Activity {

	/**
	 * Static; set in onCreate from the "Login" preferences and used only to build the query URL.
	 */
	private static String phoneNum ;
	private static String idNum ;
	MyAdapter adapter;
	ListView list;
	private  ProgressDialog progDialog = null; 
	private static List<ReserveHistoryItem> reserveHistoryItemList = null;
	/**
	 * Rows read by MyAdapter by position. Assigned in historyCallback just before the adapter is
	 * attached, so getCount never runs before it has a value.
	 */
	private ArrayList<HashMap<String, Object>> mData; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reserved_history);
		 // When nothing is stored, the empty default leaves phoneNum as "", and the query is still
		 // sent with an empty phoneno.
		 SharedPreferences prefs = this.getSharedPreferences("Login", MODE_WORLD_READABLE);  		
		 phoneNum = prefs.getString("PhoneNum", "");  
	     idNum = prefs.getString("ID", "");  
	     // Created now but attached to the list only after data arrives in historyCallback.
	     adapter = new MyAdapter(this);
		 list = (ListView) findViewById(R.id.ListView01);
		 getReserveHistory(phoneNum);
	}
	
	 private void setListAdapter(MyAdapter adapter) {
	}
	
	/**
	 * Created during construction, so the no-argument Handler is bound to the main thread's
	 * looper; handleMessage can touch views, and msg.obj is the raw response string from the
	 * worker thread.
	 */
	private Handler historyCallback = new Handler(){ 
        @Override
        public void handleMessage(Message msg) { 
         System.out.println("线程Name是：" + Thread.currentThread().getName());
         String result = (String)msg.obj;
         // Dismissed before branching, so the spinner closes in each of the three outcomes.
         progDialog.dismiss();
         // Compared by exact text against a fixed error string; an empty JSON array "[]" means no
         // appointments and is handled next.
         if(result.equals("网络异常！"))
 		{
 			 Dialog foundNothingDlg = new AlertDialog.Builder(ReservedHistoryActivity.this)
 					    .setIcon(0)
 					    .setTitle("网络异常")
 					    .setPositiveButton("确定", null)
 					    .setMessage("确认网络正常连接！")
 					    .create();
 					foundNothingDlg.show();
 		}
         else if(result.equals("[]"))
 		{
 			 // With nothing to show, pressing the button opens MainActivity and finishes this
 			 // screen.
 			 Dialog foundNothingDlg = new AlertDialog.Builder(ReservedHistoryActivity.this)
 					    .setIcon(0)
 					    .setTitle("当前无预约记录")
 					    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								Intent backintent = new Intent();   		  		
						   		backintent.setClass(ReservedHistoryActivity.this, MainActivity.class);  
						   		startActivity(backintent);
						   		finish();
							}
						})
 					    .setMessage("返回！")
 					    .create();
 					foundNothingDlg.show();
 		}
         else
         {
        	 // The raw array is wrapped as {"status": "OK","results":[...]}, so
        	 // handleReserveHistory finds status OK and reads the array under results.
        	 reserveHistoryItemList = handleReserveHistory("{\"status\": \"OK\",\"results\":"+result+"}");
        	 mData = getData(reserveHistoryItemList);
        	 list.setAdapter(adapter);
         }
        } 
   }; 
	   
    /**
     * Copies six fields of each item into a map whose keys getView reads back; lat, lng and
     * telephone are not copied. Order is kept, so row i shows item i.
     */
    private ArrayList<HashMap<String, Object>> getData(List<ReserveHistoryItem> _reserveHistoryItemList){


        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 

        

        for(int i = 0;i < _reserveHistoryItemList.size();i++){

            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("Time", _reserveHistoryItemList.get(i).time);//时间

            map.put("BankName", _reserveHistoryItemList.get(i).bankName);//银行网点

            map.put("Address", _reserveHistoryItemList.get(i).address);//地址

            map.put("Status", _reserveHistoryItemList.get(i).status);//状态

            map.put("ABISCode", _reserveHistoryItemList.get(i).ABISCode);//node_id

            map.put("AppointId", _reserveHistoryItemList.get(i).AppointId);//appoint_id

            listItem.add(map); 
        }

        return listItem; 
    }
    
    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public final class ViewHolder{ 
        public TextView time; 
        public TextView bankName; 
        public TextView address; 
        public TextView status; 
        public Button viewBtn;     
    } 

    public class MyAdapter extends BaseAdapter{ 

        private LayoutInflater mInflater; 
        public MyAdapter(Context context){ 
         this.mInflater = LayoutInflater.from(context); 
        }

        @Override 
        public int getCount() { 
         return mData.size(); 	 
        }

        @Override 
        public Object getItem(int position) { 
         // getItem and getItemId return fixed values; getView reads mData by position instead.
         return null; 
        }

        @Override 
        public long getItemId(int position) { 
         return 0; 
        }

        @Override 
        public View getView(final int position, View convertView, ViewGroup parent) { 
             
         ViewHolder holder = null; 
         // A row is inflated only when no recycled view is passed in; otherwise its holder comes
         // from the tag.
         if (convertView == null) { 
                
             holder=new ViewHolder(); 
             
             convertView = mInflater.inflate(R.layout.reserve_history_item, null);
             
             holder.time = (TextView)convertView.findViewById(R.id.textView_Time); 
             holder.bankName = (TextView)convertView.findViewById(R.id.textView_BankName); 
             holder.address = (TextView)convertView.findViewById(R.id.textView_Address);
             holder.status = (TextView)convertView.findViewById(R.id.textView_Status);
             holder.viewBtn = (Button)convertView.findViewById(R.id.btn_Cancle);
             convertView.setTag(holder);             
         }else { 
                
             holder = (ViewHolder)convertView.getTag(); 
         } 
        
         holder.time.setText((String)mData.get(position).get("Time")); 
         holder.bankName.setText((String)mData.get(position).get("BankName")); 
         holder.address.setText((String)mData.get(position).get("Address"));
         holder.status.setText((String)mData.get(position).get("Status"));
         // The listener is set on every bind because a recycled button still holds the previous
         // row's listener; the final position makes the click cancel this row's appointment.
         holder.viewBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String appointId = (String)mData.get(position).get("AppointId");
				cancleReserveHistory(appointId);
			}
		});
         return convertView; 
        }

    }
    

	/**
	 * Builds the URL as the server URL plus service=appointQuery, phoneno, status=9 and a fixed
	 * start and end date, then fetches it off the main thread.
	 */
	public void getReserveHistory(String _phoneNum)
	{
		// Indeterminate and cancelable; historyCallback dismisses it.
		progDialog = ProgressDialog.show(ReservedHistoryActivity.this,"请稍等","查询中", true, true);
		String url_start = HttpUtil.getServerUrl();
		String param1 = "service=appointQuery";
	    String param2 = "&phoneno=" + _phoneNum;
	    String param3 = "&status=9";
	    String param4 = "&startdate=20130101";
	    String param5 = "&enddate=20990101";
	    final String url_get = url_start +param1+param2+param3+param4+param5; 
		Thread thrd = new Thread(){ 	
			@Override 
		    public void run(){ 
				System.out.println("线程Name是：" + Thread.currentThread().getName());
				// If the query throws, the error is only printed and no message is sent, so
				// historyCallback does not run and the spinner remains until the user cancels it.
				try {
					Message message= historyCallback.obtainMessage();
			    	message.obj = HttpUtil.queryStringForGet(url_get);			    	
			    	message.sendToTarget(); 
				} catch (Exception e) { 
					e.printStackTrace(); 
				}            
	    	}     
	   }; 
	 thrd.start(); 
	}
	
    /**
     * Closes this screen without starting another activity.
     */
    public void back(View v) {
		this.finish();
	}
    
  //处理网络返回的预约记录数据
    public List<ReserveHistoryItem> handleReserveHistory(String _result)
    {
        // Starts empty, so if parsing fails the status lookup below fails too, jsonstatus stays
        // null and an empty list is returned.
        JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject = new JSONObject(_result);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		String jsonstatus = null;
		try 
		{
			jsonstatus = jsonObject.getString("status");
		}
		catch (JSONException e)
		{
			e.printStackTrace(); 
		} 
		List<ReserveHistoryItem> _reserveHistoryItemList = new ArrayList<ReserveHistoryItem>();
		// Results are read only when status is exactly "OK".
		if("OK".equals(jsonstatus))
		{
			JSONArray jsonResults = null;
			try 
			{
				jsonResults = (JSONArray) jsonObject.get("results");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			try
			{
				// The whole loop shares one try, so a missing field, a short time string or a date
				// parse error stops it, keeping the items added so far.
				for (int i = 0; i < jsonResults.length(); i++)
				{
					String status = jsonResults.getJSONObject(i).getString("appoint_status");
				    // Only status "1" entries become list items; "0" and any other value are
				    // skipped.
				    if(status.equals("1"))
				    {
				    	status = "已预约";
				    	// The first 12 characters are read as yyyyMMddHHmm and reformatted with
				    	// dashes, a space and a full-width colon.
				    	String time = jsonResults.getJSONObject(i).getString("appoint_time").substring(0, 12);
				    	SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmm");  
				        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH：mm");  
				        Date reserveTime = format1.parse(time); 
				        time = format2.format(reserveTime);
				    	String bankName = jsonResults.getJSONObject(i).getString("node_name");
						String address = jsonResults.getJSONObject(i).getString("node_addr");
						String lat = jsonResults.getJSONObject(i).getString("latitude");
						String lng = jsonResults.getJSONObject(i).getString("longitude");
						String telephone = jsonResults.getJSONObject(i).getString("phone_no");
						String ABISCode = jsonResults.getJSONObject(i).getString("node_id");
						String AppointId = jsonResults.getJSONObject(i).getString("appoint_id");
				        _reserveHistoryItemList.add(new ReserveHistoryItem(time, bankName, address, status,lat,lng,telephone,ABISCode,AppointId));
				        
				    }
				    else if(status.equals("0"))
				    {
				    	
				    }
				}
			}
			catch(Exception e){e.printStackTrace();}

		}
		
			return _reserveHistoryItemList;
    }
    
    //取消预约按钮按下响应函数
	public void cancleReserveHistory(String _appointId)
	{
		// Reuses the shared progDialog field; cancelCallback dismisses it.
		progDialog = ProgressDialog.show(ReservedHistoryActivity.this,"请稍等","取消预约中", true, true);
		String url_start = HttpUtil.getServerUrl();
		String param1 = "service=appointCancel";
	    String param2 = "&appointid=" + _appointId;
	    // Example: appointment id A gives the server URL plus "service=appointCancel&appointid=A".
	    final String url_get = url_start +param1+param2; 
		Thread thrd = new Thread(){ 	
			@Override 
		    public void run(){ 
				System.out.println("线程Name是：" + Thread.currentThread().getName());
				try {
					// The response goes to cancelCallback, not historyCallback.
					Message message= cancelCallback.obtainMessage();
			    	message.obj = HttpUtil.queryStringForGet(url_get);			    	
			    	message.sendToTarget(); 
				} catch (Exception e) { 
					e.printStackTrace(); 
				}            
	    	}     
	   }; 
	 thrd.start(); 
	}
	
	private Handler cancelCallback = new Handler(){ 
        @Override
        public void handleMessage(Message msg) { 
         System.out.println("线程Name是：" + Thread.currentThread().getName());
         String _result = (String)msg.obj;
         progDialog.dismiss();
         // An unparseable response leaves this empty, so returnCode stays null and the
         // network-error branch runs.
         JSONObject jsonObject = new JSONObject();
 		try 
 		{
 			jsonObject = new JSONObject(_result);
 		}
 		catch (JSONException e) 
 		{
 			e.printStackTrace();
 		}
 		String  returnCode = null;
 		String returnMsg = null;
 		// Read in one try: if returnMsg is missing, returnCode is kept and returnMsg stays null.
 		try {
 			returnCode = jsonObject.getString("returnCode");
 			returnMsg = jsonObject.getString("returnMsg");  
 		} 
 		catch (JSONException e1) 
 		{
 			e1.printStackTrace();
 		}
 		// Code "0" is success; any other non-null code shows the failure dialog. Both dialogs open
 		// MainActivity and finish this screen when confirmed.
 		if(returnCode != null && returnCode.equals("0"))
 		{
 			new AlertDialog.Builder(ReservedHistoryActivity.this)
				    .setTitle("你已经成功取消预约")
				    .setMessage(returnMsg)
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							Intent backintent = new Intent();   		  		
					   		backintent.setClass(ReservedHistoryActivity.this, MainActivity.class);  
					   		startActivity(backintent);
					   		finish();
						}
					})
				    .show();
 		}
 		else if(returnCode != null && !returnCode.equals("0"))
 		{
 			new AlertDialog.Builder(ReservedHistoryActivity.this)
				    .setTitle("预约取消失败")
				    .setMessage(returnMsg)
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							Intent backintent = new Intent();   		  		
					   		backintent.setClass(ReservedHistoryActivity.this, MainActivity.class);  
					   		startActivity(backintent);
					   		finish();
						}
					})
				    .show();
 		}
 		else
 		{
 			// No returnCode was read: the dialog closes on its own button and the user stays on
 			// this screen.
 			Dialog foundNothingDlg = new AlertDialog.Builder(ReservedHistoryActivity.this)
				    .setIcon(0)
				    .setTitle("网络异常")
				    .setPositiveButton("确定", null)
				    .setMessage("确认网络正常连接！")
				    .create();
				foundNothingDlg.show();
 		}
        } 
   }; 
	
}
