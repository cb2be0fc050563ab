/*
 * Thread whose behaviour depends on the constructor that built it. The name-only constructor sets
 * type 0: a loop that takes expired tasks from a shared queue under TaskBase's lock and times them
 * out. The group constructor sets type 1: the thread drops its priority and blocks in wait until
 * interrupted.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public final class WorkerThread extends Thread {
    public final byte type;

    public WorkerThread(String str) {
        super(str);
        this.type = (byte) 0;
    }

    public WorkerThread(ThreadGroup threadGroup, String str) {
        super(threadGroup, str);
        this.type = (byte) 1;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                // fire expired tasks until the queue head sentinel is returned
                while (true) {
                    // An interrupt while waiting for the next task is swallowed, and the loop
                    // tries again.
                    try {
                        ReentrantLock lock = TaskBase.lock;
                        lock.lock();
                        TaskBase next;
                        try {
                            // The head sentinel ends the loop; head is cleared while the lock is
                            // still held.
                            next = TaskQueue.awaitNext();
                            if (next == TaskBase.head) {
                                TaskBase.head = null;
                                return;
                            }
                        } finally {
                            lock.unlock();
                        }
                        if (next != null) {
                            // timedOut runs after the lock is released, so the callback does not
                            // hold the shared lock.
                            next.timedOut();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
            default:
                android.os.Process.setThreadPriority(19);
                // park at lowest priority until interrupted
                synchronized (this) {
                    try {
                        while (true) {
                            // wait releases this thread's own monitor, so a notify only restarts
                            // the wait; only an interrupt ends the loop.
                            wait();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
                return;
        }
    }
}
