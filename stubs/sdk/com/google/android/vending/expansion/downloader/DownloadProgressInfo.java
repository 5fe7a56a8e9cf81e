// Stand-in for the Google Play APK Expansion downloader library; written from its callers in this app.
package com.google.android.vending.expansion.downloader;

/** Progress of a download: bytes in all, bytes so far, time left (ms) and speed (KB/s). */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
    public long mTimeRemaining;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
