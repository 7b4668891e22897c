package com.melvetor.mobile.scanapp.kotlin.entities.enums

/**
 * Drawer entries; index is the child's ExpandedMenuModel id (group headers use 0).
 */
enum class HamburgerMenuItemType(val index: Int) {
    Operator(1),
    Invite(2),
    Inbox(3),
    Containers(4),
    RoutePlanning(5),
    Vehicle(6),
    Certifications(7),
    Connections(8),
    Capacity(9),
    Outbox(10),
    Summary(11),
    History(12),
    Options(13),
    PositionsLog(14),
    WhatsNew(15),
    About(16)
}
