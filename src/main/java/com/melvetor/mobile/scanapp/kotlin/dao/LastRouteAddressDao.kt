/*
 * Declares the Room queries for last_route_address_table. Room generates the implementation, and
 * LastRouteAddressDatabase hands it out through lastRouteAddressDao().
 */
package com.melvetor.mobile.scanapp.kotlin.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.melvetor.mobile.scanapp.kotlin.entities.LastRouteAddress

@Dao
interface LastRouteAddressDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(lastRouteAddress: LastRouteAddress)

    @Update
    fun update(lastRouteAddress: LastRouteAddress)

    @Delete
    fun delete(lastRouteAddress: LastRouteAddress)

    @Query("SELECT * FROM last_route_address_table WHERE id=:addressTableId")
    fun getById(addressTableId: Long): LastRouteAddress

    /**
     * Room runs this query off the main thread and posts a fresh list to observers whenever the
     * table changes.
     */
    @Query("SELECT * FROM last_route_address_table")
    fun getAll(): LiveData<List<LastRouteAddress>>

    @Query("DELETE FROM last_route_address_table")
    fun deleteAll()

}
