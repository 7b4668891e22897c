/*
 * Holds the display data for one menu entry. Unlike the entities beside it, it carries no Room
 * annotations.
 */
package com.melvetor.mobile.scanapp.kotlin.entities

data class ExpandedMenuModel(
    val id: Int = -1,
    val menuName: String = "",
    val isGroup: Boolean = false,
    val hasChildren: Boolean = false,
    val iconImg: Int = -1
)
