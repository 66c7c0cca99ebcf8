/*
 * Gson target for the logistics reply: a Company with carrier name and waybill number, plus the
 * trace list. Only getters exist, so the values come from parsing.
 */
package com.sellalor.kmzyf.object;

import java.util.List;

/**
 * 订单物流信息(getLogisticsInfoByOrderId)的返回数据
 */
public class LogisticsObj {

	/**
	 * 物流公司和运单号
	 */
	public static class Company {

		private String logis_company;// 物流公司
		private String logis_num;// 运单号码

		public String getLogis_company() {
			return logis_company;
		}

		public String getLogis_num() {
			return logis_num;
		}
	}

	/**
	 * 物流跟踪的一条记录
	 */
	public static class LogisticsItem {

		private String time;// 时间
		private String addr_info;// 地点和跟踪信息

		public String getTime() {
			return time;
		}

		public String getAddr_info() {
			return addr_info;
		}
	}

	private Company company;
	/**
	 * Either field can be null when the JSON lacks it; LogisticsAdapter.getCount treats a null
	 * list as empty.
	 */
	private List<LogisticsItem> list;// 物流跟踪记录

	public Company getCompany() {
		return company;
	}

	public List<LogisticsItem> getList() {
		return list;
	}

}
