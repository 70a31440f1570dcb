/*
 * Holds one feed entry: an id, a name, an address, a category number and name, a string
 * serverRssId and a click counter. After construction, id can be replaced and click raised; every
 * other field stays as it was given.
 */
package knp.link.cover.adapter;

public class RSSInput
{
	private int id;
	private String rssName;
	private String address;
	private int category;
	private String categoryName;
	private int click;
	private String serverRssId;

	public RSSInput(int id, String rssName, String address, int category, String categoryName, String serverRssId, int click)
	{
		this.id = id;
		this.rssName = rssName;
		this.address = address;
		this.category = category;
	    this.categoryName = categoryName;
		this.click = click;
		this.serverRssId = serverRssId;
	}

	public int getId()
	{
		return id;
	}

	public String getRssName()
	{
		return rssName;
	}

	public String getAddress()
	{
		return address;
	}

	public int getCategory()
	{
		return category;
	}

	public String getCategoryName()
	{
		return categoryName;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Takes no value: each call adds one to click.
	 */
	public void setClick()
	{	 
		click++;
	}
	public int getClick()
	{
		return click;
	}

	public String getServerRssId()
	{
		return serverRssId;
	}
}
