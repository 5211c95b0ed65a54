package com.zendavel.qdk.qtshttp;

/** Told the running byte count while a file is transferred. */
public interface IQtsHttpTransferedProgressListener {
	/**
	 * Called with a running total, so the last call gives the full amount moved.
	 */
	void onProgress(long transferedBytes);
}
