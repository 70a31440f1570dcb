/*
 * Holds one app entry for a list: its icon, its name, its package name and an int type, all set
 * once in the constructor and only read afterwards.
 */
package knp.link.cover.adapter;

import android.graphics.drawable.Drawable;

public class ExternalAppInput 
{
	private Drawable appIcon;
	private String appName;
	private String appPackageName;
	private int type;
	
	public ExternalAppInput(Drawable appIcon, String appName, String packageName, int type)
	{
		this.appIcon = appIcon;
		this.appName = appName;
		this.appPackageName = packageName;
		this.type = type;
	}
	
	public Drawable getAppIcon()
	{
		return appIcon;
	}
	
	public String getAppName()
	{
		return appName;
	}
	
	public String getAppPackageName()
	{
		return appPackageName;
	}
	
	public int getType()
	{
		return type;
	}
}
