/*
 * Activity base class that hands task execution and cancellation to an AsyncTaskManager it creates
 * with this activity, and gives empty task callbacks for subclasses to override. Only the error
 * callback does work: it dismisses and drops the shared wait dialog, then shows a short
 * network-failure toast.
 */
package com.bellebex.yacapp.TaskManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import java.net.SocketException;

/**异步任务
 */
public class TaskBaseActivity extends Activity implements ISupportAsyncTask{

	/**异步任务管理器*/
	private AsyncTaskManager _taskManager = null;
	//等待对话框
	protected ProgressDialog _waitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**获取异步任务管理器 */
	private AsyncTaskManager getTaskManager(){
		// Built on the first call and reused after, so each activity keeps one manager.
		if(_taskManager == null){
			_taskManager = new AsyncTaskManager(this);
		}
		return _taskManager;
		
	}
	/**自动执行异步任务
	 * */
	public String executeAsyncTask(){		
		return getTaskManager().executeAsyncTask();
	}
	public String executeAsyncTask(String id){		
		return getTaskManager().executeAsyncTask(id);
	}
	/**自动执行异步任务
	 * */
	@Override
	public String executeAsyncTask(String taskName,Object[] parameters){		
		return getTaskManager().executeAsyncTask(taskName,parameters);
	}

	public void cancelAsyncTask(){
		getTaskManager().cancelAsyncTask();
	}
	/**
	 * 取消异步任务
	 * @param id 任务ID
	 */
	@Override
	public void cancelAsyncTask(String id){
		getTaskManager().cancelAsyncTask(id);
	}
	/**
	 * 异步任务开始回调方法
	 * @param id 任务ID
	 */
	@Override
	public void onAsyncTaskStart(String id, Object[] parameters){
		
	}
	/**
	 * 后台处理
	 */
	@Override
	public Object onAsyncTaskInBackground(String id,Object[] parameters) throws Exception{
		// Default gives null as the task result; subclasses do their background work here.
		return null;		
	}
	/**
	 * 异步任务结束回调
	 */
	@Override
	public void onAsyncTaskEnd(String taskId,String taskName,Object[] parameters,Object result){
		
	}
	/**
	 * 异步任务被取消回调方法
	 */
	@Override
	public void onAsyncTaskCancelled(String taskName){
		
	}
	/**
	 * 异步任务异常回调方法
	 */
	@Override
	public void onAsyncTaskError(String taskId,String methodName,Exception e)
	{
		// Cleared to null so a later error callback does not dismiss the same dialog again.
		if(_waitDialog != null)
		{
			_waitDialog.dismiss();	
			_waitDialog = null;
		}
		// With a null exception the dialog is still closed but no toast is shown.
		if(e != null)
		{
			String msg = null;
			// SocketTimeoutException is an InterruptedIOException, not a SocketException, so
			// timeouts fall past this check to the string test below.
			if(e instanceof SocketException)
			{
				msg = "当前网络不给力，请稍后重试";
			}else if(e.toString().contains("SocketTimeoutException"))
			{
				//java.net.SocketTimeoutException                            
				msg = "请求超时,请稍后重试";
				
			}								
			else
			{
				msg = "当前网络不给力，请稍后重试";
			}
			if(msg != null && msg.equals("") == false)
			{
				Toast.makeText(TaskBaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
