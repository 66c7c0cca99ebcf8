/*
 * Registration request fields, all strings and null until set.
 */
package com.sellalor.kmzyf.object;

public class RegisterObj
{
	public String username;
	public String password;
	public String tel;
	public String real_name;
	public String bday;
	public String gender;
}
