/*
 * Register response that adds an "equal_date" string to the base fields. Its toString prints only
 * that field and leaves out code, msg and data.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class RegisterStatus extends BaseResultInfo {

    @SerializedName("equal_date")
    private String equal_date;

    public RegisterStatus() {
    }

    public String getEqual_date() {
        return this.equal_date;
    }


    public void setEqual_date(String equal_date) {
        this.equal_date = equal_date;
    }

    @Override
    public String toString() {
        return "RegisterStatus{" +
                "equal_date=" + equal_date +
                '}';
    }
}
