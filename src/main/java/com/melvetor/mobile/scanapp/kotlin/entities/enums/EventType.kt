package com.melvetor.mobile.scanapp.kotlin.entities.enums

/**
 * Event types as the back end sends them in an event's "Type".
 */
enum class EventType(val value: Int) {
    Closed(1),
    Exception(2),
    CarrierException(3)
}
