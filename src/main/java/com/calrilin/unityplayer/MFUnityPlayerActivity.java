/*
 * Unity player activity that forwards its lifecycle, input and result callbacks to proxy classes
 * listed in the application's meta-data. The proxy list is filled once at the start of onCreate,
 * and every later forward walks the same classes in the order the meta-data bundle yielded them.
 * Each forward looks up a public static method by name and parameter types and calls it with a
 * null receiver. A class lacking the method is skipped silently, and an exception thrown inside a
 * proxy is logged as a warning without stopping the remaining classes.
 */
package com.calrilin.unityplayer;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.android.support.GetConfig;
import com.unity3d.player.UnityPlayerActivity;

import info.ModInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MFUnityPlayerActivity extends UnityPlayerActivity 
{
	/**
	 * Meta-data value, compared case-insensitively, that marks an entry's key as a proxy class
	 * name.
	 */
	private static final String METADATA_ACTIVITY_KEY = "MFUnityPlayerActivityProxy";

	/**
	 * Filled only by RegisterAllProxyActivities; if that fails, the list stays empty and every
	 * forward does nothing.
	 */
	private List<Class<?>>      m_ProxyActivities     = new ArrayList<Class<?>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		ModInfo.InfoBox(this);
		GetConfig.checker(this, "MDk6NTA6RDY6MUQ6Rjg6RkQ6NUI6MEE6Nzg6RTA6MDk6NUU6RjY6NTE6OUE6NTc6ODM6QkQ6QkQ6NDQ=");
		// Proxies must be registered before the first forward. onPreCreate runs before the base
		// onCreate and onCreate after it, both with the same saved state, which is null on a fresh
		// start.
		RegisterAllProxyActivities();
		InvokeWithBundleInstance("onPreCreate", savedInstanceState);
		super.onCreate(savedInstanceState);
		InvokeWithBundleInstance("onCreate", savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		InvokeWithBundleInstance("onRestoreInstanceState", savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Proxies receive outState before the base class writes its own state into it.
		InvokeWithBundleInstance("onSaveInstanceState", outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				Method method = cls.getMethod("onConfigurationChanged", Configuration.class);
				// With a null receiver the proxy method must be static; an instance method throws
				// NullPointerException, which the generic catch swallows.
				method.invoke(null, newConfig);
			}
			catch (InvocationTargetException e)
			{
				LogW("onConfigurationChanged exception", e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Parameterless hooks go through Invoke; hooks with arguments are looped inline because
		// each needs its own parameter types.
		Invoke("onStart");
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		Invoke("onRestart");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Invoke("onResume");
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				Method method = cls.getMethod("onWindowFocusChanged", boolean.class);
				method.invoke(null, hasFocus);
			}
			catch (InvocationTargetException e)
			{
				LogW("onWindowFocusChanged exception", e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
	}	
	
	@Override
	public void onPause()
	{
		super.onPause();
		Invoke("onPause");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Invoke("onStop");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Invoke("onDestroy");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Proxies see every key press, but their return values are ignored and the result always
		// comes from the base class.
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				Method method = cls.getMethod("onKeyDown", int.class, KeyEvent.class);
				method.invoke(null, keyCode, event);
			}
			catch (InvocationTargetException e)
			{
				LogW("onKeyDown exception", e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Same as onKeyDown: proxy results are ignored and the base class decides whether the
		// event is handled.
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				Method method = cls.getMethod("onKeyUp", int.class, KeyEvent.class);
				method.invoke(null, keyCode, event);
			}
			catch (InvocationTargetException e)
			{
				LogW("onKeyUp exception", e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
		return super.onKeyUp(keyCode, event);
	}	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				// The parameter types must match exactly, including the array types, or the proxy
				// is skipped.
				Method method = cls.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
				method.invoke(null, requestCode, permissions, grantResults);
			}
			catch (InvocationTargetException e)
			{
				LogW("onRequestPermissionsResult exception", e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				Method method = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
				method.invoke(null, requestCode, resultCode, data);
			}
			catch (InvocationTargetException e)
			{
				LogW("onActivityResult exception", e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Invoke("onBackPressed");
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// Stores the new intent so that later getIntent calls return it rather than the launch
		// intent, before proxies are told.
		setIntent(intent);
		
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				Method method = cls.getMethod("onNewIntent", Intent.class);
				method.invoke(null, intent);
			}
			catch (InvocationTargetException e)
			{
				LogW("onNewIntent exception", e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
	}

	private void Invoke(String method)
	{
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				// A null parameter-types array means a no-argument method, so a proxy declaring
				// this hook with parameters is not matched.
				Method methodReflection = cls.getMethod(method, (Class []) null);
				methodReflection.invoke(null, (Object []) null);
			}
			catch (InvocationTargetException e)
			{
				LogW("Invoke exception in: " + method, e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	private void InvokeWithBundleInstance(String method, Bundle instance)
	{
		for (Class<?> cls : m_ProxyActivities)
		{
			try
			{
				// Matches only methods taking exactly one Bundle; the Bundle passed in may be
				// null.
				Method methodReflection = cls.getMethod(method, Bundle.class);
				methodReflection.invoke(null, instance);
			}
			catch (InvocationTargetException e)
			{
				LogW("Invoke exception in: " + method, e.getCause());
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	// Proxy classes are listed as application meta-data entries whose value is the proxy key
	private void RegisterAllProxyActivities()
	{
		try
		{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle info = appInfo.metaData;
			// metaData is null when the application declares none, and the NullPointerException
			// catch below turns that into a log line.
			for (String key : info.keySet())
			{
				Object value = info.get(key);
				// Only String values are checked; meta-data of other types is ignored.
				if (value instanceof String && ((String)value).equalsIgnoreCase(METADATA_ACTIVITY_KEY))
				{
					try
					{
						// The key must be a fully qualified class name; a missing class is logged
						// and skipped rather than aborting the scan.
						Class<?> cls = Class.forName(key);
						m_ProxyActivities.add(cls);
						Log("Class found - " + key);
					}
					catch (ClassNotFoundException e)
					{
						Log("Class NOT found - " + key);
					}
				}
			}
		}
		catch (NameNotFoundException e)
		{
			Log("Register proxy activities failed, NameNotFoundException - " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			Log("Register proxy activities failed, NullPointerException - " + e.getMessage());
		}
	}
	
	private static void Log(String message)
	{
		// Info and warning logs share the Unity tag and this prefix so plugin output can be
		// filtered together.
		Log.i("Unity", "PLUGIN MFUnityPlayer: " + message);
	}
	
	private static void LogW(String message, Throwable throwable)
	{
		Log.w("Unity", "PLUGIN MFUnityPlayer: " + message, throwable);
	}
}
