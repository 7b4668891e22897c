package com.melvetor.mobile.scanapp.kotlin.entities

/*
A class that represents a journey leg instance. A journey leg describes
the distance and the place a shipment traverse from its starting place
until it arrives to its destination place.
 */
class JourneyLeg(
    val id: Long = 0,
    var shipmentTag: String = "",
    var name: String = "",
    var start_address: String = "",
    var end_address: String = "",
    var duration: Int = 0,
    var distance: String = "",
    var start_latitude: Double = 0.0,
    var start_longitude: Double = 0.0,
    var end_latitude: Double = 0.0,
    var end_longitude: Double = 0.0
)
