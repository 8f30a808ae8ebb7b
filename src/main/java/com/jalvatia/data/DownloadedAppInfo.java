package com.jalvatia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A downloaded APK as the service lists it to the client: its file name in the download dir and
 * the ad info it was downloaded for.
 */
public class DownloadedAppInfo implements Parcelable {
	private String fileName;
	private String adInfo;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setAdInfo(String adInfo) {
		this.adInfo = adInfo;
	}

	@Override
	public String toString() {
		// Only the file name, so logging these shows no ad info.
		return fileName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Fields are written and read in the same order, fileName then adInfo; changing one side
		// alone breaks unparceling.
		out.writeString(fileName);
		out.writeString(adInfo);
	}

	public static final Parcelable.Creator<DownloadedAppInfo> CREATOR = new Creator();

	static final class Creator implements Parcelable.Creator<DownloadedAppInfo> {
		@Override
		public DownloadedAppInfo createFromParcel(Parcel in) {
			DownloadedAppInfo info = new DownloadedAppInfo();
			info.fileName = in.readString();
			info.adInfo = in.readString();
			return info;
		}

		@Override
		public DownloadedAppInfo[] newArray(int size) {
			return new DownloadedAppInfo[size];
		}
	}
}
