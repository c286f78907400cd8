// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// a task that is already complete when it is returned.
package com.google.android.gms.tasks;

public class Task<TResult>
{
	private final TResult mResult;
	private final Exception mException;

	Task(TResult result, Exception exception)
	{
		mResult = result;
		mException = exception;
	}

	public boolean isComplete()
	{
		return true;
	}

	public boolean isSuccessful()
	{
		return mException == null;
	}

	public TResult getResult()
	{
		return mResult;
	}

	public Exception getException()
	{
		return mException;
	}

	/** The task is complete, so the listener is called at once. */
	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
	{
		listener.onComplete(this);
		return this;
	}
}
