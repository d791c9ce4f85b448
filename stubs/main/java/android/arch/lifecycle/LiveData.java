// Stand-in for android.arch.lifecycle.LiveData (livedata-core, not served by Maven Central),
// written from this app's callers, on the served Lifecycle / GenericLifecycleObserver types.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value that hands its latest version to each observer while the observer's owner is at least
 * STARTED, including a value set before the owner started. An observer is dropped when its owner
 * is DESTROYED. Used on the main thread.
 */
public abstract class LiveData<T> {
    private static final int NO_VERSION = -1;

    private final Map<Observer<T>, OwnerBoundObserver> observers = new LinkedHashMap<>();
    private Object data;
    private int version = NO_VERSION;

    /**
     * A repeated observer gets a second wrapper here; LiveData ignores a repeat and throws for
     * another owner.
     */
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        OwnerBoundObserver bound = new OwnerBoundObserver(owner, observer);
        observers.put(observer, bound);
        // The lifecycle replays the owner's events so far, so an already started owner gets the
        // current value at once.
        owner.getLifecycle().addObserver(bound);
    }

    /**
     * No main-thread check here, unlike LiveData.
     */
    protected void setValue(T value) {
        version++;
        data = value;
        for (OwnerBoundObserver bound : new ArrayList<>(observers.values())) {
            considerNotify(bound);
        }
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(OwnerBoundObserver bound) {
        if (!bound.active || bound.lastVersion >= version) {
            return;
        }
        bound.lastVersion = version;
        bound.observer.onChanged((T) data);
    }

    private class OwnerBoundObserver implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<T> observer;
        boolean active;
        int lastVersion = NO_VERSION;

        OwnerBoundObserver(LifecycleOwner owner, Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                active = false;
                if (observers.get(observer) == this) {
                    observers.remove(observer);
                }
                owner.getLifecycle().removeObserver(this);
                return;
            }
            boolean nowActive = state.isAtLeast(Lifecycle.State.STARTED);
            if (nowActive != active) {
                active = nowActive;
                if (active) {
                    considerNotify(this);
                }
            }
        }
    }
}
