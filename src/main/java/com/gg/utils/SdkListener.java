/*
 * Callback pair: onResponse receives the response text, and onCancelled signals cancellation.
 */
package com.gg.utils;

public interface SdkListener {
	/**
	 * 请求成功
	 */
	public void onResponse(String response);

	/**
	 * 撤销请求
	 */
	public void onCancelled();
}
