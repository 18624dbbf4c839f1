package com.bellebex.yacapp.TaskManager;

/**
 * 异步任务接口定义
 */
public interface ISupportAsyncTask {

	/**自动执行异步任务
	 * */
	String executeAsyncTask(String taskName,Object[] parameters);
	/**
	 * 取消异步任务
	 * @param  id 任务ID
	 */
	void cancelAsyncTask(String id);
	/**
	 * 异步任务开始回调方法
	 * @param  id 任务ID
	 */
	void onAsyncTaskStart(String id,Object[] parameters);
	/**
	 * 后台处理
	 */
	public Object onAsyncTaskInBackground(String id,Object[] parameters) throws Exception;
	/**
	 * 异步任务结束回调
	 */
	public void onAsyncTaskEnd(String taskId,String taskName,Object[] parameters,Object result);
	/**
	 * 异步任务被取消回调方法
	 */
	public void onAsyncTaskCancelled(String taskName);
	/**
	 * 异步任务异常回调方法
	 */
	public void onAsyncTaskError(String taskId,String taskName,Exception e);
}
