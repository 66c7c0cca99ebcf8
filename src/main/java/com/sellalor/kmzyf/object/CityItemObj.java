/*
 * City id and name; toString returns only the name for text display.
 */
package com.sellalor.kmzyf.object;

public class CityItemObj {
	public String id;
	public String name;
	
	@Override
	public String toString() {
		return name;
	}
}
