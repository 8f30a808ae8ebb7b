package com.jalvatia.engine;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvatia.v4.util.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad whose APK and images are fetched on Wi-Fi ahead of time. url is the APK's address (with
 * the "#pkg=..&dlappv=.." fragment the download manager needs, and the pre-download marks added
 * after it); it is also the address clicks and reports refer to. Files land in the download dir
 * under the last path segment of their address.
 */
public class PreDownloadData implements Parcelable {
	public String url;
	public String query;
	public int adType;
	private String packageName;
	private String name;
	/**
	 * "[]" lets getImageUrls parse an entry that has no images.
	 */
	private String imagesJson = "[]";
	private long startTime;
	private long endTime;

	public PreDownloadData() {
	}

	/** Reads one entry of the server's pre-download list. */
	public static PreDownloadData fromJson(JSONObject json) {
		PreDownloadData data = new PreDownloadData();
		// Missing fields become "" or 0; an empty url makes isApkDownloaded false.
		data.url = json.optString("url", "");
		data.adType = json.optInt("adtype", 0);
		data.packageName = json.optString("pkg", "");
		data.name = json.optString("name", "");
		JSONArray images = json.optJSONArray("images");
		// Kept as JSON text, so it crosses a Parcel as one string.
		data.imagesJson = images == null ? "[]" : images.toString();
		// start 0 makes the ad ready at once; end 0 means it never expires.
		data.startTime = json.optLong("start", 0);
		data.endTime = json.optLong("end", 0);
		return data;
	}

	public PreDownloadData(String url, String query, int adType, String packageName, String name,
			String imagesJson, long startTime, long endTime) {
		this.url = url;
		this.query = query;
		this.adType = adType;
		this.packageName = packageName;
		this.name = name;
		this.imagesJson = imagesJson;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	static File localFile(String address) {
		// Query and fragment are not in the name, so addresses with the same last segment share
		// one file.
		String fileName = Uri.decode(Uri.parse(address).getLastPathSegment());
		return new File(FileUtils.getDownloadDir() + File.separator + fileName);
	}

	private String[] getImageUrls() {
		try {
			JSONArray images = new JSONArray(imagesJson);
			String[] urls = new String[images.length()];
			for (int i = 0; i < urls.length; i++) {
				// An image entry without "url" yields "", which getResUrl skips.
				urls[i] = images.getJSONObject(i).optString("url", "");
			}
			return urls;
		} catch (JSONException e) {
			// A malformed list counts as no images, so isResDownloaded is true.
			return new String[0];
		}
	}

	public boolean isApkDownloaded() {
		return !TextUtils.isEmpty(url) && localFile(url).exists();
	}

	public boolean isResDownloaded() {
		// True also when the ad has no images.
		return getResUrl() == null;
	}

	public boolean isDownloaded() {
		return isApkDownloaded() && isResDownloaded();
	}

	/** True once the ad's start time has come. */
	public boolean isReady() {
		// startTime and endTime are compared with currentTimeMillis, so they must be epoch
		// milliseconds.
		return System.currentTimeMillis() >= startTime;
	}

	/** An end time of 0 means the ad never expires. */
	public boolean isExpired() {
		// At exactly endTime the ad is not yet expired.
		return endTime > 0 && System.currentTimeMillis() > endTime;
	}

	/** The first image that is not on disk yet, or null when all are. */
	public String getResUrl() {
		for (String image : getImageUrls()) {
			if (!TextUtils.isEmpty(image) && !localFile(image).exists()) {
				return image;
			}
		}
		return null;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getDownloadUrl() {
		return url;
	}

	public String getClickUrl() {
		return url;
	}

	public String getQuery() {
		return query;
	}

	public String getTrackingParams() {
		return query;
	}

	public String getImagesJson() {
		return imagesJson;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order must match the reads in createFromParcel.
		out.writeString(url);
		out.writeString(query);
		out.writeInt(adType);
		out.writeString(packageName);
		out.writeString(name);
		out.writeString(imagesJson);
		out.writeLong(startTime);
		out.writeLong(endTime);
	}

	public static final Parcelable.Creator<PreDownloadData> CREATOR = new Creator();

	static final class Creator implements Parcelable.Creator<PreDownloadData> {
		@Override
		public PreDownloadData createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the order writeToParcel
			// wrote.
			return new PreDownloadData(in.readString(), in.readString(), in.readInt(), in.readString(),
					in.readString(), in.readString(), in.readLong(), in.readLong());
		}

		@Override
		public PreDownloadData[] newArray(int size) {
			return new PreDownloadData[size];
		}
	}
}
