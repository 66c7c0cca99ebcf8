/*
 * Holds one medicine line for a new prescription, filled field by field or copied from a
 * MediciKey.
 */
package com.sellalor.kmzyf.object;

import java.io.Serializable;

public class AddEthicalsItemObj implements Serializable {
	public String dose;
	public String m_usage;
	public String medicines;
	public String unit;
	public String goods_norms;
	public String goods_orgin;
	public String remark;
	public String goods_num;

	public AddEthicalsItemObj() {
	}

	/**
	 * Copies eight fields from the key; its prescri_id is not carried over, and a null key throws.
	 */
	public AddEthicalsItemObj(PrescriptionDetailsObj.MediciKey key) {
		dose = key.getDose();
		m_usage = key.getM_usage();
		medicines = key.getMedicines();
		unit = key.getUnit();
		goods_norms = key.getGoods_norms();
		goods_orgin = key.getGoods_orgin();
		remark = key.getRemark();
		goods_num = key.getGoods_num();
	}
}
