/*
 * Forwards loopj async HTTP callbacks to a LoadDatahandler after running each base class method,
 * so callers implement one small interface instead of subclassing the library handler.
 */
package com.sellalor.kmzyf.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class HttpResponseHandler extends AsyncHttpResponseHandler {

	private LoadDatahandler mHandler;
	public HttpResponseHandler(Context context,LoadDatahandler h) {
		mHandler = h;
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		// The server's content is dropped here and a fixed message is passed on in its place.
		mHandler.onFailure(error, "网络异常");
	}

	@Override
	public void onFinish() {
		super.onFinish();
		mHandler.onFinish();
	}

	@Override
	public void onStart() {
		super.onStart();
		mHandler.onLoadDataStart();
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		mHandler.onSuccess(content);
	}
	
}
