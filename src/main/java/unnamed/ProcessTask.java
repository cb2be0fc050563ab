/*
 * Runnable that, when run, passes the stored owner, target and list to the callback's handle
 * method.
 */
package unnamed;

import java.util.ArrayList;

public final class ProcessTask implements Runnable {
    public final byte mode;
    public final TaskOwner owner;
    public final TaskCallback callback;
    public final TaskTarget target;
    public final ArrayList list;

    public ProcessTask(TaskOwner taskOwner, TaskCallback taskCallback, TaskTarget taskTarget, ArrayList arrayList, byte b) {
        this.mode = b;
        this.owner = taskOwner;
        this.callback = taskCallback;
        this.target = taskTarget;
        this.list = arrayList;
    }

    @Override
    public final void run() {
        // Mode 0, 1 and any other value all make the same handle call, so the mode byte does not
        // change what run does.
        switch (this.mode) {
            case 0:
            default:
                this.callback.handle(this.owner, this.target, this.list);
                return;
            case 1:
                this.callback.handle(this.owner, this.target, this.list);
                return;
        }
    }
}
