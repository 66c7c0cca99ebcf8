/*
 * Wraps the reply's ja list of SqlInfo entries; it is null when the reply lacks it.
 */
package com.sellalor.kmzyf.object;

import java.util.List;

/**
 * 增量药品字典(getHerbsIncreDetailInfo)的返回数据
 */
public class MedicinaSqlObj {

	private List<SqlInfo> ja;// 增量药品列表

	public List<SqlInfo> getJa() {
		return ja;
	}

}
