/*
 * Builds payload identifiers under the "xaeroregions" namespace through id().
 */
package com.example.xaeroregions.network

import net.minecraft.resources.ResourceLocation

internal fun id(path: String): ResourceLocation = ResourceLocation.fromNamespaceAndPath("xaeroregions", path)
