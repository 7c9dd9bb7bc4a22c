/*
 * Init response that adds a nested notice, a ban flag and an integer debug value to the base code,
 * message and payload. Gson reads the "init_notice" object into the inner InitNotice class, and
 * the other two fields come straight from top-level keys.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class InitResult extends BaseResultInfo  {

	@SerializedName("init_notice")
	private InitNotice initNotice;
	/**
	 * Filled from a JSON boolean under "isBan". When the key is missing the field keeps the
	 * default false, so the caller treats it as not banned.
	 */
	@SerializedName("isBan")
	private boolean banned;
	/**
	 * Kept as an int from "is_debug", so callers compare its number instead of testing a boolean.
	 */
	@SerializedName("is_debug")
	private int debug;

	public InitResult() {
		super();
	}

	public int getDebug() {
		return debug;
	}

	public InitNotice getInitNotice() {
		return initNotice;
	}

	public boolean isBanned() {
		return banned;
	}

	@Override
	public String toString() {
		return "InitResult{" +
				"init_notice=" + initNotice+
				", isBan=" + banned +
				", is_debug=" + debug +
				'}';
	}

	public void setInitNotice(InitNotice initNotice) {
		this.initNotice = initNotice;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public void setDebug(int debug) {
		this.debug = debug;
	}

	/**
	 * Non-static inner class, so each instance belongs to an InitResult. Its toString prints
	 * content, title and typeId but leaves out noticeCfg, which only its getter exposes.
	 */
	public class InitNotice {

		@SerializedName("content")
		private String content;
		@SerializedName("title")
		private String title;
		@SerializedName("type_id")
		private String typeId;
		@SerializedName("notice_cfg")
		private String noticeCfg;

		public String getContent() {
			return content;
		}
		public String getNoticeCfg() {
			return noticeCfg;
		}
		public String getTitle() {
			return title;
		}
		public String getTypeId() {
			return typeId;
		}
		@Override
		public String toString() {
			return "InitNotice{" +
					"content='" + content + '\'' +
					", title='" + title + '\'' +
					", type_id='" + typeId + '\'' +
					'}';
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setNoticeCfg(String noticeCfg) {
			this.noticeCfg = noticeCfg;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}
	}
}
