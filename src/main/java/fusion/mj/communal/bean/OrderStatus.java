/*
 * Order-status response that adds a status flag, a date string, a cp order id, a type, and two
 * floats to the base fields. buildJson copies these fields into an org.json object for callers
 * that need JSON, and getAmount returns a scaled amount.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatus extends BaseResultInfo {

	/**
	 * Defaults to "" so a normally constructed object returns an empty string instead of null when
	 * no date is set.
	 */
	@SerializedName("equal_date")
	private String equal_date = "";

	@SerializedName("cp_order_id")
	private String cp_order_id;
	
	/**
	 * Gson reads this flag from the key "stauts", but buildJson writes it under "status".
	 */
	@SerializedName("stauts")
	private boolean stauts;
	
	@SerializedName("type")
	private String type;
	
	@SerializedName("amount")
	private float amount;

    @SerializedName("money")
    private float money;

	public OrderStatus() {
		super();
	}
	
	/**
	 * The output uses the key "status" for the flag and writes amount unscaled, not divided by
	 * 100. A null type or cp_order_id is dropped by put instead of written. If a put fails, the
	 * object is returned with only the keys added before the failure.
	 */
	public JSONObject buildJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("status", stauts);
			json.put("equal_date", equal_date);
			json.put("cp_order_id", cp_order_id);
			json.put("amount", amount);
            json.put("type", type);
            json.put("money", money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Divides the stored value by 100. For example, a stored 1999 returns about 19.99. buildJson
	 * and toString still use the raw 1999.
	 */
	public float getAmount() {
		return amount/100;
	}
	
	public String getType() {
		return type;
	}
	
	public String getCp_order_id() {
		return cp_order_id;
	}

	public String getEqual_date() {
		return equal_date;
	}

    public float getMoney() {
        return money;
    }

	public boolean isStauts() {
		return stauts;
	}

	public void setCp_order_id(String cp_order_id) {
		this.cp_order_id = cp_order_id;
	}

	public void setEqual_date(String equal_date) {
		this.equal_date = equal_date;
	}

    public void setMoney(float money) {
        this.money = money;
    }

	public void setStauts(boolean stauts) {
		this.stauts = stauts;
	}

	@Override
	public String toString() {
		return "OrderStatus{" +
				"cp_order_id='" + cp_order_id + '\'' +
				", stauts=" + stauts +
				", type=" + type +
				", amount=" + amount +
                ", money=" + money +
				", equal_date=" + equal_date +
				'}';
	}
}
