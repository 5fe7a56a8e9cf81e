package com.norratro.utils.android;

import com.norratro.example.WrapperAsyncTask;

/**
 * AsyncTask base of the SDK: the same as WrapperAsyncTask, whose executeEX runs tasks in parallel
 * on newer OS versions.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends WrapperAsyncTask<Params, Progress, Result> {
}
