/*
 * Holds one timeline menu entry: a content type code, display name, feed id and selected flag.
 * TimelineMenuAdapter reads the type, name and flag to pick the on or off icon. select is the only
 * field that can change after construction, through setSelect.
 */
package knp.link.cover.adapter;

public class TimelineMenuInput {
	private int contentType;
	private int rssId;
	private String contentName;
	private boolean select;
	
	
	
	public TimelineMenuInput(int contentType, String contentName, int rssId, boolean select) {
		super();
		this.contentType = contentType;
		this.contentName = contentName;
		this.rssId = rssId;
		this.select = select;
	}
	
	public int getContentType() {
		return contentType;
	}
	
	public int getRssId() {
		return rssId;
	}
	
	public boolean getSelect() {
		return select;
	}
	
	public String getContentName() {
		return contentName;
	}
	public void setSelect(boolean select){
		this.select = select;
	}
}
