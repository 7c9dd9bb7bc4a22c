/*
 * Pure string function with no state. Example: "abc" is repeated to "abcabcabcabc", indices 0, 5
 * and 10 give "acb", and an empty input gives "".
 */
package fusion.mj.communal.utils.various;

public class KeyUtils {

    /**
     * 输入重复四遍后每隔5位取一个字符,最多16位作为密钥（H5 支付链接与请求签名共用）
     */
    public static String deriveKey(String s) {
        s = s + s + s + s;

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0, j = s.length(); i <= j - 1; i += 5) {
            if (stringBuilder.length() < 16) {
                stringBuilder.append(s.charAt(i));
            } else {
                break;
            }
        }
        return stringBuilder.toString();
    }
}
