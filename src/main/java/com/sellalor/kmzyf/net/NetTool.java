package com.sellalor.kmzyf.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class NetTool {
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	static
	{
		mClient.setTimeout(20000);
		// The client shares one HttpContext among its requests, and two at once can pick up each
		// other's released connection ("Connection has been shut down"), so they run one by one.
		mClient.setThreadPool((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
	}

	public static void post(String json, AsyncHttpResponseHandler handler) {
		
		RequestParams params = new RequestParams();
		String output = null;
		try {
			output = URLEncoder.encode(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		params.put("string", output.toString()); //place it inside a RequestParams object
		mClient.post("http://drugstore.example:8182/zyf/execute.jsp",params,handler);
	}
	public static void getRequest(String userCode, AsyncHttpResponseHandler handler){
		mClient.get("http://drugstore.example:8182/zyf/weixintoken.action",handler);
	}
}
