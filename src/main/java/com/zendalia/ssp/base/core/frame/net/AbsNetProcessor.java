/*
 * Turns a subclass's task into scheduled work. process asks createNetTask for a task, makes this
 * processor the task's listener, and hands the task to the TaskManager if one was set, or
 * otherwise to a thread pool chosen by the subclass type.
 */
package com.zendalia.ssp.base.core.frame.net;

import com.zendalia.ssp.base.core.download.DownloadProcessor;
import com.zendalia.ssp.base.core.frame.schedule.TaskManager;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdProcessor;
import com.zendalia.ssp.base.utils.LogUtils;

public abstract class AbsNetProcessor implements NetTaskListener {

    private TaskManager mTaskManager = null;

    public void setNetTaskManager(TaskManager taskManager) {
        mTaskManager = taskManager;
    }

    public void process() {
        AbsNetTask netTask = createNetTask();
        LogUtils.d(netTask.getName() + "  start process");
        netTask.setListener(this);
        // setNetTaskManager must be called before process for the manager to be used; without it,
        // download and ad-request processors get their own pools and everything else goes to the
        // long pool.
        if (mTaskManager != null) {
            mTaskManager.addTask(netTask);
        } else {

            if (this instanceof DownloadProcessor) {
                LogUtils.d("当前任务是下载任务");
                ThreadManager.getDownloadPool().execute(netTask);
            } else if (this instanceof RequestAdProcessor) {
                LogUtils.d("当前任务是请求广告");
                ThreadManager.getRequestAdPool().execute(netTask);
            } else {
                ThreadManager.getLongPool().execute(netTask);
            }
        }
    }

    /**
     * 创建任务的方法,由使用者进行实现
     */
    protected abstract AbsNetTask createNetTask();

}
