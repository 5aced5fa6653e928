/*
 * Plain holder for one reservation record; every field is a public string set once by the
 * constructor, in parameter order with AppointId last, and the class does no parsing or checks of
 * its own.
 */
package com.selvetro.abcmap;

/***
 * 预约历史记录对象，包含预约时间，预约支行名称，支行地址，预约状态等等
 *
 */
public class ReserveHistoryItem {

	public String time;
	public String bankName;
	public String address;
	public String status;
	public String lat;
	public String lng;
	public String telephone;
	public String ABISCode;	
	
	public String AppointId;
	
	public ReserveHistoryItem(String _time, String _bankName, String _address,
			String _status, String _lat, String _lng, String _telephone, String _ABISCode , String _AppointId ) {
		this.time = _time;
		this.bankName = _bankName;
		this.address = _address;
		this.status = _status;
		this.lat = _lat;
		this.lng = _lng;
		this.telephone = _telephone;
		this.ABISCode = _ABISCode;
		
		this.AppointId = _AppointId;
	}
}
