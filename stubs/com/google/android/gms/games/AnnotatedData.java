// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// data returned by a load.
package com.google.android.gms.games;

public class AnnotatedData<T>
{
	private final T mData;

	public AnnotatedData(T data)
	{
		mData = data;
	}

	public T get()
	{
		return mData;
	}
}
