/*
 * Provides one process-wide Room database that holds only last_route_address_table. It is created
 * on the first getDatabase call and shared by every later caller.
 */
package com.melvetor.mobile.scanapp.kotlin.databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.melvetor.mobile.scanapp.kotlin.dao.LastRouteAddressDao
import com.melvetor.mobile.scanapp.kotlin.entities.LastRouteAddress

@Database(entities = [LastRouteAddress::class], version = 1, exportSchema = false)
abstract class LastRouteAddressDatabase : RoomDatabase() {
    abstract fun lastRouteAddressDao(): LastRouteAddressDao

    companion object {
        // Singleton prevents multiple instances of database opening at the same time.
        @Volatile
        private var INSTANCE: LastRouteAddressDatabase? = null

        /**
         * Passing the application context means the shared instance does not keep the caller's
         * Activity alive.
         */
        fun getDatabase(context: Context): LastRouteAddressDatabase {

            return INSTANCE ?: synchronized(this) {
                // The lock-free read above covers the usual case. This second check inside the
                // lock stops two threads that both saw null from each building a database.
                INSTANCE = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    LastRouteAddressDatabase::class.java,"last_route_address_database"
                ).build()
                INSTANCE as LastRouteAddressDatabase
            }
        }

    }
}
