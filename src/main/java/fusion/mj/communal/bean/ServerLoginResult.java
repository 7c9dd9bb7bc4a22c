/*
 * Login response that adds a user id, a guid, an ext string map and several string attributes,
 * plus a channel name and an int channel id, to the base fields. Gson fills all of them from keys
 * matching their serialized names. The copy constructor lets callers take a second object with the
 * same login fields.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ServerLoginResult extends BaseResultInfo {
    @SerializedName("user_id")
    private String user_id;

    @SerializedName("guid")
    private String guid;

    /**
     * Gson fills this from a nested JSON object whose values are strings. The getter returns the
     * same map instance it holds, and the setter stores the reference it is given.
     */
    @SerializedName("ext")
    private Map<String, String> ext;

    public String getAdultStatus() {
        return this.adultStatus;
    }

    public String getAge() {
        return this.age;
    }

    public String getCp_ext() {
        return this.cp_ext;
    }

    public Map<String, String> getExt() {
        return this.ext;
    }

    public String getF_channel() {
        return this.f_channel;
    }

    public int getF_channel_id() {
        return this.f_channel_id;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getIsVisitors() {
        return this.isVisitors;
    }

    public String getNew_sign() {
        return this.new_sign;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setAdultStatus(String adultStatus) {
        this.adultStatus = adultStatus;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCp_ext(String cp_ext) {
        this.cp_ext = cp_ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void setF_channel(String f_channel) {
        this.f_channel = f_channel;
    }

    public void setF_channel_id(int f_channel_id) {
        this.f_channel_id = f_channel_id;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIsVisitors(String isVisitors) {
        this.isVisitors = isVisitors;
    }

    public void setNew_sign(String new_sign) {
        this.new_sign = new_sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    @SerializedName("cp_ext")
    private String cp_ext;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("new_sign")
    private String new_sign;

    @SerializedName("age")
    private String age;

    @SerializedName("adultStatus")
    private String adultStatus;

    @SerializedName("isVisitors")
    private String isVisitors;
    @SerializedName("f_channel")
    private String f_channel;

    /**
     * Defaults to -1, so a response without "f_channel_id" reads as -1 instead of 0.
     */
    @SerializedName("f_channel_id")
    private int f_channel_id = -1;

    public ServerLoginResult() {

    }

    /**
     * Prints user_id through isVisitors but leaves out age, f_channel and f_channel_id. It does
     * not include the inherited code or msg either.
     */
    @Override
    public String toString() {
        return "ServerLoginResult{" +
                "user_id='" + user_id + '\'' +
                ", guid='" + guid + '\'' +
                ", ext=" + ext +
                ", cp_ext='" + cp_ext + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", new_sign='" + new_sign + '\'' +
                ", adultStatus='" + adultStatus + '\'' +
                ", isVisitors='" + isVisitors + '\'' +
                '}';
    }

    /**
     * Copies each login field from prev, but not the inherited code, msg and data. Those stay at
     * the base defaults of -1, null and null. ext is assigned by reference, so both objects share
     * one map and a change through either is seen by the other.
     */
    public ServerLoginResult(ServerLoginResult prev) {
        this.user_id = prev.user_id;
        this.guid = prev.guid;
        this.ext = prev.ext;
        this.cp_ext = prev.cp_ext;
        this.timestamp = prev.timestamp;
        this.new_sign = prev.new_sign;
        this.age = prev.age;
        this.adultStatus = prev.adultStatus;
        this.isVisitors = prev.isVisitors;
        this.f_channel = prev.f_channel;
        this.f_channel_id = prev.f_channel_id;
    }
}
