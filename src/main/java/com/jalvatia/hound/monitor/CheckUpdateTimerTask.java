/*
 * TimerTask that, each time its Timer fires it, logs a line and calls checkUpdateDaily on the
 * service it was built with.
 */
package com.jalvatia.hound.monitor;

import java.util.TimerTask;

import com.jalvatia.hound.device.Logger;

/**
 * 循环任务.查看最新版本号
 */

public class CheckUpdateTimerTask extends TimerTask{
	final CheckUpdateService service;
	public CheckUpdateTimerTask(CheckUpdateService checkUpdateService) {
		this.service = checkUpdateService;
	}
	@Override
	public void run() {
		Logger.d("mx", "-------run---------");
		service.checkUpdateDaily();
	}

}
