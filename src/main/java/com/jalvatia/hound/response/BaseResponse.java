/*
 * Base for parsed server replies: holds a state string, "0" until a subclass's parse sets it.
 */
package com.jalvatia.hound.response;

public abstract class BaseResponse {
    protected String state = "0";


    public String getState() {
        return state;
    }

    public abstract void parse(String json);

    public void setState(String state) {
        this.state = state;
    }
}
