package com.cyledor.android.stats;

import java.util.ArrayList;

// 一个appId下的全部监听者;ConfigSyncManager每个appId只保存一个监听者
final class ConfigListenerList implements CocoaConfigListener {

    private final ArrayList<CocoaConfigListener> listeners = new ArrayList<CocoaConfigListener>();

    synchronized void add(CocoaConfigListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onConfigChanged() {
        ArrayList<CocoaConfigListener> copy;
        synchronized (this) {
            // Copy under the lock and call outside it, so a listener may add another listener
            // without a ConcurrentModificationException; one added during a call is only told of
            // the next change.
            copy = new ArrayList<CocoaConfigListener>(listeners);
        }
        for (CocoaConfigListener listener : copy) {
            listener.onConfigChanged();
        }
    }
}
