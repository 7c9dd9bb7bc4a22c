/*
 * AES in ECB mode with PKCS5 padding; the bytes are carried as URL-safe Base64 without line
 * breaks. decrypt reverses encrypt when given the same key. Any failure, from a wrong key length
 * to bad padding or null input, is caught and returned as null.
 */
package fusion.mj.communal.utils.encode;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥取 16 位 key 的 UTF-8 字节（AES-128）。
 * 密文用 URL_SAFE | NO_WRAP 的 Base64，可直接拼进 url。
 */
public class AesUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    /**
     * 失败时返回 null
     */
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key's UTF-8 bytes must be 16, 24 or 32 long; a 16-character ASCII key gives
            // AES-128, and any other length throws and yields null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            // Padding rounds the output up to whole 16-byte blocks: a 5-byte plain text becomes 16
            // bytes, which is 24 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), BASE64_FLAGS);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 失败时返回 null
     */
    public static String decrypt(String cipherText, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            // The text is Base64-decoded with the same flags it was encoded with before
            // decrypting; a mismatch throws and yields null.
            return new String(cipher.doFinal(Base64.decode(cipherText, BASE64_FLAGS)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
