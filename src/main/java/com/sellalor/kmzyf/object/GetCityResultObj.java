/*
 * Holds CityItemObj records in RECORDS, which is null until assigned.
 */
package com.sellalor.kmzyf.object;

import java.util.List;

public class GetCityResultObj
{
	public List<CityItemObj> RECORDS;

}
