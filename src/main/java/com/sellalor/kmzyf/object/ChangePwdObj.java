/*
 * Request body carrying a username with its current and new password.
 */
package com.sellalor.kmzyf.object;

public class ChangePwdObj {
	public String username;
	public String password;
	public String newpassword;
}
