/*
 * Gson-filled set of config strings, with each field bound to its own JSON key. buildJson writes
 * all of the fields back out under those same keys, so the whole set can travel as one JSON string
 * even though only some fields have accessors.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config flags from "zf", "user", "hb" and others, all kept as strings. noticeX, noticeY, coupon,
 * forgetPassword, tfp, rhOrder and the two addresses UrlConfig reads have no accessors and only leave
 * through buildJson.
 */
public class ConfigData extends BaseResultInfo {
	@SerializedName("zf")
	private String zfFlag;

	@SerializedName("user")
	private String user;

	@SerializedName("hb")
	private String hb;

	@SerializedName("rha")
	private String rha;

	@SerializedName("pfa")
	private String pfa;

	@SerializedName("pfp")
	private String pfp;

	@SerializedName("pfl")
	private String pfl;

	@SerializedName("notice_x")
	private String noticeX;

	@SerializedName("notice_y")
	private String noticeY;

	@SerializedName("hot")
	private String hot;

	@SerializedName("vip_kefu")
	private String vipKefu;

	@SerializedName("msg_list")
	private String msgList;

	@SerializedName("coupon")
	private String coupon;

	@SerializedName("forget_password")
	private String forgetPassword;

	@SerializedName("tfp")
	private String tfp;

	@SerializedName("rh_order")
	private String rhOrder;

	/**
	 * The serialized name is the empty string, so Gson binds this field to a key "" and buildJson
	 * writes it back under "".
	 */
	@SerializedName("")
	private String baseUrl;

	@SerializedName("ip_url")
	private String ipUrl;

	public ConfigData() {
	}

	public void setHb(String hb) {
		this.hb = hb;
	}

	public void setPfa(String pfa) {
		this.pfa = pfa;
	}

	/**
	 * Puts all eighteen fields into a fresh object, one key per field. org.json's put drops a key
	 * whose value is null, so fields that were never set are left out of the result instead of
	 * being written as null. For example, with only zf and user set, the output has just those two
	 * keys.
	 */
	public String buildJson() {
		JSONObject json = null;

		try {
			json = new JSONObject("{}");
			json.put("zf", zfFlag);
			json.put("user", user);
			json.put("hb", hb);
			json.put("rha", rha);
			json.put("pfa", pfa);
			json.put("pfp", pfp);
			json.put("pfl", pfl);
			json.put("notice_x", noticeX);
			json.put("notice_y", noticeY);
			json.put("vip_kefu", vipKefu);
			json.put("hot", hot);
			json.put("msg_list", msgList);
			json.put("coupon", coupon);
			json.put("forget_password", forgetPassword);
			json.put("tfp", tfp);
			json.put("rh_order", rhOrder);
			json.put("", baseUrl);
			json.put("ip_url", ipUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}

		return json.toString();
	}

	public void setPfl(String pfl) {
		this.pfl = pfl;
	}

	public String getPfa() {
		return this.pfa;
	}

	public void setRha(String rha) {
		this.rha = rha;
	}

	public void setPfp(String pfp) {
		this.pfp = pfp;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setZfFlag(String zf) {
		this.zfFlag = zf;
	}

	public String getUser() {
		return this.user;
	}

	public String getVipKefu() {
		return vipKefu;
	}

	public String getZfFlag() {
		return this.zfFlag;
	}

	public String getHb() {
		return hb;
	}

	public String getHot() {
		return hot;
	}

	public String getMsgList() {
		return this.msgList;
	}

	public String getPfl() {
		return this.pfl;
	}

	public String getPfp() {
		return this.pfp;
	}

	public String getRha() {
		return this.rha;
	}
}
