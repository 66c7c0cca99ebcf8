/*
 * Request body with the username and password for a login.
 */
package com.sellalor.kmzyf.object;

public class LoginObj
{
	public String username;
	public String password;
}
