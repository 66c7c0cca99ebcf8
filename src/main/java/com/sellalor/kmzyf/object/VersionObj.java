/*
 * Holds version details for one device type, with a download location and a remark, through plain
 * getters and setters.
 */
package com.sellalor.kmzyf.object;

public class VersionObj {

	private String device_type;
	private String version;
	/**
	 * isLatestEdition and isCoerce are ints that start at 0; this class gives no meaning to their
	 * values and does not check them.
	 */
	private int isLatestEdition;
	private int isCoerce;
	private String downLoad;
	private String remark;
	/**
	 * version and versionCode are both strings, and compared as strings "10" sorts before "9", so
	 * a numeric comparison needs parsing first.
	 */
	private String versionCode;// 版本号

	
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getIsLatestEdition() {
		return isLatestEdition;
	}

	public void setIsLatestEdition(int isLatestEdition) {
		this.isLatestEdition = isLatestEdition;
	}

	public int getIsCoerce() {
		return isCoerce;
	}

	public void setIsCoerce(int isCoerce) {
		this.isCoerce = isCoerce;
	}

	public String getDownLoad() {
		return downLoad;
	}

	public void setDownLoad(String downLoad) {
		this.downLoad = downLoad;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
