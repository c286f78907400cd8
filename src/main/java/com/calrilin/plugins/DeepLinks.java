/*
 * Holds one deep link string in a static field; readers get an empty string when none is set, and
 * _GetDeepLink also clears it.
 */
package com.calrilin.plugins;

public class DeepLinks 
{
	private static String m_DeepLink = null;
	
	public static String GetDeepLink()
	{
		return m_DeepLink != null ? m_DeepLink : "";
	}
	
	public static void SetDeepLink(String deepLink)
	{
		m_DeepLink = deepLink;
	}
	
	private static String _GetDeepLink()
	{
		String deepLink = GetDeepLink();
		SetDeepLink(null);
		return deepLink;
	}
}
