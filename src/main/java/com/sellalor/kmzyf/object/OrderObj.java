/*
 * Serializable order that groups an address, a list of prescriptions and an OrderInfo holding a
 * status string. Every part is reached through plain getters and setters, and the list is stored
 * as given, not copied.
 */
package com.sellalor.kmzyf.object;

import java.io.Serializable;
import java.util.List;

public class OrderObj implements Serializable
{
	
	/**
	 * 订单详情
	 * */
	public class OrderInfo implements Serializable{
		
		/**
		 * OrderInfo is an inner, non-static class, so creating one needs an OrderObj, and
		 * serializing it also writes that enclosing order.
		 */
		private static final long serialVersionUID = 2L;
		private String status;
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
	}

	private static final long serialVersionUID = 1L;
	private AddressObj addr;
	private List<PrescriptionDetailsObj> prescriArray;
	private OrderInfo orderInfo;
	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public AddressObj getAddr() {
		return addr;
	}

	public void setAddr(AddressObj addr) {
		this.addr = addr;
	}

	public List<PrescriptionDetailsObj> getPrescriArray() {
		return prescriArray;
	}

	public void setPrescriArray(List<PrescriptionDetailsObj> prescriArray) {
		this.prescriArray = prescriArray;
	}

}
