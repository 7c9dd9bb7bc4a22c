/*
 * Hashes strings with MD5 into lowercase hex and holds one random token per process, derived from
 * the start time and a random number when the class loads.
 */
package fusion.mj.communal.utils.encode;

import java.security.MessageDigest;
import java.util.Random;

public class MD5Provider {

    /**
     * 进程内固定的随机串：启动时刻加随机数的 md5，只算一次
     */
    public static String sTimeRandomMd5 = md5string(System.currentTimeMillis() + "" + new Random().nextInt());

    /**
     * UTF-8 字节的 md5，小写十六进制；失败时返回 null
     */
    public static String md5string(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns signed bytes into 0 to 255, so a byte of -1 prints as
                // "ff"; the result is always 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Null content throws inside the try block and also ends up here as null.
            return null;
        }
    }
}
