/*
 * Holds the saved last route addresses for the route options screen and writes changes through
 * LastRouteAddressDao. On construction it obtains the DAO, initializes the Places SDK if needed
 * and keeps the DAO's getAll LiveData. It also builds a separate mutable list with one extra entry
 * at the end. insert, update and delete each launch a coroutine on the IO dispatcher in a scope
 * built on parentJob and return that coroutine's Job.
 */
package com.melvetor.mobile.scanapp.kotlin.view_models

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.melvetor.mobile.scanapp.kotlin.dao.LastRouteAddressDao
import com.melvetor.mobile.scanapp.kotlin.databases.LastRouteAddressDatabase
import com.melvetor.mobile.scanapp.kotlin.entities.LastRouteAddress
import com.melvetor.mobile.scanapp.kotlin.utilities.KotlinUtils
import com.google.android.libraries.places.api.Places

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RouteOptionsViewModel(application: Application) : AndroidViewModel(application)  {
    private var parentJob = Job()
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Main
    /**
     * The scope reads coroutineContext once, so it runs on parentJob with the Main dispatcher
     * unless a launch names another dispatcher.
     */
    private val scope = CoroutineScope(coroutineContext)
    private val lastRouteAddressDao: LastRouteAddressDao
    private val allLastRouteAddressesLiveData: LiveData<List<LastRouteAddress>>
    /**
     * This list is a snapshot that does not follow allLastRouteAddressesLiveData;
     * setAllLastRouteAddresses replaces it entirely, which drops the appended entry unless the
     * caller kept it.
     */
    private var allLastRouteAddresses: ArrayList<LastRouteAddress>
    fun getAllLastRouteAddressesLiveData(): LiveData<List<LastRouteAddress>>{
        return this.allLastRouteAddressesLiveData;
    }
    fun getAllLastRouteAddresses(): ArrayList<LastRouteAddress>{
        return this.allLastRouteAddresses;
    }
    fun setAllLastRouteAddresses(_allLastRouteAddresses: ArrayList<LastRouteAddress> ){
        this.allLastRouteAddresses = _allLastRouteAddresses;
    }
    init {
        // Gets reference to LastRouteAddressDao from LastRouteAddressDatabase.
        lastRouteAddressDao = LastRouteAddressDatabase.getDatabase(application).lastRouteAddressDao()
        // Initializes the Places SDK once with the decoded API key.
        if (!Places.isInitialized()) {
            Places.initialize(application,
                KotlinUtils.understand(KotlinUtils.understand("UVVsNllWTjVRelp2VFZsYVVtRlljazlaUm5ablh6WXhaWGczWW01R05ERTVhR3N6UlVJMAo")))
        }

        allLastRouteAddressesLiveData = lastRouteAddressDao.getAll()
        // If the LiveData holds no value yet at this point, the list starts empty; otherwise it
        // copies that value into a new ArrayList.
        allLastRouteAddresses = if(allLastRouteAddressesLiveData.value == null) ArrayList<LastRouteAddress>() else ArrayList<LastRouteAddress>(allLastRouteAddressesLiveData.value!!);
        // Appended last with id -1 and coordinates -1.0, -1.0, so after construction the list
        // always has this entry at its end.
        allLastRouteAddresses.add(LastRouteAddress(-1,"Last delivery address", "", -1.0,-1.0));
    }

    /**
     * Dispatchers.IO replaces the scope's Main dispatcher, so DAO writes run off the main thread.
     */
    fun insert(lastRouteAddress: LastRouteAddress) = scope.launch(Dispatchers.IO) {
        lastRouteAddressDao.insert(lastRouteAddress)
    }
    fun update(lastRouteAddress: LastRouteAddress)  = scope.launch(Dispatchers.IO) {
        lastRouteAddressDao.update(lastRouteAddress);
    }
    fun delete(lastRouteAddress: LastRouteAddress)  = scope.launch(Dispatchers.IO) {
        lastRouteAddressDao.delete(lastRouteAddress);
    }
}
