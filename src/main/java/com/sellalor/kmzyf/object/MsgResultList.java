/*
 * Holds MessageResultObj records in RECORDS, null until setRECORDS assigns a list.
 */
package com.sellalor.kmzyf.object;

import java.util.List;

public class MsgResultList {
	
	private List<MessageResultObj> RECORDS;

	public List<MessageResultObj> getRECORDS() {
		return RECORDS;
	}

	public void setRECORDS(List<MessageResultObj> rECORDS) {
		RECORDS = rECORDS;
	}

	

}
