/*
 * Immutable value object for one reply: image URL, user id, user name, description, reply id and
 * date, all as strings. The constructor sets every field once, and the getters only read them
 * back.
 */
package knp.link.cover.adapter;

public class ReplyInput {
    
    private String imgUrl,userId,userName,desc,replyId,date;
    
    /**
     * Arguments are stored as given, with no null or empty checks, so any getter can return null.
     */
    public ReplyInput(String _ImgUrl, String _UserId, String _UserName, String _Desc, String _ReplyId, String _Date) {
        imgUrl=_ImgUrl;
        userId=_UserId;
        userName=_UserName;
        desc=_Desc;
        replyId=_ReplyId;
        date=_Date;
    }

    public String getImgUrl() {
        return imgUrl;
    }
    
    public String getUserId() { return userId; }

    public String getUserName() {
        return userName;
    }

    public String getDesc() {
        return desc;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getDate() {
        return date;
    }


}
