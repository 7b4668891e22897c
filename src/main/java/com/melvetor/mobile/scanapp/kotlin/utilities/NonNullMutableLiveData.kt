/*
 * Makes getValue return the constructor's default whenever the stored value is null.
 */
package com.melvetor.mobile.scanapp.kotlin.utilities

import androidx.lifecycle.MutableLiveData

class NonNullMutableLiveData<T>(private val defaultValue: T) : MutableLiveData<T>() {

    init {
        value = defaultValue
    }

    override fun getValue(): T = super.getValue() ?: defaultValue
}
