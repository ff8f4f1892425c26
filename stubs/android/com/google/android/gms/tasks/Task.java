// Stand-in for Google Play services' Task (a finished one); Play services are not rebuilt here.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception error;

    public Task(TResult result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(error)) {
            throw exceptionType.cast(error);
        }
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return result;
    }
}
