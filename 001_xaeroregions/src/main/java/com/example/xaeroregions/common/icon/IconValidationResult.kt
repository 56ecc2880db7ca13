/*
 * Result of an icon check; width and height stay 0 unless read.
 */
package com.example.xaeroregions.common.icon

data class IconValidationResult(
    val ok: Boolean,
    val message: String,
    val width: Int = 0,
    val height: Int = 0,
)
