/*
 * Holds string constants used as on-screen text. Several of them are empty, and two hold the
 * literal words title and message. Because they are compile-time constants, other classes copy the
 * values into their own compiled code, so changing a value requires recompiling the classes that
 * use it.
 */
package fusion.mj.communal.ui.base;

public class PermissionTexts
{
    public static final String permissionDeniedText = "\u5df2\u7981\u7528\u6743\u9650\uff0c\u8bf7\u624b\u52a8\u6388\u4e88";
    public static final String storagePermissionDeniedText = "\u5b58\u50a8\u3001\u8bbe\u5907\u4fe1\u606f\u6743\u9650\u5df2\u7981\u7528\uff0c\u9700\u524d\u5f80\u8bbe\u7f6e\u5f00\u542f,\u624d\u80fd\u6b63\u5e38\u4f53\u9a8c\u6e38\u620f\uff0c\u82e5\u6709\u7591\u95ee\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
    public static final String goToSetting = "Go to Setting";
    public static final String blankTextD = "";
    public static final String newVersionText = "\u68c0\u6d4b\u5230\u65b0\u7248\u672c";
    public static final String blankTextF = "";
    public static final String blankTextG = "";
    public static final String blankTextH = "";
    public static final String updatePromptText = "\u8bf7\u8fdb\u884c\u66f4\u65b0\u4e0b\u8f7d!";
    public static final String titleText = "title";
    public static final String messageText = "message";
    public static final String blankTextL = "";
    public static final String blankTextM = "";
    public static final String blankTextN = "";
    public static final String blankTextO = "";
}
