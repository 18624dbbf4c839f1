/*
 * Base Fragment that keeps the host Activity, builds a progress dialog when attached and dismisses
 * it when destroyed, and offers helpers for the login check and for network error toasts.
 * Asynchronous work goes through one lazily created AsyncTaskManager, which is built with this
 * fragment as its ISupportAsyncTask. The callback hooks here are empty, so subclasses override the
 * ones they need.
 */
package com.bellebex.yacapp.icounts;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.TaskManager.AsyncTaskManager;
import com.bellebex.yacapp.TaskManager.ISupportAsyncTask;
import com.bellebex.yacapp.activities.VerifyActivity;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.MyProgressDialog;
import com.bellebex.yacapp.views.MyToast;

public class BaseFragment extends Fragment implements ICounts,ISupportAsyncTask {

    /** 当前页面的Activity */
    protected Activity mActivity;

    /*** 加载数据提示框*/
    protected MyProgressDialog myProgressDialog;

    /* AsyncTask Manager */
    private AsyncTaskManager _taskManager;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // mActivity and the dialog stay null until onAttach runs, so the helpers below depend on
        // the fragment being attached first.
        myProgressDialog=MyProgressDialog.createDialog(mActivity);
    }


    /**
     * 判断是否打开登录界面
     *@return boolean true打开登录界面
     */
    protected boolean judgeOpenLoginActivity() {
        boolean res = false;
        // Returns true after starting VerifyActivity, so a caller can stop its own action when the
        // user is not logged in.
        if (!Utils2.isLogin()) {
            Intent intent = new Intent(mActivity, VerifyActivity.class);
            startActivity(intent);
            res = true;
        }
        return res;
    }

    /**
     * 链接网络错误
     */
    protected void handlePARSERJSON_NET_FAILURE(String msg) {
        // No toast is shown for a null or empty message, or before the fragment is attached.
        if (!TextUtils.isEmpty(msg)&&mActivity!=null)
            MyToast.makeText(mActivity, R.color.pay_color, msg, 1000L).show();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the fragment.
        dismissDialog();
    }


    /*** 隐藏加载数据对话框*/
    protected void dismissDialog() {
        // The dialog is null if onAttach never ran.
        if (myProgressDialog != null) {
            if (myProgressDialog.isShowing())
                myProgressDialog.dismiss();
        }
    }

    /*************
     * -- AsyncTask
     *************/

    private AsyncTaskManager getTaskManager() {
        // One manager is created on first use and reused for every later execute or cancel call.
        if (_taskManager == null) {
            _taskManager = new AsyncTaskManager(this);
        }
        return (_taskManager);
    }

    @Override
    public String executeAsyncTask(String taskName, Object[] params) {
        return (getTaskManager().executeAsyncTask(taskName, params));
    }

    @Override
    public void cancelAsyncTask(String taskId) {
        getTaskManager().cancelAsyncTask(taskId);
    }

    @Override
    public void onAsyncTaskStart(String taskName, Object[] params) {
    }

    @Override
    public Object onAsyncTaskInBackground(String taskName, Object[] params)
            throws Exception {
        // By default there is no background work and the result is null.
        return (null);
    }

    @Override
    public void onAsyncTaskEnd(String taskId, String taskName, Object[] params,
                               Object result) {
    }

    @Override
    public void onAsyncTaskCancelled(String taskName) {
    }

    @Override
    public void onAsyncTaskError(String taskId, String taskName, Exception e) {
    }
}
