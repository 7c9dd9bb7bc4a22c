/*
 * Protocol and privacy response that adds two strings, a title, a description and two int values
 * to the base fields. The string fields have getters and setters. isOpen and isLogin have getters
 * only, so in this class only Gson deserialization or the initial 0 sets them.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class ProtocolInfo extends BaseResultInfo {

    @SerializedName("be_protocol")
    private String beProtocol;
    @SerializedName("be_privacy")
    private String bePrivacy;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;

    /**
     * Defaults to 0 when the "is_open" key is absent from a normally constructed object.
     */
    @SerializedName("is_open")
    private int isOpen = 0;

    /**
     * Same default of 0 for a missing "is_login".
     */
    @SerializedName("is_login")
    private int isLogin = 0;

    public ProtocolInfo() {
    }

    public String getBePrivacy() {
        return bePrivacy;
    }

    public String getBeProtocol() {
        return beProtocol;
    }

    public String getDesc() {
        return desc;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ProtocolInfo{" +
                "be_protocol='" + beProtocol + '\'' +
                ", be_privacy='" + bePrivacy + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", is_open=" + isOpen +
                ", is_login=" + isLogin +
                '}';
    }

    public void setBePrivacy(String bePrivacy) {
        this.bePrivacy = bePrivacy;
    }

    public void setBeProtocol(String beProtocol) {
        this.beProtocol = beProtocol;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public int getIsLogin() {
        return isLogin;
    }
}
