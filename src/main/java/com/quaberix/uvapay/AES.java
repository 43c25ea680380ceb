/*
 * Encrypts and decrypts request and reply strings for the servers. The helper cipher builds a new
 * Cipher for each call. encrypt and decrypt return their result and also store it in a static
 * field that the getters read back later.
 */
package com.quaberix.uvapay;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request/reply cipher shared with the server: AES-128/CBC/PKCS5 with the fixed key and IV below;
 * the cipher text travels as Base64. A failed call leaves "" as the result.
 */
public class AES {

    private static final String KEY = "uvapay@quaberix1";
    private static final String IV = "quaberix#uvapay!";

    /**
     * Latest results, shared by every caller. A getter returns whatever the most recent call
     * produced, so callers read it right after their own call on the same thread.
     */
    private static String encryptedString = "";
    private static String decryptedString = "";

    /**
     * A fresh instance per call, because a Cipher keeps state between init and doFinal, and
     * sharing one across calls would mix that state.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    public static String encrypt(String strToEncrypt) {
        String result = "";
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
            result = Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            System.out.println("Error while encrypting: " + e);
        }
        encryptedString = result;
        return result;
    }

    public static String decrypt(String strToDecrypt) {
        String result = "";
        try {
            // The input is trimmed first, so a trailing newline in a server reply does not break
            // Base64 decoding. Bad Base64, bad padding or a mismatched key all end in the catch,
            // and the result stays "".
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(strToDecrypt.trim()));
            result = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("Error while decrypting: " + e);
        }
        decryptedString = result;
        return result;
    }

    public static String getEncryptedString() {
        return encryptedString;
    }

    public static String getDecryptedString() {
        return decryptedString;
    }
}
