/*
 * Runs queued ApiTask objects on a fixed number of worker threads that share one linked list as
 * both queue and monitor. setApi and setApiFirst add a task at the tail or the head and wake one
 * waiting worker. A worker takes the head under the lock, then calls onStart, doBackground and
 * onStop outside it, so other workers can keep taking tasks. Workers leave their loop when
 * finishApi clears running or when reset has put a new pool array in place, and subclasses can
 * hook onQueueEmpty and onWorkerExit.
 */
package net.jallanor.util.task;

import java.util.LinkedList;

import net.jallanor.util.develop.Debug;

public class ApiTaskManager {
    /**
     * Holds the ApiTask entries and is the monitor for every wait and notify call.
     */
    private LinkedList mQueue;
    private PoolWorker[] mThreads;
    private String mName="";
    private int mThreadCount;
    boolean running = true;

    /**
     * コンストラクタ
     */
    public ApiTaskManager() {
        this(1);//スレッド1つで初期化
    }

    /**
     * Workers start at once; a count of zero creates none, so queued tasks would never run.
     */
    public ApiTaskManager(int nThreads) {
        mQueue = new LinkedList();
        createPoolWorker(nThreads);
    }

    /**
     * キューを生成し処理スレッドを実行します
     */
    private void createPoolWorker(int nThreads) {
        mThreadCount = nThreads;
        mThreads = new PoolWorker[nThreads];

        for (int i = 0; i < nThreads; i++) {
            mThreads[i] = new PoolWorker();
            mThreads[i].start();
        }
    }

    /**
     * キューをクリア
     **/
    public void clearApi() {
        synchronized (mQueue) {
            mQueue.notify();
            mQueue.clear();
        }
    }


    /**
     * 処理スレッドを終了
     **/
    public void finishApi() {
        synchronized (mQueue) {
            // notifyAll wakes every waiting worker so each one sees the flag and exits.
            running = false;
            mQueue.notifyAll();
        }
    }

    /**
     * リセット
     **/
    public void reset() {
        synchronized (mQueue) {
            running = true;
            mQueue.clear();
            // The replaced workers see that mThreads no longer holds their pool and leave their
            // loop; the new workers keep running.
            createPoolWorker(mThreadCount);
            mQueue.notifyAll();
        }
    }

    /**
     * キューの１番目にapiタスクを追加
     */
    public void setApiFirst(ApiTask api) {
        synchronized (mQueue) {
            mQueue.addFirst(api);
            mQueue.notify();
        }
    }

    /**
     * キューの最後にapiタスクを追加
     */
    public void setApi(ApiTask api) {
        synchronized (mQueue) {
            mQueue.addLast(api);
            mQueue.notify();
        }
    }

    /**
     * Pool用スレッド
     */
    private class PoolWorker extends Thread {
        /**
         * Set when the worker is constructed, after createPoolWorker has stored the new array, so
         * it marks which pool this worker belongs to.
         */
        private final PoolWorker[] mPool = mThreads;

        private boolean isStopped() {
            return !running || mPool != mThreads;
        }

        @Override
        public void run() {
            ApiTask api;
            while (!isStopped()) {
                synchronized (mQueue) {
                    while (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException ex) {
                        }
                        // After any wake-up the stop state is checked before the queue, so
                        // finishApi ends a waiting worker even if tasks remain; when running is
                        // false the remaining tasks are dropped.
                        if (isStopped()) {
                            if (!running) mQueue.clear();
                            onWorkerExit();
                            return;
                        }
                    }
                    //処理中のApi
                    api = (ApiTask) mQueue.removeFirst();
                }
                // A null entry only appears if null was enqueued; it is logged and skipped.
                if (api != null) {
                    api.onStart(ApiTaskManager.this);
                    api.doBackground();
                    api.onStop();
                }else{
                    Debug.Error("ApiTask null");
                }
                // Checked after the task finishes; onQueueEmpty is then called outside the lock,
                // on this worker's thread.
                boolean isEmpty=false;
                synchronized (mQueue) {
                    isEmpty=mQueue.isEmpty();
                }
                if(isEmpty)
                    onQueueEmpty();
            }
            if (!running) mQueue.clear();
            onWorkerExit();
        }
    }

    protected void onQueueEmpty(){

    }

    protected void onWorkerExit(){
    }

    public void setName(String name){
        this.mName=name;
    }
}
