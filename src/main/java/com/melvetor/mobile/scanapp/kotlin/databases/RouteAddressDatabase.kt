/*
 * Provides one process-wide Room database that holds only route_address_table. It is built on the
 * first getDatabase call and reused afterwards.
 */
package com.melvetor.mobile.scanapp.kotlin.databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.melvetor.mobile.scanapp.kotlin.dao.RouteAddressDao
import com.melvetor.mobile.scanapp.kotlin.entities.RouteAddress

@Database(entities = [RouteAddress::class], version = 1, exportSchema = false)
abstract class RouteAddressDatabase : RoomDatabase() {
    abstract fun routeAddressDao(): RouteAddressDao

    companion object {
        // Singleton prevents multiple instances of database opening at the same time.
        @Volatile
        private var INSTANCE: RouteAddressDatabase? = null

        fun getDatabase(context: Context): RouteAddressDatabase {

            return INSTANCE ?: synchronized(this) {
                // Rechecks under the lock. The return leaves getDatabase directly with the
                // instance another thread already built, and it releases the lock on the way out.
                INSTANCE?.let { return it }
                // This point is reached only when INSTANCE is still null while the lock is held,
                // so the database is built exactly once.
                INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    RouteAddressDatabase::class.java,"route_address_database"
                ).build()
                INSTANCE as RouteAddressDatabase
            }
        }

    }
}
