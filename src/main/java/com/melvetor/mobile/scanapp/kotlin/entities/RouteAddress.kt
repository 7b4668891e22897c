/*
 * Holds one route stop as a mutable data class whose status field stores the Int code of a nested
 * enum constant.
 */
package com.melvetor.mobile.scanapp.kotlin.entities

data class RouteAddress(
    var id: Long = 0,
    var orderIndex: Int = 0,
    var parentContainerTag: String = "",
    var shipmentTag: String = "",
    var name: String = "",
    var barcode: String = "",
    var status: Int = Status.Unprocessed.value,
    var duration: Int = 0,
    var display_duration: String = "",
    var distance: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var address: String = "",
    var phone_number: String = "",
    var messageToDriver: String = "",
    var shipment_EsId: Long = -1L,
) {

    /**
     * Each constant carries a fixed Int code; status keeps that code rather than the enum, so a
     * stored 2 must be matched against value to get Skipped.
     */
    enum class Status(val value: Int) {
        Unprocessed(0),
        Delivered(1),
        Skipped(2),
        NotFound(3),
        NonClosing(4),
        NextDelivery(5),
        PendingDelivery(6),
        Exception(7),

        /**
         * These codes start at 100, apart from the 0 to 7 range above, so neither group can be
         * mistaken for the other.
         */
        Empty(100),
        HeaderDeliveries(101),
        HeaderFinished(102),

    }

}
