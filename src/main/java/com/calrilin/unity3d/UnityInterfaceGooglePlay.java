/*
 * Reaches Unity's player class through reflection, looking up its class, its currentActivity field
 * and its UnitySendMessage method once when this class loads. Any lookup failure is rethrown as
 * RuntimeException from the static initializer, so the first use of this class fails instead of a
 * later call. activity and context read the static field on every call, so they return whatever
 * activity the player holds at that moment.
 */
package com.calrilin.unity3d;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class simplify interaction with UnityPlayer without link with it.
 * 
 */
public class UnityInterfaceGooglePlay
{
    private static final String TAG = "MFGooglePlayBillingV3";
	
	private static final Class<?> mUnityPlayerClass;
	private static final Field mCurrentActivityField;
	private static final Method mUnitySendMessageMethod;
	
	static
	{
		// The three lookups depend on each other in order: the field and method can only be found
		// once the class is loaded.
		try
		{
			mUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			
			mCurrentActivityField = mUnityPlayerClass.getField("currentActivity");
			mUnitySendMessageMethod = mUnityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
		catch (NoSuchMethodException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Return current activity.
     * 
     * @return Current activity.
	 */
	public static Activity activity()
	{
		try
		{
			// currentActivity is static, so Field.get ignores its argument; a null value in the
			// field is returned as null.
			return (Activity)mCurrentActivityField.get(mUnityPlayerClass);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Return current activity as context.
     * 
     * @return Current activity context.
	 */
	public static Context context()
	{
		try
		{
			return (Context)mCurrentActivityField.get(mUnityPlayerClass);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/***
	 * UnityPlayer::UnitySendMessage(className, methodName, message)
	 * 
	 * @param gameObject
	 * @param methodName
	 * @param message
     * 
     * @return True if message is correctly sent.
	 */
	public static boolean unitySendMessage(String gameObject, String methodName, String message)
	{
		try
		{
			// UnitySendMessage is static, so invoke ignores the receiver argument.
			mUnitySendMessageMethod.invoke(mUnityPlayerClass, gameObject, methodName, message);
			
			return true;
		}
		catch (IllegalArgumentException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			String errorMessage = "UnityPlayer.UnitySendMessage to " + gameObject + "." + methodName + " failed";
			// An UnsatisfiedLinkError cause means the Java method exists but its native side is
			// not loaded, so the log message names that case.
			if (e.getCause() instanceof UnsatisfiedLinkError)
			{
				errorMessage += " due to UnitySendMessage method not loaded";
			}
			
			Log.e(TAG, errorMessage, e);
		}
		
		// Reached only after an InvocationTargetException; the other reflection errors are
		// rethrown, not reported as false.
		return false;
	}
}
