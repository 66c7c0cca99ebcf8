/*
 * One photo prescription: string flags that start as "0" or an empty string, plus image and file
 * name lists that stay null until set.
 */
package com.sellalor.kmzyf.object;

import java.util.List;

public class PrescriptionPhotoItemObj
{
	public String is_suffering = "0";// String
	public String is_invoice;
	public String look_up = "";
	public String is_pregnant;
	public String suffering_num = "0";
	public String is_within = "0";
	public List<String> images;// Array
	public List<String> fileNames;// Array
}
