/*
 * Room table barcode_info_table, keyed by id, storing a barcode with its last event name and time
 * and a checked flag.
 */
package com.melvetor.mobile.scanapp.kotlin.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "barcode_info_table")
data class BarcodeInfo(
    @PrimaryKey(autoGenerate = false)
    var id: Int = -1,

    @ColumnInfo(name = "barcode")
    var barcode: String = "",

    @ColumnInfo(name = "last_event_name")
    var lastEventName: String = "",

    @ColumnInfo(name = "last_event_datetime")
    var lastEventDateTime: Long = -1L,

    @ColumnInfo(name = "checked")
    var checked: Boolean = false
)
