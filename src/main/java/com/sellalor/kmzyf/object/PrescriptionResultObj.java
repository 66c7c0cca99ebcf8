/*
 * Gson target for order-list replies. RECORDS holds one PrescriptionObj per order with its id and
 * status string, such as the 10 or 20 the details screen acts on.
 */
package com.sellalor.kmzyf.object;

import java.util.List;

/**
 * 订单列表(getDealOrderListByTime, getHistoryOrderList)的返回数据
 */
public class PrescriptionResultObj {

	/**
	 * 订单列表中的一个订单
	 */
	public static class PrescriptionObj {

		private String order_id;// 订单编号
		private String status;// 订单状态

		public String getOrder_id() {
			return order_id;
		}

		public String getStatus() {
			return status;
		}
	}

	private List<PrescriptionObj> RECORDS;

	public List<PrescriptionObj> getRECORDS() {
		return RECORDS;
	}

}
