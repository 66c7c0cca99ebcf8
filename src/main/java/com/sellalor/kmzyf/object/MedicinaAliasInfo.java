/*
 * Holds one alias record of a medicine: unit, specification, stock status, goods number, origin,
 * pinyin code and alias name. goods_norms has a setter but no getter, and py_code and aliasname
 * have getters but no setters.
 */
package com.sellalor.kmzyf.object;

/**
 * 药品别名资料
 */
public class MedicinaAliasInfo {

	private String unit;// 单位
	private String goods_norms;// 规格
	private int status;// 库存状态 1为缺货
	private String goods_num;// 商品编号
	private String goods_orgin;// 产地
	private String py_code;// 拼音码
	private String aliasname;// 别名

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setGoods_norms(String goods_norms) {
		this.goods_norms = goods_norms;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getGoods_orgin() {
		return goods_orgin;
	}

	public void setGoods_orgin(String goods_orgin) {
		this.goods_orgin = goods_orgin;
	}

	public String getPy_code() {
		return py_code;
	}

	public String getAliasname() {
		return aliasname;
	}

}
