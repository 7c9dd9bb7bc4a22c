/*
 * Extends the response contract with an order id, an order signature and a boolean flag, and
 * redeclares getMsg and setMsg with the same signatures.
 */
package fusion.mj.communal.bean;

public interface IOrder extends IResponse {

	@Override
	String getMsg();

	public String getOrder_id();

	String getOrder_sign();

    boolean isChapy();

	void setChapy(boolean chapy);

	@Override
	void setMsg(String msg);

	void setOrder_id(String order_id);

	void setOrder_sign(String order_sign);
}
