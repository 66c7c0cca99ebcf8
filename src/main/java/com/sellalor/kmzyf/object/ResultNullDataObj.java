/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.sellalor.kmzyf.object;

public class ResultNullDataObj
{
}
