/*
 * Accessor contract for the code, message and payload that BaseResultInfo stores and its
 * subclasses inherit.
 */
package fusion.mj.communal.bean;

public interface IResponse {

	public int getCode();

	public BaseResultInfo.EncryptedPayload getData();

	public String getMsg();

	public void setCode(int code);

	public void setData(BaseResultInfo.EncryptedPayload data);

	public void setMsg(String msg);

}
