/*
 * Holds the JalvaTiaService given at construction, so each config-loaded event from ConfigCallback
 * reaches that same service instance.
 */
package com.jalvatia.engine;

import com.jalvatia.v4.b.ConfigCallback;

/**
 * Forwards ConfigCallback to JalvaTiaService.handleCallback.
 */
class ServiceCallbackAdapter implements ConfigCallback {
    final JalvaTiaService service;

    ServiceCallbackAdapter(JalvaTiaService service) {
        this.service = service;
    }

    @Override
    public void onConfigLoaded() {
        this.service.handleCallback();
    }
}
