package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A signal that the pages should reload their data.
 */
object ForceRefreshLiveData : MutableLiveData<Boolean>() {

    /**
     * LiveData hands a new observer the last value set, if there is one.
     */
    fun observeRefresh(owner: LifecycleOwner, observer: Observer<Boolean?>) = observe(owner, observer)
}
