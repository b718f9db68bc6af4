/*
 * Narrows upload-service broadcasts to the single upload whose id is held in uploadId. Only that
 * upload's error and completion reach the optional callback. Progress and cancellation for that id
 * are matched but take no action. uploadId must be set before that upload's events arrive, because
 * events for any other id are ignored.
 */
package com.obdanix.UI.Receivers;

import android.content.Context;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

public class SingleUploadBroadcastReceiver extends UploadServiceBroadcastReceiver {

	public String uploadId;
	public UploadListener callback;

	@Override
	public void onProgress(Context context, UploadInfo uploadInfo) {

		// A null uploadId never matches.
		if (uploadInfo.getUploadId().equals(uploadId)) {
		}

	}

	@Override
	public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

		if (uploadInfo.getUploadId().equals(uploadId)) {
			if (callback != null) {
				callback.onUploadError();
			}
		}

	}

	@Override
	public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {

		if (uploadInfo.getUploadId().equals(uploadId)) {
			if (callback != null) {
				// Passes the server's HTTP status code, for example 200, to the listener.
				callback.onUploadSuccess(serverResponse.getHttpCode());
			}
		}

	}

	@Override
	public void onCancelled(Context context, UploadInfo uploadInfo) {

		if (uploadInfo.getUploadId().equals(uploadId)) {
		}

	}

	public interface UploadListener {
		void onUploadError();
		void onUploadSuccess(int uploadStatus);
	}

}
