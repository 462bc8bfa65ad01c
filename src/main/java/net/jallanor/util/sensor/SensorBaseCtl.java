/*
 * Base for sensor controllers: holds the Context, the task manager and one change listener. Each
 * notifyChange call from a subclass becomes an ApiTask, which calls the listener with this
 * controller when the task manager runs it.
 */
package net.jallanor.util.sensor;

import android.content.Context;

import net.jallanor.util.task.ApiTask;
import net.jallanor.util.task.ApiTaskManager;

public class SensorBaseCtl {
    private ApiTaskManager mApiTaskManager;
    private Context mContext;
    private OnSensorChangeListener mOnSensorChangeListener;

    public SensorBaseCtl(Context context,ApiTaskManager apiTaskManager) {
        mApiTaskManager = apiTaskManager;
        mContext = context;
    }

    private class OnChangeData extends ApiTask {
        private OnSensorChangeListener mOnSensorChangeListener;

        public OnChangeData(Context context, OnSensorChangeListener onSensorChangeListener) {
            super(context);
            mOnSensorChangeListener = onSensorChangeListener;
        }

        @Override
        public void doBackground() {
            if (mOnSensorChangeListener != null) {
                mOnSensorChangeListener.onSensorChange(SensorBaseCtl.this);
            }
        }
    }

    protected void notifyChange() {

        // The listener is captured when the task is created, so replacing it later does not affect
        // tasks already queued; a null listener gives a task that does nothing.
        ApiTask apiTask = new OnChangeData(mContext, mOnSensorChangeListener);

        mApiTaskManager.setApi(apiTask);
    }

    protected Context getContext() {
        return mContext;
    }

    public void setOnChangeDataListener(OnSensorChangeListener onSensorChangeListener) {
        mOnSensorChangeListener = onSensorChangeListener;
    }
}
