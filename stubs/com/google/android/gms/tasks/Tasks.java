// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// makes complete tasks and waits for them.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public class Tasks
{
	public static <TResult> Task<TResult> forResult(TResult result)
	{
		return new Task<TResult>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception exception)
	{
		return new Task<TResult>(null, exception);
	}

	public static <TResult> TResult await(Task<TResult> task) throws ExecutionException
	{
		if (!task.isSuccessful())
		{
			throw new ExecutionException(task.getException());
		}
		return task.getResult();
	}
}
