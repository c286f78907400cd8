package com.calrilin.pushnotifications;

import android.os.Bundle;

/**
 * One local notification, kept in the Bundle that travels as the alarm intent's extras. A missing
 * channel or icon name reads as null.
 */
public class LocalNotification
{
	private final Bundle m_Data;
	
	public LocalNotification(Bundle data)
	{
		m_Data = data;
	}
	
	public Bundle getData()
	{
		return m_Data;
	}
	
	public String getChannel()
	{
		return m_Data.getString("channel");
	}
	
	/**
	 * Seconds from scheduling until the notification is posted.
	 */
	public long getDelay()
	{
		return m_Data.getLong("delay");
	}
	
	public String getTitle()
	{
		return m_Data.getString("title");
	}
	
	public String getMessage()
	{
		return m_Data.getString("message");
	}
	
	/**
	 * Drawable names in the app package.
	 */
	public String getSmallIcon()
	{
		return m_Data.getString("smallIcon");
	}
	
	public String getLargeIcon()
	{
		return m_Data.getString("largeIcon");
	}
	
	public boolean isVibrate()
	{
		return m_Data.getBoolean("vibrate");
	}
	
	public boolean isLight()
	{
		return m_Data.getBoolean("light");
	}
	
	public int getBadgeNumber()
	{
		return m_Data.getInt("badgeNumber");
	}
}
