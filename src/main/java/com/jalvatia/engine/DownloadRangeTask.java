/*
 * Downloads one byte range of a remote file into the owner's local file, as a Runnable that can
 * run beside other range tasks of the same owner. The task sends a GET with a Range header that
 * starts after the bytes it already has, and follows up to 20 redirects. It then checks the
 * status, content type and length, and writes the body at the range's own offset in the file. It
 * reports progress, completion and failure to the owner's handler. Each message has the range
 * index in arg2: what 0 carries a byte count, what 1 means the range is complete, and what 2 or 3
 * carries an error code in arg1. After each buffer it reads the owner's canceled flag under the
 * owner's lock.
 */
package com.jalvatia.engine;

import android.net.http.AndroidHttpClient;
import android.os.Message;

import com.jalvatia.exception.PBException;
import com.jalvatia.v4.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class DownloadRangeTask implements Runnable {
	/**
	 * Supplies the uri, fileSize, directory, fileName, handler, lock and canceled flag that the
	 * download reads.
	 */
	final DownloadRequest owner;

	/** 下载缓冲区段数 */
	int index;

	/** 缓冲区开始结束点 */
	long from;
	/**
	 * The end is inclusive, as both expectedSize and the Range header treat it.
	 */
	long to;

	/** 已经下载了的缓冲区大小，以 byte 为单位 */
	long previousReceived;

	/** 预计缓冲区大小，以 byte 为单位 */
	long expectedSize;

	public DownloadRangeTask(DownloadRequest owner, int index, long from,
			long to, long previousReceived) {

		this.owner = owner;

		this.index = index;
		this.from = from; // 每次下载的动态开始点
		this.to = to; // 每次下载的动态结束点
		this.previousReceived = previousReceived;
		// Inclusive bounds add one: from=0 and to=99 give 100 bytes.
		this.expectedSize = (this.to - this.from) + 1;

		Logger.debug("CoCoAdSDK-DownloadRequest", "mIndex:" + this.index
				+ ", mFrom:" + this.from + ", mTo:" + this.to
				+ ", mPreviousReceivedBuffer:" + this.previousReceived
				+ ", mExpectedBufferSize:" + this.expectedSize);
	}

	@Override
	public void run() {
		download();
	}

	private void download() {
		RandomAccessFile output = null;
		BufferedInputStream input = null;

		// Counts the whole range, including bytes from earlier runs, so it can be compared
		// directly with expectedSize.
		long bufferReceived = this.previousReceived;
		int error = -1;
		int errorCode = -1;

		int diff = 0;
		// One percent of the whole file; a file under 100 bytes gives 0, so then every buffer
		// sends a progress message.
		long progressByte = this.owner.fileSize / 100;

		AndroidHttpClient mHttpClient = AndroidHttpClient
				.newInstance(DownloadManager.userAgent);

		final HttpGet request = new HttpGet(this.owner.uri.toString());
		{
			// 设置连接超时和 Socket 超时，以毫秒为单位
			HttpParams httpParams = mHttpClient.getParams();

			org.apache.http.params.HttpConnectionParams
					.setSoTimeout(httpParams, TimeoutConfig.longTimeout);
			org.apache.http.params.HttpConnectionParams
					.setConnectionTimeout(httpParams,
							TimeoutConfig.shortTimeout);
		}

		// Resumes past the bytes already held: from=1000 with previousReceived=200 asks for 1200
		// through to.
		long mLocalDownloadPos = this.from + this.previousReceived;
		long mLocalDownloadEnd = this.to;
		DownloadRequest.applyRangeHeader(this.owner, request,
				(int) mLocalDownloadPos, (int) mLocalDownloadEnd);
		Logger.debug("CoCoAdSDK-DownloadRequest", "Read buffer:"
				+ mLocalDownloadPos + "->" + mLocalDownloadEnd);
		HttpResponse response;
		// 开始之前, 显示第一次废弃的进度；没有 handler 时不下载
		if (this.owner.handler != null) {
			Message msg = this.owner.handler.obtainMessage(0,
					(int) this.previousReceived, this.index);
			msg.sendToTarget();
		} else {
			return;
		}

		try {
			response = mHttpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.debug("CoCoAdSDK-DownloadRequest", "statusCode:"
					+ statusCode);

			// Follows 301/302 redirects, at most 20 as the size probe's connection does, reusing the
			// same request and so its Range header; a further one fails as an HTTP error below.
			int redirects = 0;
			while ((statusCode == HttpStatus.SC_MOVED_TEMPORARILY
					|| statusCode == HttpStatus.SC_MOVED_PERMANENTLY) && redirects++ < 20) {
				Header header = response
						.getLastHeader(EngineConfig.locationHeader);

				if (header == null) {
					// 说明返回为空！
					error = 3;
					errorCode = 2108;
					return;
				}
				String mRedirectUri = header.getValue();
				Logger.debug("CoCoAdSDK-DownloadRequest", "Header:"
						+ header.toString() + ", mRedirectUri:"
						+ mRedirectUri);

				if (mRedirectUri == null) {
					error = 3;
					errorCode = 2108;
					return;
				}
				// 重新判断头文件location字段是否存在新的URL，以判断是否需要进行重定向。
				// The redirect's body is read out so that its connection is free for the next request.
				EntityUtils.consume(response.getEntity());
				request.setURI(URI.create(mRedirectUri));
				response = mHttpClient.execute(request);
				statusCode = response.getStatusLine().getStatusCode();
			}

			// Http协议支持Resume，所以HttpStatus是 206
			if (statusCode != HttpStatus.SC_OK
					&& statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				Logger.error("CoCoAdSDK-DownloadRequest",
						"HTTP error, http status code:" + statusCode);

				error = 3;
				errorCode = 2108;
				return;
			}
			Logger.debug("CoCoAdSDK-DownloadRequest", "statusCode:"
					+ statusCode);
			final HttpEntity entity = response.getEntity();
			if (entity == null) {
				error = 3;
				errorCode = 2108;

				Logger.debug("CoCoAdSDK-DownloadRequest", "entity is null");
				return;
			}
			// Only a Content-Type that begins with "application" is accepted; anything else, such
			// as text/html, fails with 2112.
			Header header = response.getLastHeader("Content-Type");
			if (header == null || header.getValue() == null
					|| !header.getValue().startsWith("application")) {
				error = 3;
				errorCode = 2112;
				return;
			}

			// A chunked answer has no Content-Length and gives -1; its size is then checked as it
			// is read.
			long len = entity.getContentLength();
			// A known length must be exactly the rest of the range: from=0, to=99,
			// bufferReceived=20 needs len 80.
			if (len >= 0 && len - 1 != (to - from) - bufferReceived) {
				Logger.debug("CoCoAdSDK-DownloadRequest",
						"len,mFrom,mTo,bufferReceived:" + len + "," + from
								+ "," + to + "," + bufferReceived);
				error = 3;
				errorCode = 2113;
				return;
			}

			byte[] buffer = new byte[4 * 8192];
			int receivedLength = 0;

			if (buffer.length == 0) {
				return;
			}

			input = new BufferedInputStream(entity.getContent());

			Logger.debug("CoCoAdSDK-DownloadRequest", "Start downloading");

			// Mode "rw" creates the file if it is absent and keeps the bytes that other ranges
			// wrote; seek puts this range's data at its own offset.
			output = new RandomAccessFile(this.owner.directory + File.separator
					+ this.owner.fileName, "rw");

			// 开始下载数据
			output.seek(mLocalDownloadPos);

			while ((receivedLength = input.read(buffer)) != -1) {
				// 判断下载大小有没有超过预计大小
				if (receivedLength + bufferReceived <= this.expectedSize) {
					output.write(buffer, 0, receivedLength);
					bufferReceived += receivedLength;
				} else {
					// 服务器给我们超 Range 了，这里我们需要提供错误处理
					Logger.error("CoCoAdSDK-DownloadRequest",
							"Server error: The buffer we received has exceed what we expected."
									+ "Expect:" + this.expectedSize
									+ ", Receive:"
									+ (bufferReceived + receivedLength));

					bufferReceived += receivedLength;

					error = 3;
					errorCode = 2109;
					return;
				}

				// 计算进度
				diff = (int) (bufferReceived - this.previousReceived);
				if (diff >= progressByte) {

					if (this.owner.handler != null) {
						Message msg = this.owner.handler.obtainMessage(0,
								diff, this.index);
						msg.sendToTarget();
						diff = 0;
						this.previousReceived = bufferReceived; // 只记录够progressByte的计数，不足的就等到下次送
					} else {
						return;
					}
				}

				// 判断有没有取消
				synchronized (this.owner.lock) {
					if (this.owner.canceled) {
						Logger.info("CoCoAdSDK-DownloadRequest", "I am canceled!!!");
						throw new PBException(2101, null);
					}
				}
			}

			Logger.debug("CoCoAdSDK-DownloadRequest",
					"read buffer done, receivedLength:" + receivedLength);
		} catch (FileNotFoundException e) {
			error = 3;
			errorCode = 2103;
		} catch (IOException e) {
			error = 3;
			errorCode = 2105;
			Logger.error("CoCoAdSDK-DownloadRequest", "IOException happen:" + e.getMessage());
		} catch (PBException e) {
			// Any other code leaves error and errorCode at -1, which the finally block reports as
			// 3 with 2105 unless the range is complete.
			if (e.getErrorCode() == 2101) {
				error = 2;
				errorCode = 2101;
			}
		} finally {
			// Runs on every exit after the handler check. It closes the client, sends the
			// unreported remainder in diff, closes the file and stream, and then reports the
			// outcome.
			mHttpClient.close();
			if (this.owner.handler != null) {
				Message msg = this.owner.handler.obtainMessage(0, diff,
						this.index);
				msg.sendToTarget();
			}
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				error = 3;
				errorCode = 2104;

				e.printStackTrace();
			}

			Logger.debug("CoCoAdSDK-DownloadRequest", "finally:bufferReceived:"
					+ bufferReceived + ", mExpectedBufferSize:"
					+ this.expectedSize);
			if (this.owner.handler != null) {
				// Success is decided by the byte count alone; the error variables are consulted
				// only when the count falls short.
				if (bufferReceived == this.expectedSize) {
					Logger.debug("CoCoAdSDK-DownloadRequest", "Download finished");
					Message msg = this.owner.handler.obtainMessage(1, 0,
							this.index);
					msg.sendToTarget();
				} else {
					if (error != -1 && errorCode != -1) {
						Logger.error("CoCoAdSDK-DownloadRequest",
								"Error happens while downloading.error:"
										+ error + ", errorCode:" + errorCode);
						Message msg = this.owner.handler.obtainMessage(error,
								errorCode, this.index);
						msg.sendToTarget();
					} else {
						// A shortfall with no recorded error, such as a stream that ends early, is
						// reported as 3 with 2105.
						Message msg = this.owner.handler.obtainMessage(
								3, 2105, this.index);
						msg.sendToTarget();
					}
				}
			}
		}
	}
}
