// Stand-in for android.arch.lifecycle.Observer (livedata-core, not served by Maven Central),
// written from this app's callers.
package android.arch.lifecycle;

import android.support.annotation.Nullable;

/**
 * Receives the values of a LiveData it observes.
 */
public interface Observer<T> {
    void onChanged(@Nullable T t);
}
