/*
 * Room entity for last_route_address_table, pairing a named address with its coordinates and a
 * place id string.
 */
package com.melvetor.mobile.scanapp.kotlin.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The caller supplies id because autoGenerate is false. Since LastRouteAddressDao inserts with
 * REPLACE, reusing an id overwrites the stored address.
 */
@Entity(tableName = "last_route_address_table")
data class LastRouteAddress(
    @PrimaryKey(autoGenerate = false)
    var id: Long = 0,

    @ColumnInfo(name = "name")
    var name: String = "",

    @ColumnInfo(name = "address")
    var address: String = "",

    @ColumnInfo(name = "latitude")
    var latitude: Double = 0.0,

    @ColumnInfo(name = "longitude")
    var longitude: Double = 0.0,

    @ColumnInfo(name = "google_place_id")
    var placeId: String = ""

)
