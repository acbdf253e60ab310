package com.gg.qipai;

/**
 * Delay and period are in seconds. A period of 0 means a single notification.
 */
public class NotificationInfo {
	public String info;				// 提示信息
	public int delay;				// 延迟时间
	public int period;				// 循环周期
}
