/*
 * Runs a Callable as a FutureTask inside an AsyncTask, so the work runs on a background thread and
 * the result reaches onPostExecute on the main thread. From Honeycomb on, tasks go to a shared
 * ThreadPoolExecutor; older versions use AsyncTask.execute. If the callable throws, the
 * ExecutionException is logged and sent through MainHandler to the task's onError on the main
 * thread. The task is then cancelled, so AsyncTask calls onCancelled instead of onPostExecute for
 * that run.
 */
package com.cyvivan.electrombile.http;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 在自定义线程池中执行 FutureTask，并通过 AsyncTask 回传结果
 */
public class AsyncFutureRunner<V>
{

    /**
     * A FutureTask runs at most once, so executing the same runner again returns the first result
     * without calling the callable again.
     */
    private final FutureTask<V> futureTask;

    private static final int coreCount = Runtime.getRuntime().availableProcessors();
    private static final int minPoolSize = coreCount + 2;
    /**
     * Example: with 4 cores the core size is 6 and the maximum is 10.
     */
    private static final int maxPoolSize = coreCount * 2 + 2;

    /**
     * Because the queue is unbounded, tasks beyond the core size wait in the queue rather than
     * starting extra threads, so at most minPoolSize threads run at once.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(minPoolSize, maxPoolSize, 1, TimeUnit.SECONDS,
                                                                           new LinkedBlockingQueue<Runnable>());


    /**
     * Bound to the main looper, so onError runs on the UI thread whichever pool thread posted the
     * message.
     */
    private static final Handler mainHandler = new MainHandler();

    public AsyncFutureRunner(Callable<V> callable)
    {
        this.futureTask = new FutureTask<>(callable);
    }

    public AsyncTask<Future<V>, Void, V> execute(ResultTask<V> task)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
               ? executeOn(task, executor)
               : task.execute((Future<V>) futureTask);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AsyncTask<Future<V>, Void, V> executeOn(ResultTask<V> task, ExecutorService executor)
    {
        return task.executeOnExecutor(executor, futureTask);
    }

    public static abstract class ResultTask<V> extends AsyncTask<Future<V>, Void, V>
    {
        /**
         * Final, so subclasses cannot change how the future is run; they only receive the result
         * in onPostExecute or the failure in onError.
         */
        @SafeVarargs
        @Override
        protected final V doInBackground(Future<V>... params)
        {
            return runFuture(params);
        }

        protected abstract void onPostExecute(V result);

        /**
         * Called on the main thread when the associated Future throws an exception
         * @param error given
         */
        protected void onError(Throwable error)
        {
        }

        /**
         * @param futures FutureTask itself
         * @return result if the Future.get() doesn't throws an exception
         */
        @SafeVarargs
        protected final V runFuture(Future<V>... futures)
        {
            // Only futures[0] is used, and it must be a FutureTask or the cast throws. It runs on
            // this task's own thread, so no pool thread waits for another one.
            FutureTask<V> futureTask;
            V result = null;
            try
            {
                futureTask = (FutureTask<V>) futures[0];
                futureTask.run();
                // get() does not block here, because run() has already completed the task on this
                // same thread.
                result = futureTask.get();
            }
            catch (ExecutionException exception)
            {
                Log.e(AsyncFutureRunner.class.getName(), "Unable to perform async task, cancelling…", exception);
                final Message msg =
                        mainHandler.obtainMessage(MainHandler.MSG_ERROR, new Pair<>(this, exception));
                mainHandler.sendMessage(msg);
                // cancel(true) makes AsyncTask call onCancelled rather than onPostExecute, so a
                // failed run reaches the caller only through onError.
                cancel(true);
            }
            catch (InterruptedException exception)
            {
            }
            // null after an interruption or a failure.
            return result;
        }
    }

    private static class MainHandler extends Handler
    {
        private static final int MSG_ERROR = 1;

        public MainHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message)
        {
            if (message.what == MSG_ERROR)
            {
                // Uses the raw ResultTask type because one handler serves tasks of every result
                // type.
                Pair<ResultTask, Throwable> pair = (Pair<ResultTask, Throwable>) message.obj;
                pair.first.onError(pair.second);
            }
        }
    }
}
