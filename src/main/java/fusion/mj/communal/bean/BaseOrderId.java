/*
 * Gson-mapped order response that adds an order id, an order signature and a boolean flag to the
 * code, message and payload inherited from BaseResultInfo, and exposes them through the IOrder
 * accessors.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class BaseOrderId extends BaseResultInfo  implements IOrder {
	@SerializedName("order_id")
	protected String order_id;

	@SerializedName("chmethod")
	protected boolean chmethod;

	@SerializedName("order_sign")
	protected String order_sign;

	public BaseOrderId() {
		super();
	}

	@Override
	public String getOrder_id() {
		return order_id;
	}

	@Override
	public String getOrder_sign() {
		return order_sign;
	}

	/**
	 * IOrder calls this flag chapy, while the field and its JSON key are chmethod. isChapy and
	 * setChapy both use that one field.
	 */
	@Override
	public boolean isChapy() {
		return chmethod;
	}

	@Override
	public void setChapy(boolean chapy) {
		this.chmethod = chapy;
	}

	@Override
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	@Override
	public void setOrder_sign(String order_sign) {
		this.order_sign = order_sign;
	}

	@Override
	public String toString() {
		return "BaseOrderId [chapy=" + chmethod + ", order_id=" + order_id + ", order_sign=" + order_sign + "]";
	}
}
