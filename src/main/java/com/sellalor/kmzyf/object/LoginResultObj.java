/*
 * Holds user profile fields; the second constructor fills five of them from a ModifyInfoObj.
 */
package com.sellalor.kmzyf.object;

public class LoginResultObj
{
	public String regdate;
	public String age;
	public String gender;
	public String real_name;//真实姓名
	public String username;
	public String last_visit_time;
	public String bday;//生日
	public String tel;//电话
	public String uid;

	public LoginResultObj(){}
	/**
	 * regdate, age, username and last_visit_time have no source in ModifyInfoObj, so they stay
	 * null.
	 */
	public LoginResultObj(ModifyInfoObj obj) {

		bday = obj.bday;
		gender = obj.gender;
		real_name = obj.real_name;
		tel = obj.tel;
		uid = obj.uid;
	}


}
