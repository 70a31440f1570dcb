/*
 * Carries one feed post: its ids, author name and user id, message, creation time, like and
 * comment counts, image and profile image URLs, story, link, and flags for whether the user liked
 * it and whether liking and commenting are allowed. All of these are set in the constructor.
 * Afterwards the only changes come from addLikes, addComments and setUserImgUrl, and from callers
 * adding to the ArrayList that getReplyList returns, since that method hands out the list itself.
 */
package knp.link.cover.adapter;

import java.util.ArrayList;
import java.util.Date;

public class NewsFeedInput
{
	private int contentsType = 0;
	private String contentsId = "";
	private String name = "";
	private String userId = "";
	private String message = "";
	private int likes = 0;
	private int comments = 0;
	private String imgUrl = "";
	private String userImgUrl = "";
	private String story = "";
	private String link = "";
	
	private ArrayList<ReplyInput> replyList = new ArrayList<ReplyInput>();
	
	private Date created_time;
	
	private boolean user_likes = false;
	private boolean can_likes = false;
	private boolean can_comment = false;
	
	/**
	 * can_comment arrives as a Boolean and is unboxed into a boolean field, so passing null throws
	 * NullPointerException.
	 */
	public NewsFeedInput(int contensType, String contentsId, String name, String userId, String message,  
							Date date, int likes, int comments, String imgUrl, String userImgUrl, boolean user_likes, boolean can_likes, String story, String link, Boolean can_comment)
	{
		this.contentsType = contensType;
		this.contentsId = contentsId;
		this.name = name;
		this.userId = userId;
		this.message = message;
		this.created_time = date;
		this.likes = likes;
		this.comments = comments;
		this.imgUrl = imgUrl;
		this.userImgUrl = userImgUrl;
		
		this.user_likes = user_likes;
		this.can_likes = can_likes;
		this.story = story;
		this.link = link;
		this.can_comment = can_comment;
	}
	
	public String getContentsId()
	{
		return contentsId;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getUserId()
	{
		return userId;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public Date getCreatedTime()
	{
		return created_time;
	}
	
	public String getImgUrl()
	{
		return imgUrl;
	}
	
	public String getUserImgUrl()
	{
		return userImgUrl;
	}
	
	public int getLikes()
	{
		return likes;
	}
	
	/**
	 * Each call sets user_likes and adds one to likes, even when user_likes was already true, so
	 * two calls raise the count by two.
	 */
	public void addLikes()
	{
		user_likes = true;
		likes++;
	}
	
	public int getComments()
	{
		return comments;
	}
	
	/**
	 * Only the local count changes; the reply list is not touched.
	 */
	public void addComments()
	{
		comments++;
	}
	
	public void setUserImgUrl(String userImgUrl)
	{
		this.userImgUrl = userImgUrl;
	}
	
	public ArrayList<ReplyInput> getReplyList()
	{
		return replyList;
	}
	
	public int getContentsType()
	{
		return contentsType;
	}
	
	public Boolean getUserLike()
	{
		return user_likes;
	}
	
	public Boolean getCanLike()
	{
		return can_likes;
	}
	
	public String getStory()
	{
		return story;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public Boolean getCanComment()
	{
		return can_comment;
	}
}
