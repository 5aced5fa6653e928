/*
 * Plain holder for one bank branch; every field is a public string, including lat, lng and type,
 * so callers parse coordinates and compare the type as text.
 */
package com.selvetro.abcmap;

/**
 * 网点类，包含了网点的所有基本属性
 *
 */
public class BranchInfo {
    public String ABISCode;
    public String name;
    public String lat;
    public String lng;
    public String address;
    public String telephone;
    public String type;
    public String waitnum;
    
	public BranchInfo(String _ABISCode, String _name, String _lat, String _lng, String _address, String _telephone, String _type, String _waitnum){
		this.ABISCode = _ABISCode;
		this.name = _name;
		this.lat = _lat;
		this.lng =_lng;
		this.address = _address;
		this.telephone = _telephone;
		this.type = _type;
		this.waitnum = _waitnum;
	}
	
}
