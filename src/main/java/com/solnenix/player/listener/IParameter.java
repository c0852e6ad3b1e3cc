/*
 * Carries a result code and text, such as 20001 with an order id.
 */
package com.solnenix.player.listener;

public class IParameter {
    public int code;
    public String msg;

    public IParameter(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
