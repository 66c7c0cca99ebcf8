/*
 * Holds MedicinaAliasInfo records in RECORDS, which stays null until setRECORDS assigns a list.
 */
package com.sellalor.kmzyf.object;

import java.util.List;

public class MedicinalInfoObj {

	private List<MedicinaAliasInfo> RECORDS;

	public List<MedicinaAliasInfo> getRECORDS() {
		return RECORDS;
	}

	public void setRECORDS(List<MedicinaAliasInfo> rECORDS) {
		RECORDS = rECORDS;
	}
	
	
}
