package jp.obbeza.common.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * <pre>
 * 並列実行を考慮した拡張AsyncTask
 * 基本的に旧仕様の挙動をするAsyncTaskです。
 *  
 * javaでは多重継承ができないので、
 * 既にAsyncTaskを継承しているクラスが本クラスを継承する場合など、
 * 代わりとして利用して下さい。
 * 
 * 使い方は旧AsyncTaskそのものですが、
 * もし、必要な場合は対応するメソッドのコメントを参照して下さい。
 * </pre>
 */
public abstract class ParallelsAsyncTask<Params, Progress, Result> {
	/**
	 * Each wrapper owns one AsyncTask, so like AsyncTask it can be executed only once.
	 */
	private InnerTask<Params, Progress, Result> mTask = new InnerTask<Params, Progress, Result>(this);
	protected abstract Result doInBackground(Params... params);
	protected void onPreExecute(){}
	protected void onPostExecute(Result result){}
	protected void onProgressUpdate(Progress... values){}
	/**
	 * As in AsyncTask, a subclass that overrides only onCancelled() hears of the cancellation too.
	 */
	protected void onCancelled(Result result){ onCancelled(); }
	protected void onCancelled(){}

	public final boolean cancel(boolean mayInterruptIfRunning){
		return mTask.cancel(mayInterruptIfRunning);
	}

	/**
	 * Executes the task with the specified parameters.
	 * The task returns itself (this) so that the caller can keep a reference
	 * to it.
	 * <br>
	 * On API level 11 or later the task runs on THREAD_POOL_EXECUTOR
	 * so that multiple tasks can run in parallel; otherwise AsyncTask#execute is used.
	 *
	 * @param params		The parameters of the task.
	 * @return				This instance of AsyncTask.
	 * @throws IllegalStateException If getStatus() returns either
	 *				AsyncTask.RUNNING or AsyncTask.FINISHED.
	 *				
	 * @see AsyncTask#executeOnExecutor(Executor, Object[])
	 * @see AsyncTask#execute(Object[])
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ParallelsAsyncTask<Params, Progress, Result> execute(Params... params) {
		// From API 11 the default executor is serial, so THREAD_POOL_EXECUTOR is passed to let
		// tasks run in parallel; below 11 the plain execute already runs on a pool.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			mTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else {
			mTask.execute(params);
		}
		return this;
	}

	/**
	 * Runs the task with the specified parameters.
	 * The task returns itself (this) so that the caller can keep a reference
	 * to it.
	 *
	 * @param exec			The executor to use.
	 * <br>
	 * AsyncTaskの汎用Executorのモード。
	 * THREAD_POOL_EXECUTOR	: 並列処理。
	 * SERIAL_EXECUTOR		: 旧AsyncTaskと同じ処理モード。
	 *
	 * @param params		the parameters of the task.
	 * @return				This instance of AsyncTask.
	 * @throws IllegalStateException If getStatus() returns either
	 *				AsyncTask.RUNNING or AsyncTask.FINISHED.
	 * @see 				Executor
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ParallelsAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		// Calls executeOnExecutor directly with no version check, so it is usable only on API 11
		// or later.
		mTask.executeOnExecutor(exec, params);
		return this;
	}

	/**
	 * Waits if necessary for the computation to complete, and then retrieves
	 * its result.
	 *
	 * @return			The computed result.
	 * @throws InterruptedException If the current thread was interrupted
	 *				while waiting.
	 * @throws ExecutionException If the computation threw an exception.
	 *
	 * @see AsyncTask#get()
	 */
	public Result get () throws InterruptedException, ExecutionException{
		return mTask.get();
	}

	/**
	 * Waits if necessary for at most the given time for the computation
	 * to complete, and then retrieves its result.
	 *
	 * @param timeout		Time to wait before cancelling the operation.
	 * @param unit			The time unit for the timeout.
	 * @return				The computed result.
	 * @throws InterruptedException If the current thread was interrupted
	 *				while waiting.
	 * @throws ExecutionException If the computation threw an exception.
	 * @throws TimeoutException		If the wait timed out.
	 *
	 * @see AsyncTask#get(long, TimeUnit)
	 */
	public Result get (long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return mTask.get(timeout,  unit);
	}

	/**
	 * Returns the current status of this task.
	 *
	 * @return	The current status.
	 *
	 * @see AsyncTask#getStatus()
	 */
	public AsyncTask.Status getStatus(){
		return mTask.getStatus();
	}

	/**
	 * Returns true if this task was cancelled before it completed normally.
	 *
	 * @see AsyncTask#isCancelled()
	 */
	public boolean isCancelled(){
		return mTask.isCancelled();
	}

	/**
	 * publishProgress is protected final in AsyncTask, so the wrapper reaches it through
	 * InnerTask.callPublishProgress.
	 */
	protected final void publishProgress(Progress... values)
	{
		mTask.callPublishProgress(values);
	}

	/**
	 * A static nested class with an explicit back reference keeps this callback forwarding apart
	 * from the wrapper's own public API.
	 */
	private static class InnerTask<Params, Progress, Result>
	extends android.os.AsyncTask<Params, Progress, Result> {
		private ParallelsAsyncTask<Params, Progress, Result>		mWrapper				= null;

		InnerTask(ParallelsAsyncTask<Params, Progress, Result> wrapper){
			super();
			mWrapper = wrapper;
		}

		@Override
		protected Result doInBackground(Params... params) {
			return mWrapper.doInBackground(params);
		}

		@Override
		protected void onPreExecute() {
			mWrapper.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			mWrapper.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			mWrapper.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled(Result result) {
			mWrapper.onCancelled(result);
		}

		@Override
		protected void onCancelled() {
			mWrapper.onCancelled();
		}

		void callPublishProgress(Progress... values){
			publishProgress(values);
		}
	}
}
