package com.norratro.example;

import android.os.AsyncTask;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * AsyncTask wrapper that runs tasks in parallel on newer OS versions
 * 
 * @param <Params> parameters type
 * @param <Progress> progress type
 * @param <Result> result type
 */
public abstract class WrapperAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    /**
     * Execute AsyncTask based on OS version
     * 
     * @param params task parameters
     * @return this
     */
    public final AsyncTask<Params, Progress, Result> executeEX(Params... params) {
        try {
            // API 10 and older use plain execute. Newer versions call executeOnExecutor with
            // THREAD_POOL_EXECUTOR so tasks run in parallel instead of serially.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) { // Gingerbread and older
                execute(params);
            } else { // newer than Gingerbread
                // Looked up by reflection at runtime, through the public AsyncTask method.
                Method method = super.getClass().getMethod("executeOnExecutor",
                        Executor.class, Object[].class);
                Executor exec = (Executor) super.getClass()
                        .getField("THREAD_POOL_EXECUTOR").get(null);
                method.invoke(this, exec, params);
            }
        } catch (Exception e) {
            // The task did not start (run twice, or the lookup failed): the caller is told
            throw new IllegalStateException("executeEX: the task did not start", e);
        }
        return this;
    }

}
