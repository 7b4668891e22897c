/*
 * Declares the Room queries for route_address_table, which RouteAddressDatabase exposes. The whole
 * table can be read as observable LiveData or as a plain list read once.
 */
package com.melvetor.mobile.scanapp.kotlin.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress

@Dao
interface RouteAddressDao {

    /**
     * With REPLACE, inserting a RouteAddress whose id already exists overwrites the stored row
     * rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(routeAddress: RouteAddress)

    @Update
    fun update(routeAddress: RouteAddress)

    @Delete
    fun delete(routeAddress: RouteAddress)

    @Query("SELECT * FROM route_address_table WHERE id=:addressTableId")
    fun getById(addressTableId: Long): RouteAddress

    @Query("SELECT * FROM route_address_table")
    fun getAll(): LiveData<List<RouteAddress>>

    /**
     * This query runs synchronously on the calling thread. Since the database builder does not
     * allow main-thread queries, it must be called from a background thread.
     */
    @Query("SELECT * FROM route_address_table")
    fun getAllAsList(): List<RouteAddress>

    @Query("DELETE FROM route_address_table")
    fun deleteAll()

}
