/*
 * Gson model of a reply with a boolean under the key "status" and text under "message", read
 * through getters and with no setters.
 */
package com.quaberix.uvapay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String msg;

    public Boolean getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
