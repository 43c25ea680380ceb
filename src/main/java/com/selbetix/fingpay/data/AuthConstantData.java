/*
 * A read-only holder of RD capture settings, all kept as strings. It has no setters or constructor
 * arguments, so its values are filled only when it is built from its stored JSON.
 */
package com.selbetix.fingpay.data;

/**
 * Capture settings for the RD service, kept as JSON under AUTH_CONSTANT_DATA.
 */
public class AuthConstantData {

    private String fCount;
    private String fType;
    private String format;
    private String fingerpos;
    /**
     * The timeout is text, so any numeric use must parse it first.
     */
    private String timeout;
    private String env;
    /**
     * If the JSON lacks wadh, this stays null.
     */
    private String wadh;

    public String getfCount() {
        return fCount;
    }

    public String getfType() {
        return fType;
    }

    public String getFormat() {
        return format;
    }

    public String getFingerpos() {
        return fingerpos;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getEnv() {
        return env;
    }

    public String getWadh() {
        return wadh;
    }
}
