/*
 * Base work unit for ApiTaskManager: it keeps a context, records its manager in onStart, and its
 * other hooks do nothing.
 */
package net.jallanor.util.task;

import android.content.Context;

public class ApiTask {

    Context context;
    ApiTaskManager manager;

    public ApiTask(Context context) {
        this.context = context;
    }
    public void onStart(ApiTaskManager manager){
        this.manager=manager;
    }
    public void onStop(){

    }

    public void doBackground(){

    }

}
