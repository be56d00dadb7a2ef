/*
 * Encrypts UTF-8 text with AES in CBC mode with PKCS5 padding, using a 16-byte key taken from a
 * string, and returns the ciphertext as one line of Base64 with each '+' written as "!!", the same
 * substitution UrlBuilder.encodeUrl makes for an encoded plus. Each call gets a new Cipher, so
 * calls share no state.
 */
package ir.velbelix.examapp.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    public static String encrypt(String text, String key)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // the key is cut or zero-padded to 16 bytes and also serves as the IV
        byte[] keyBytes = new byte[16];
        byte[] rawKey = key.getBytes("UTF-8");
        int len = rawKey.length;
        // Length is counted in UTF-8 bytes, so a 20-byte key keeps its first 16 and a 5-byte key
        // leaves bytes 5 to 15 as zero.
        if (len > keyBytes.length) len = keyBytes.length;
        System.arraycopy(rawKey, 0, keyBytes, 0, len);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        byte[] results = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(results, Base64.DEFAULT).replace("\n", "").replace("+", "!!");
    }
}
