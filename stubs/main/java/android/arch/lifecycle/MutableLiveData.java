// Stand-in for android.arch.lifecycle.MutableLiveData (livedata-core, not served by Maven
// Central), written from this app's callers.
package android.arch.lifecycle;

/**
 * A LiveData whose value anyone holding it may set.
 */
public class MutableLiveData<T> extends LiveData<T> {

    /**
     * postValue, public in MutableLiveData, is absent here.
     */
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
