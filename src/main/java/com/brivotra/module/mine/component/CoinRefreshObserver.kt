/*
 * Observer that reloads coin info whenever it receives any change, ignoring the value.
 */
package com.brivotra.module.mine.component

import androidx.lifecycle.Observer

import livedata.CoinInfoLiveData

internal object CoinRefreshObserver : Observer<Boolean?> {
    override fun onChanged(t: Boolean?) {
        CoinInfoLiveData.refresh()
    }
}
