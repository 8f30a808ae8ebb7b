/*
 * Polls all apps through the manager, then reposts itself on the manager's handler after the
 * current syncInterval.
 */
package com.cyledor.android.stats;

final class SyncTask implements Runnable {

    private ConfigSyncManager owner;

    SyncTask(ConfigSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        // 同步所有APP
        owner.syncAll();

        // 等待syncInterval后再次执行
        owner.handler.postDelayed(this, ConfigSyncManager.syncInterval);
    }
}
