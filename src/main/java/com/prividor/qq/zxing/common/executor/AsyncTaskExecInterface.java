package com.prividor.qq.zxing.common.executor;

import android.os.AsyncTask;

/**
 * 封装AsyncTask执行接口，主要是执行并发的问题
 * 
 */

public interface AsyncTaskExecInterface {

    /**
     * 执行AsyncTask
     *
     * @param task
     * @param params
     * @param <T>
     */
    <T> void execute(AsyncTask<T, ?, ?> task, T... params);
}
