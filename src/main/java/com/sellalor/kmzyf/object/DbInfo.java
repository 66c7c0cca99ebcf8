/*
 * Holds a not_id string and a data_time string, both null until their setters run.
 */
package com.sellalor.kmzyf.object;

public class DbInfo {
	private String not_id;
	private String data_time;
	
	public String getNot_id() {
		return not_id;
	}
	public void setNot_id(String not_id) {
		this.not_id = not_id;
	}
	public String getData_time() {
		return data_time;
	}
	public void setData_time(String data_time) {
		this.data_time = data_time;
	}
	
	
}
