package com.obdanix.UI.Receivers;

import net.gotev.uploadservice.UploadServiceBroadcastReceiver;

/**
 * Forwards errors and completions only for the upload whose id equals uploadId; other uploads are
 * ignored. The callback is optional.
 */
public class SingleUploadBroadcastReceiver extends UploadServiceBroadcastReceiver {

	public String uploadId;
	public UploadListener callback;

	@Override
	public void onProgress(String uid, int progress) {

		// uid must be non-null. A null uploadId never matches.
		if (uid.equals(uploadId)) {
		}

	}

	@Override
	public void onProgress(String uid, long uploadedBytes, long totalBytes) {

		if (uid.equals(uploadId)) {
		}

	}

	@Override
	public void onError(String uid, Exception exception) {

		if (uid.equals(uploadId)) {
			if (callback != null) {
				callback.onUploadError();
			}
		}

	}

	@Override
	public void onCompleted(String uid, int serverResponseCode, byte[] serverResponseBody) {

		if (uid.equals(uploadId)) {
			if (callback != null) {
				callback.onUploadSuccess(serverResponseCode);
			}
		}

	}

	@Override
	public void onCancelled(String uid) {

		if (uid.equals(uploadId)) {
		}

	}

	public interface UploadListener {
		void onUploadError();
		void onUploadSuccess(int uploadStatus);
	}

}
