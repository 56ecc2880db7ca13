/*
 * Tells whether a region icon id names a built-in or custom icon.
 */
package com.example.xaeroregions.common.region

enum class RegionIconKind {
    PREDEFINED,
    CUSTOM
}
