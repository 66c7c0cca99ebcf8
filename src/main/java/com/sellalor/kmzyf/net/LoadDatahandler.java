/*
 * Callbacks for one request: start, success or failure, then finish.
 */
package com.sellalor.kmzyf.net;

public interface LoadDatahandler {
	public void onLoadDataStart();
	public void onSuccess(String content);
	public void onFailure(Throwable error, String content);
	public void onFinish();
}
