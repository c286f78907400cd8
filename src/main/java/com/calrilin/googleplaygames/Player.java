package com.calrilin.googleplaygames;

/**
 * Caches the profile of the signed-in player. API sets it on connect and clears it on failure or
 * sign-out. Every getter returns "" when no player is cached; the image getters also when the
 * player has no such image.
 */
public class Player
{
	private static com.google.android.gms.games.Player m_CurrentPlayer = null;
	
	public static String getDisplayName()
    {
    	return m_CurrentPlayer == null ? "" : m_CurrentPlayer.getDisplayName();
    }
	
	public static String getHiResImgUri()
    {
    	return m_CurrentPlayer == null || m_CurrentPlayer.getHiResImageUri() == null ? "" : m_CurrentPlayer.getHiResImageUri().toString();
    }
	
	public static String getIconUri()
    {
    	return m_CurrentPlayer == null || m_CurrentPlayer.getIconImageUri() == null ? "" : m_CurrentPlayer.getIconImageUri().toString();
    }
	
	public static String getName()
    {
    	return m_CurrentPlayer == null ? "" : m_CurrentPlayer.getName();
    }
	
	public static String getPlayerId()
    {
    	return m_CurrentPlayer == null ? "" : m_CurrentPlayer.getPlayerId();
    }
	
	public static String getTitle()
    {
    	return m_CurrentPlayer == null ? "" : m_CurrentPlayer.getTitle();
    }
	
	static void signIn(com.google.android.gms.games.Player player)
	{
		m_CurrentPlayer = player;
	}
	
	static void signOut()
	{
		m_CurrentPlayer = null;
	}
}
