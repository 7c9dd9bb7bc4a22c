/*
 * Spread response that wraps one SpreadContent of four strings. toJson turns that content back
 * into a JSON string under the same keys Gson reads it from.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class SpreadData extends BaseResultInfo {

	@SerializedName("spread")
	private SpreadContent spread;

	public SpreadContent getSpread() {
		return spread;
	}

	@Override
	public String toString() {
		return "SpreadData{" +
				"spread='" + spread + '\'' +
				'}';
	}

	public void setSpread(SpreadContent spread) {
		this.spread = spread;
	}

	/**
	 * Non-static inner class, so direct construction needs an enclosing SpreadData instance. Its
	 * only constructor takes all four values.
	 */
	public class SpreadContent {
		@SerializedName("link")
		private String link;

		@SerializedName("type")
		private String type;

		@SerializedName("game_version")
		private String gameVersion;

		@SerializedName("content")
		private String content;

		public SpreadContent(String link, String type, String gameVersion, String content) {
			this.link = link;
			this.type = type;
			this.gameVersion = gameVersion;
			this.content = content;
		}

		/**
		 * Builds a fresh object on each call. A null field is dropped by put instead of written,
		 * so an all-null item gives "{}". If a put throws, the string holds only the keys added
		 * before the failure.
		 */
		public String toJson() {
			JSONObject json = new JSONObject();

			try {
				json.put("link", link);
				json.put("type", type);
				json.put("game_version", gameVersion);
				json.put("content", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}
}
