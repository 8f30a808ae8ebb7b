/*
 * Plain enum of three constants with no fields or behavior.
 */
package com.jalvatia.engine;

enum TriggerType {

    TYPE_UNKNOWN, TYPE_USERCLICK, TYPE_TRICKY;

    private TriggerType() {
    }
}
