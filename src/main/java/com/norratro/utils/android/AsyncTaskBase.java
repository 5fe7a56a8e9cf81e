package com.norratro.utils.android;

import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask base of the SDK: executeEX runs the task on the thread pool, in parallel with other
 * tasks, on OS versions that have executeOnExecutor (API 11 and newer), and with plain execute
 * before that.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeEX(Params... params) {
        if (Build.VERSION.SDK_INT <= 10) {
            return execute(params);
        }
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
