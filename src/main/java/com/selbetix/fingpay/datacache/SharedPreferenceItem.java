/*
 * An immutable pair of a string key and a string value, both public and final and set once in the
 * constructor.
 */
package com.selbetix.fingpay.datacache;

public class SharedPreferenceItem {

    public final String key;
    public final String value;

    public SharedPreferenceItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
