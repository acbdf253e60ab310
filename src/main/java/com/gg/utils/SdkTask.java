package com.gg.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 网络请求管理类
 * 使用方法：
 * SdkTask.newInstance().doRequest(this, url, new SdkListener(){
 * @Override
 * public void onResponse(String response) {
 * }
 * @Override
 * public void onCancelled() {
 * }
 * <p/>
 * });
 */
public class SdkTask {
	private static final String TAG = "SdkTask";

	private SdkHttpTask mSdkHttpTask;

	/**
	 * Each call returns a new instance, so doCancel only reaches requests started on the same
	 * object.
	 */
	public static SdkTask newInstance() {
		return new SdkTask();
	}

	/**
	 * 开始请求
	 *
	 * @param url      需要请求的URL
	 * @param listener 请求服务器后回调
	 */
	public void doRequest(Context context, String url, final SdkListener listener) {
		// Each instance tracks one request at a time, so starting a new one cancels the previous
		// request first.
		if (mSdkHttpTask != null) {
			mSdkHttpTask.cancel(true);
		}
		final SdkHttpTask task = new SdkHttpTask(context);
		mSdkHttpTask = task;
		task.doGet(url, new SdkListener() {
			public void onResponse(String response) {
				Log.d(TAG, "onResponse=" + response);
				if (listener != null) {
					listener.onResponse(response);
				}
				finished(task);
			}

			public void onCancelled() {
				if (listener != null) {
					listener.onCancelled();
				}
				finished(task);
			}
		});
		Log.d(TAG, "doRequest:url=" + url);
	}


	public void doPostRequest(Context context, String url, ArrayList<NameValuePair> keyValueArray, final SdkListener listener) {
		// Same one-request rule as doRequest: a pending GET or POST is cancelled before this POST
		// starts.
		if (mSdkHttpTask != null) {
			mSdkHttpTask.cancel(true);
		}
		final SdkHttpTask task = new SdkHttpTask(context);
		mSdkHttpTask = task;
		task.doPost(url, keyValueArray, new SdkListener() {
			public void onResponse(String response) {
				Log.d(TAG, "onResponse=" + response);
				if (listener != null) {
					listener.onResponse(response);
				}
				finished(task);
			}

			public void onCancelled() {
				if (listener != null) {
					listener.onCancelled();
				}
				finished(task);
			}
		});
		Log.d(TAG, "doPostRequest:url=" + url);
	}

	/**
	 * Clearing the field lets doCancel report false once this request has finished; a request
	 * started since keeps its place.
	 */
	private void finished(SdkHttpTask task) {
		if (mSdkHttpTask == task) {
			mSdkHttpTask = null;
		}
	}

	/**
	 * 停止任务
	 *
	 * @return 是否成功撤销，没有任务时返回false
	 */
	public boolean doCancel() {
		// Returns false when no request is pending, including after its callback has fired.
		if (mSdkHttpTask != null) {
			return mSdkHttpTask.cancel(true);
		} else {
			return false;
		}
	}
}
