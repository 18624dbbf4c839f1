/*
 * Runs named background jobs for one owner on a cached thread pool that every manager shares, and
 * reports each outcome back on the main thread. executeAsyncTask records a Task under a generated
 * ID, tells the owner it started, then submits it. The Task calls the owner's background method
 * and posts a main-thread callback that delivers either the result or the caught exception. The
 * task map is shared by the caller, the worker and that callback. Whichever of cancellation or
 * completion removes an ID first decides which owner callback fires.
 */
package com.bellebex.yacapp.TaskManager;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步任务管理器: 后台线程执行 owner.onAsyncTaskInBackground, 结果、异常、取消在UI线程回调 owner
 */
public class AsyncTaskManager {

	private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

	private ISupportAsyncTask mOwner;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** 任务ID → 任务 */
	private Map<String, Task> mTasks = new HashMap<String, Task>();
	private int mCount = 0;

	public AsyncTaskManager(ISupportAsyncTask owner) {
		mOwner = owner;
	}

	/** 执行名为 taskName 的任务, 返回任务ID */
	public String executeAsyncTask(String taskName, Object[] params) {
		// IDs are the task name plus a per-manager counter, e.g. the third call with name "sync"
		// yields "sync_3"; a null name gives "null_3".
		String taskId = taskName + "_" + (++mCount);
		Task task = new Task(taskId, taskName, params);
		synchronized (mTasks) {
			mTasks.put(taskId, task);
		}
		mOwner.onAsyncTaskStart(taskName, params);
		// The Task is in the map before submit, so a cancel right after this call still finds it;
		// future is assigned only after submit, hence the null check when cancelling.
		task.future = mExecutor.submit(task);
		return taskId;
	}

	/** 执行名为 id 的任务, 无参数 */
	public String executeAsyncTask(String id) {
		return executeAsyncTask(id, null);
	}

	public String executeAsyncTask() {
		return executeAsyncTask(null, null);
	}

	/** 取消任务 */
	public void cancelAsyncTask(String id) {
		Task task;
		synchronized (mTasks) {
			task = mTasks.remove(id);
		}
		if (task != null) {
			task.cancelled = true;
			if (task.future != null)
				task.future.cancel(true);
			mOwner.onAsyncTaskCancelled(task.taskName);
		}
	}

	/** 取消全部任务 */
	public void cancelAsyncTask() {
		String[] ids;
		synchronized (mTasks) {
			ids = mTasks.keySet().toArray(new String[0]);
		}
		for (String id : ids) {
			cancelAsyncTask(id);
		}
	}

	private class Task implements Runnable {
		final String taskId;
		final String taskName;
		final Object[] params;
		volatile boolean cancelled;
		Future<?> future;

		Task(String taskId, String taskName, Object[] params) {
			this.taskId = taskId;
			this.taskName = taskName;
			this.params = params;
		}

		@Override
		public void run() {
			Object result = null;
			Exception error = null;
			try {
				result = mOwner.onAsyncTaskInBackground(taskName, params);
			} catch (Exception e) {
				error = e;
			}
			final Object fResult = result;
			final Exception fError = error;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// 已取消的任务不再回调
					synchronized (mTasks) {
						if (cancelled || mTasks.remove(taskId) == null)
							return;
					}
					if (fError != null) {
						mOwner.onAsyncTaskError(taskId, taskName, fError);
					} else {
						mOwner.onAsyncTaskEnd(taskId, taskName, params, fResult);
					}
				}
			});
		}
	}
}
