/*
 * Plain Gson bean for a downtime notice: a start time, an end time and the text to show, all kept
 * as strings with no parsing and no check that start precedes end.
 */
package fusion.mj.communal.bean;

import com.google.gson.annotations.SerializedName;

public class DownTime {
	@SerializedName("start_time")
	private String startTime;
	@SerializedName("end_time")
	private String endTime;
	@SerializedName("content")
	private String content;
	public String getContent() {
		return content;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getStartTime() {
		return startTime;
	}
	@Override
	public String toString() {
		return "DownTime [start_time=" + startTime + ", end_time=" + endTime
				+ ", content=" + content + "]";
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
