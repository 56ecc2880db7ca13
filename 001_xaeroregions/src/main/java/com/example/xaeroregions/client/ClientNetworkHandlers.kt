/*
 * Applies server payloads to the client stores and icon cache, and asks the server for custom icon
 * bytes the cache lacks. Region and point updates go straight to their stores. Only full syncs and
 * region upserts trigger icon requests, and handleIconData completes the round trip by caching the
 * returned bytes.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.network.DeletePointPayload
import com.example.xaeroregions.network.DeleteRegionPayload
import com.example.xaeroregions.network.FullSyncPayload
import com.example.xaeroregions.network.IconDataPayload
import com.example.xaeroregions.network.PermissionPayload
import com.example.xaeroregions.network.RegionNetwork
import com.example.xaeroregions.network.UpsertPointPayload
import com.example.xaeroregions.network.UpsertRegionPayload
import java.util.UUID

object ClientNetworkHandlers {
    fun handleFullSync(payload: FullSyncPayload) {
        // Stores are replaced before icons are requested, so regions appear at once and draw the
        // fallback icon until data arrives.
        ClientRegionStore.replaceAll(payload.regions)
        ClientPointStore.replaceAll(payload.points)
        payload.customIconIds
            .filterNot { ClientIconCache.hasCustom(it) }
            .forEach { RegionNetwork.sendIconRequest(it) }
    }

    fun handleUpsert(payload: UpsertRegionPayload) {
        ClientRegionStore.upsert(payload.region)
        val customIconId = payload.region.icon.customIdOrNull()
        // hasCustom turns true only when data arrives and decodes, so repeated upserts before then
        // each send another request.
        if (customIconId != null && !ClientIconCache.hasCustom(customIconId)) {
            RegionNetwork.sendIconRequest(customIconId)
        }
    }

    fun handleDelete(payload: DeleteRegionPayload) {
        ClientRegionStore.remove(payload.id)
    }

    fun handlePointUpsert(payload: UpsertPointPayload) {
        ClientPointStore.upsert(payload.point)
    }

    fun handlePointDelete(payload: DeletePointPayload) {
        ClientPointStore.remove(payload.id)
    }

    fun handlePermission(payload: PermissionPayload) {
        ClientRegionStore.setPermission(payload.canEdit)
    }

    fun handleIconData(payload: IconDataPayload) {
        ClientIconCache.putCustom(payload.iconId, payload.bytes)
    }

    fun requestMissingIcon(iconId: UUID) {
        if (!ClientIconCache.hasCustom(iconId)) RegionNetwork.sendIconRequest(iconId)
    }
}
