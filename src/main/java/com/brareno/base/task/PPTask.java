package com.brareno.base.task;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <pre>
 * <PPTask<Params, Result>>
 * Params: Task 가 실행될 때 받아갈 input parameter.
 * Result: Task 실행이 완료되었을 때 반환할 output parameter.
 * </pre>
 *
 * <pre>
 * 특징:
 * - completion 콜백을 사용할 수 있다.
 * - AsyncTask 타임아웃을 사용할 수 있다.
 * - Exception 을 사용할 수 있다.
 *   {@link com.brareno.base.exception}
 * </pre>
 *
 * <pre>
 * 사용 방법:
 * 1. 사용하고 싶은 Task 를 상속한다.
 * 2. doWork()을 구현한다.
 * 3. executePPTaskPool() 또는 executeDefaultTaskPool()을 실행한다.
 * </pre>
 */
public abstract class PPTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private final static PPLogger logger = PPLoggerFactory.getLogger(PPTask.class);

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    private static final Executor PP_THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final long DEFAULT_TASK_TIMEOUT = 10000; // 10 sec

    protected final long mTimeout;
    protected final PPCallback<Result> mCallback;

    private final AtomicReference<PPException> mException = new AtomicReference<>();
    private boolean mCallbackCalled = false;

    /**
     * Constructor.
     *
     * @param timeout  millisecond
     * @param callback callback
     */
    public PPTask(long timeout, PPCallback<Result> callback) {
        mTimeout = timeout;
        mCallback = callback;
    }

    /**
     * Constructor.
     *
     * @param callback callback
     */
    public PPTask(PPCallback<Result> callback) {
        this(DEFAULT_TASK_TIMEOUT, callback);
    }

    /**
     * AsyncTask method. Don't override this on the child class!
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mCallback.onPrepare();
    }

    /**
     * AsyncTask method. Don't override this on the child class!
     */
    @Override
    protected final Result doInBackground(Params... params) {
        Runnable timeoutWatcher = new Runnable() {
            @Override
            public void run() {
                if (getStatus() == AsyncTask.Status.RUNNING) {
                    mException.set(new PPTimeoutException());
                    // 쓰레드가 아닌 AsyncTask 자체 내부에서 타임 아웃 시킴.
                    cancel(true);
                }
            }
        };
        try {
            mHandler.postDelayed(timeoutWatcher, mTimeout); // 타임아웃 설정
            return doWork((params != null && params.length > 0) ? params[0] : null);
        } catch (PPException e) {
            mException.set(e);
            return null;
        } finally {
            mHandler.removeCallbacks(timeoutWatcher); // 타임아웃 해제
        }
    }

    /**
     * <pre>
     * 콜백을 전달전에 로그 먼저 남긴다.
     * onSuccess/onFail 한번만 호출되는 보장을 위해 동기화 한다.
     * onComplete 는 매번 호출된다.
     * </pre>
     */
    private synchronized void executeCallback(Result result) {
        onComplete();
        if (mCallbackCalled) {
            return;
        }
        mCallbackCalled = true;
        PPException e = mException.get();
        // 에러가 있으면 실패 콜백, 없으면 성공 콜백.
        if (e != null) {
            logger.w("Task failed execution : ", e);
            onFail(e);
        } else {
            logger.d("Task success");
            onSuccess(result);
        }

    }

    /**
     * 테스크 실행시 내부적으로 사용하는 메소드.
     *
     * @return 작업 결과
     * @throws PPException
     */
    protected abstract Result doWork(Params params) throws PPException;

    // 테스크 완료시 UI 작업.
    protected void onComplete() {
        mCallback.onComplete();
    }

    // 테스크 성공 UI 작업.
    protected void onSuccess(Result result) {
        mCallback.onSuccess(result);
    }

    // 테스크 실패시 UI 작업.
    protected void onFail(PPException e) {
        mCallback.onFail(e);
    }

    /**
     * AsyncTask method. Don't override this on the child class!
     */
    @Override
    protected void onPostExecute(Result result) {
        executeCallback(result);
    }

    /**
     * AsyncTask method. Don't override this on the child class!
     */
    @Override
    protected void onCancelled() {
        if (mException.get() == null) {
            mException.set(new PPCancelException());
        }
        executeCallback(null);
    }

    /**
     * 테스크 실행시 반드시 이 메소드를 사용한다.
     */
    public AsyncTask executePPTaskPool(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(PP_THREAD_POOL_EXECUTOR, params);
        } else {
            return execute(params);
        }
    }

    /**
     * 테스크 실행시 이 메소드를 사용한다. default pool.
     */
    public AsyncTask executeDefaultTaskPool(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            return execute(params);
        }
    }

}
