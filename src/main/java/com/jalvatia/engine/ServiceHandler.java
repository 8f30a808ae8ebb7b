/*
 * Dispatches client messages for the service by message code. Messages coded under 1000 from
 * clients older than the service version go to the service's adaptMessage. Other messages start
 * downloads, submit reports, reply with downloaded or pre-downloaded lists on worker threads,
 * install a built-in app on its own handler thread, or request the pre-download list. Most cases
 * first register the sender with service.addClient under a category code.
 */
package com.jalvatia.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jalvatia.v4.util.Logger;

class ServiceHandler extends Handler {

	final JalvaTiaService service;

	/**
	 * These hold the values from the latest code 1 or code 2 message; each such message overwrites
	 * them and they are never cleared.
	 */
	String url = null;
	String subType = null;

	ServiceHandler(final JalvaTiaService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {

		Logger.debug("CoCoAdSDK-JalvaTiaService", "what:" + msg.what + ", service package name:" + service.getPackageName());

		int clientVersion = msg.getData().getInt("client_version", -1);
		Logger.debug("CoCoAdSDK-JalvaTiaService", "client_version:" + clientVersion + ", service_version:"
				+ EngineConfig.serviceVersion);
		/*
		 * Here we ensure the baseline AdService compatible with its client.
		 * When the client use lower version of cocoAdSDK, the baseline(service)
		 * need to adapt it.
		 */
		if (msg.what < 1000 && clientVersion < EngineConfig.serviceVersion) {
			// Codes of 1000 or more, such as 1001, skip this check and always reach the switch.
			service.adaptMessage(msg);
		}
		else {
			switch (msg.what) {
			case 1: {
				Logger.debug("CoCoAdSDK-JalvaTiaService", "MSG_REQUEST_DOWNLOAD");
				service.addClient(msg, 1);

				Bundle data = msg.getData();
				url = data.getString("url");
				String adInfo = data.getString("adInfo");
				Logger.debug("CoCoAdSDK-JalvaTiaService", "url:" + url + ", adInfo:" + adInfo);
				// The download is started before status 2307 is reported for the same url and
				// adInfo.
				service.downloadController.startDownload(url, adInfo, false);
				service.downloadController.reportStatus(url, adInfo, 2307);
				break;
			}
			case 2: {
				Logger.debug("CoCoAdSDK-JalvaTiaService", "MSG_REQUEST_SUBMIT_REPORT");
				if (msg.replyTo != null) {
					service.addClient(msg, 2);
				}

				Bundle data = msg.getData();
				url = data.getString("url");
				subType = data.getString("sub_type");
				service.reporter.submitReport(url, subType);
				break;
			}
			case 3: {
				Logger.debug("CoCoAdSDK-JalvaTiaService", "MSG_REQUEST_DOWNLOADED_APPS");
				service.addClient(msg, 3);
				new DownloadedAppsSender(service, msg.replyTo).start();
				break;
			}
			case 4: {
				service.addClient(msg, 4);

				// Only one built-in install runs at a time. A second request is dropped here after
				// the client has already been registered.
				if (service.builtInAppThread != null) {
					Logger.debug("CoCoAdSDK-JalvaTiaService", "Built-in app is installing.");
					break;
				}

				Bundle data = msg.getData();
				String packageName = data.getString("build_in_app_name");
				String fileName = data.getString("filename");
				if (fileName == null)
					fileName = EngineConfig.defaultApkName;
				String adInfo = data.getString("adinfo");
				int adType = data.getInt("adType");
				String reportInfo = data.getString("appInfo");
				// marks whether the ad comes from inner or out
				boolean isInner = data.getBoolean("isInner", true);
				// The thread is started before getLooper, because getLooper gives null for a
				// thread that is not running. sendEmptyMessage(0) then starts the work on that
				// looper.
				service.builtInAppThread = new HandlerThread("BuiltInApp");
				service.builtInAppThread.start();
				service.builtInAppHandler = new BuiltInAppHandler(service, service.builtInAppThread.getLooper(), packageName, fileName, adInfo,
						reportInfo, adType, isInner);
				service.builtInAppHandler.sendEmptyMessage(0);
				break;
			}
			case 5: {
				// Registers under category 1, the same category as a download request.
				service.addClient(msg, 1);
				Bundle data = msg.getData();
				String pid = data.getString("pid");
				String appv = data.getString("appv");

				Logger.debug("CoCoAdSDK-JalvaTiaService", "pid:" + pid + ", appv:" + appv);

				service.downloadController.requestPreDownloadList(pid, appv);
				break;
			}
			case 6: {
				Logger.debug("CoCoAdSDK-JalvaTiaService",
						"MSG_REQUEST_PREDOWNLOAD_READY_ADS");
				// Registers under category 5 although the message code is 6.
				service.addClient(msg, 5);
				new PreDownloadSender(service, msg.replyTo).start();
				break;
			}
			case 1001:
				service.handleInnerRequest();
				break;
			default:
				Logger.debug("CoCoAdSDK-JalvaTiaService", "Invalid msg received");
				// Unknown codes from current clients also fall back to adaptMessage.
				service.adaptMessage(msg);
				break;
			}
		}
	}

}
