/*
 * A MutableLiveData that starts at a stored default, can mirror another LiveData, and can be put
 * back to that default with reset().
 */
package com.brisavan.todoreminderpro.bindings;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class DefaultLiveData<T> extends MutableLiveData<T> {

    private T defaultValue;


    public DefaultLiveData(T defaultValue) {
        super();
        this.defaultValue = defaultValue;
        setValue(defaultValue);
    }

    public <B extends LiveData<T>> void bind(LifecycleOwner lifecycleOwner,  B liveData) {
        liveData.observe(lifecycleOwner, value -> {
            // Null emissions are skipped, so a source that turns null leaves the last value in
            // place.
            if(value != null) {
                setValue(value);
            }
        });


    }

    public void reset() {
        setValue(defaultValue);
    }
}
