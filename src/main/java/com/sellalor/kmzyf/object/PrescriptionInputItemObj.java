package com.sellalor.kmzyf.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrescriptionInputItemObj implements Serializable {

	public String is_suffering = "0";// String
	public String amount = "0";// String
    public String tel;// String
    public String doctor_sub_units = "";// String
    public String username; // String
    public String gender; // String
    public String doctor; // String
    public String age; // String
	public String is_invoice;// String
	public List<AddEthicalsItemObj> medici_key = new ArrayList<AddEthicalsItemObj>();// Array(药物列表)
	public String look_up = "";// String
	public String is_pregnant;// String
	public String doctor_tel = "";// String
	public String suffering_num = "0";// String
	public String is_within = "0";// String
	public String type= "0";//String
}
