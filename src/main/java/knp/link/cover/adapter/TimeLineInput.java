/*
 * Plain holder of six strings for a timeline entry: profile image, picture, corner image, name,
 * time and contents. They are set once by the constructor and only read back through getters.
 */
package knp.link.cover.adapter;

public class TimeLineInput {
	
	
	private String  imgProfile,imgPicture,imgCorner,nameText,time,contents;
	
	
	/**
	 * Values are stored exactly as passed, with no null or empty checks.
	 */
	public TimeLineInput(String imgProfile,String imgPicture,
			String imgCorner,String nameText,String time,
			String contents){
		
		this.imgProfile =imgProfile;
		this.imgPicture =imgPicture;
		this.imgCorner =imgCorner;
		
		this.nameText=nameText;
		
		this.time=time;
		this.contents=contents;
		
		
	}


	public String getImgProfile() {
		return imgProfile;
	}


	public String getImgPicture() {
		return imgPicture;
	}


	public String getImgCorner() {
		return imgCorner;
	}


	public String getNameText() {
		return nameText;
	}


	public String getTime() {
		return time;
	}


	public String getContents() {
		return contents;
	}
	
	
}
