/*
 * Base response bean: Gson fills code, msg and the nested data object from keys of the same names.
 * Subclasses add their own fields beside these and inherit the IResponse accessors, so any of them
 * can be handled through IResponse.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class BaseResultInfo implements IResponse  {

    @SerializedName("code")
    protected int code = -1;

    @SerializedName("msg")
    protected String msg;

    @SerializedName("data")
    private EncryptedPayload data;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public EncryptedPayload getData() {
        return data;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void setData(EncryptedPayload data) {
        this.data = data;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "BaseResultInfo [code=" + code + ", msg=" + msg + ", data=" + data + "]";
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing BaseResultInfo. It holds
     * the "d" and "ts" strings exactly as Gson reads them, and nothing in this class transforms
     * them.
     */
    public class EncryptedPayload {
        @SerializedName("d")
        private String cipherText;

        public String getCipherText() {
            return cipherText;
        }

        public void setCipherText(String cipherText) {
            this.cipherText = cipherText;
        }

        @SerializedName("ts")
        private String timestamp;

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "CIPHERTEXT [d=" + cipherText + ", ts=" + timestamp + "]";
        }
    }
}
