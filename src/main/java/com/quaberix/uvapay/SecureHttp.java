/*
 * Two string helpers: one reverses the characters, the other Base64-encodes the UTF-8 bytes;
 * SearchRemitter applies them in that order.
 */
package com.quaberix.uvapay;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SecureHttp {

    public String reversestring(String text) {
        return new StringBuilder(text).reverse().toString();
    }

    public String base64encryp(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
