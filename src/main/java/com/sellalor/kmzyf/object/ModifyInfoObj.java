/*
 * Carries five editable profile fields; the copy constructor takes uid, bday, gender, real_name
 * and tel from a LoginResultObj and leaves the rest behind.
 */
package com.sellalor.kmzyf.object;

public class ModifyInfoObj {
	public String uid;
	public String bday;// 生日
	public String gender;
	public String real_name;
	public String tel;

	public ModifyInfoObj() {
	}

	public ModifyInfoObj(LoginResultObj obj) {
		bday = obj.bday;
		gender = obj.gender;
		real_name = obj.real_name;
		tel = obj.tel;
		uid = obj.uid;
	}

}
