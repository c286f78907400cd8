// Stand-in for Google Play services (sign-in and games services are not rebuilt; not served by any registry here):
// called when a task completes.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<TResult>
{
	void onComplete(@NonNull Task<TResult> task);
}
