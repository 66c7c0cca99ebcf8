/*
 * One medicine from the incremental dictionary reply, filled by Gson and read only through
 * getters. It carries the goods number, stock status, type, unit, pinyin code, update time, name,
 * origin and specification, plus up to ten aliases.
 */
package com.sellalor.kmzyf.object;

/**
 * 药品字典的一条增量数据(getHerbsIncreDetailInfo), saved into dyf_herbs by
 * DB.saveIncreMedicinalInfo
 */
public class SqlInfo {

	private String goods_num;// 商品编号
	private int status;// 库存状态 1为缺货
	private int type;// 类型 0为中药,1为西药
	private String unit;// 单位
	private String py_code;// 拼音码
	/**
	 * update_time is kept as the string the server sends; nothing here parses it.
	 */
	private String update_time;// 更新时间
	private String drug_name;// 药品名称
	private String goods_orgin;// 产地
	private String goods_norms;// 规格
	/**
	 * The aliases arrive as ten separate fields. Any of them is null when the medicine has fewer
	 * aliases or the JSON omits it.
	 */
	private String alias1;// 别名1
	private String alias2;// 别名2
	private String alias3;// 别名3
	private String alias4;// 别名4
	private String alias5;// 别名5
	private String alias6;// 别名6
	private String alias7;// 别名7
	private String alias8;// 别名8
	private String alias9;// 别名9
	private String alias10;// 别名10

	public String getGoods_num() {
		return goods_num;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public String getPy_code() {
		return py_code;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getDrug_name() {
		return drug_name;
	}

	public String getGoods_orgin() {
		return goods_orgin;
	}

	public String getGoods_norms() {
		return goods_norms;
	}

	public String getAlias1() {
		return alias1;
	}

	public String getAlias2() {
		return alias2;
	}

	public String getAlias3() {
		return alias3;
	}

	public String getAlias4() {
		return alias4;
	}

	public String getAlias5() {
		return alias5;
	}

	public String getAlias6() {
		return alias6;
	}

	public String getAlias7() {
		return alias7;
	}

	public String getAlias8() {
		return alias8;
	}

	public String getAlias9() {
		return alias9;
	}

	public String getAlias10() {
		return alias10;
	}
}
