/*
 * Wires the mod's custom packets into NeoForge networking and holds both the send helpers and the
 * receive handlers. Clients use the sendToServer helpers to ask for a sync, edit or delete
 * regions, and upload or request icons. Server handlers check RegionPermissions, update
 * RegionSavedData or IconStorage inside enqueueWork, then send the results back out through
 * PacketDistributor. Payloads that travel both ways branch on the flow direction, and every
 * clientbound handler goes through runClientHandler. A full sync sends the region, point and icon
 * snapshot first and the permission flag second.
 */
package com.example.xaeroregions.network

import com.example.xaeroregions.XaeroRegionsMod
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionPointMarker
import com.example.xaeroregions.server.IconStorage
import com.example.xaeroregions.server.RegionPermissions
import com.example.xaeroregions.server.RegionSavedData
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.neoforged.api.distmarker.Dist
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.network.PacketDistributor
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import net.neoforged.neoforge.network.handling.IPayloadContext
import java.util.UUID

object RegionNetwork {
    /**
     * Every payload below is registered under this one version string.
     */
    private const val PROTOCOL_VERSION = "2"

    /**
     * Must be called with the RegisterPayloadHandlersEvent; the choice of playToServer,
     * playToClient or playBidirectional fixes which directions each payload type is registered
     * for.
     */
    fun register(event: RegisterPayloadHandlersEvent) {
        val registrar = event.registrar(PROTOCOL_VERSION)

        registrar.playToServer(SyncRequestPayload.TYPE, SyncRequestPayload.STREAM_CODEC, ::handleSyncRequest)

        // One payload type serves both directions: clients send edits and the server reuses the
        // same type to broadcast the result, so these handlers must check the flow before doing
        // anything.
        registrar.playBidirectional(UpsertRegionPayload.TYPE, UpsertRegionPayload.STREAM_CODEC, ::handleUpsert)
        registrar.playBidirectional(DeleteRegionPayload.TYPE, DeleteRegionPayload.STREAM_CODEC, ::handleDelete)

        registrar.playToClient(UpsertPointPayload.TYPE, UpsertPointPayload.STREAM_CODEC, ::handlePointUpsertClient)
        registrar.playToClient(DeletePointPayload.TYPE, DeletePointPayload.STREAM_CODEC, ::handlePointDeleteClient)
        registrar.playToClient(FullSyncPayload.TYPE, FullSyncPayload.STREAM_CODEC, ::handleFullSyncClient)
        registrar.playToClient(PermissionPayload.TYPE, PermissionPayload.STREAM_CODEC, ::handlePermissionClient)

        registrar.playToServer(IconUploadPayload.TYPE, IconUploadPayload.STREAM_CODEC, ::handleIconUpload)
        // The clientbound branch of the icon request passes only the icon UUID to the client
        // handler, not the payload.
        registrar.playBidirectional(IconRequestPayload.TYPE, IconRequestPayload.STREAM_CODEC, ::handleIconRequest)
        registrar.playToClient(IconDataPayload.TYPE, IconDataPayload.STREAM_CODEC, ::handleIconDataClient)
    }

    fun requestSyncFromClient() {
        PacketDistributor.sendToServer(SyncRequestPayload())
    }

    /**
     * The server answers an accepted upsert by broadcasting to every online player, the sender
     * included.
     */
    fun sendRegionUpsert(region: Region) {
        PacketDistributor.sendToServer(UpsertRegionPayload(region))
    }

    fun sendRegionDelete(id: UUID) {
        PacketDistributor.sendToServer(DeleteRegionPayload(id))
    }

    fun sendIconUpload(payload: IconUploadPayload) {
        PacketDistributor.sendToServer(payload)
    }

    fun sendIconRequest(iconId: UUID) {
        PacketDistributor.sendToServer(IconRequestPayload(iconId))
    }

    /**
     * Reads the saved data once and sends a filtered snapshot: regions visible to this player's
     * UUID, this player's points, and all custom icon ids.
     */
    fun sendFullSync(player: ServerPlayer) {
        val data = RegionSavedData.get(player.server)
        PacketDistributor.sendToPlayer(player, FullSyncPayload(
            data.allRegionsVisibleTo(player.uuid),
            data.allPointsFor(player.uuid),
            data.allCustomIconIds()
        ))
        PacketDistributor.sendToPlayer(player, PermissionPayload(RegionPermissions.canMutate(player)))
    }

    /**
     * These single-player senders apply no hidden-region filtering, unlike the broadcast in
     * handleUpsert.
     */
    fun sendRegionUpsertToPlayer(player: ServerPlayer, region: Region) {
        PacketDistributor.sendToPlayer(player, UpsertRegionPayload(region))
    }

    fun sendRegionDeleteToPlayer(player: ServerPlayer, id: UUID) {
        PacketDistributor.sendToPlayer(player, DeleteRegionPayload(id))
    }

    fun sendPointUpsert(player: ServerPlayer, point: RegionPointMarker) {
        PacketDistributor.sendToPlayer(player, UpsertPointPayload(point))
    }

    fun sendPointDelete(player: ServerPlayer, id: UUID) {
        PacketDistributor.sendToPlayer(player, DeletePointPayload(id))
    }

    private fun handleSyncRequest(payload: SyncRequestPayload, context: IPayloadContext) {
        context.enqueueWork {
            // If the context has no ServerPlayer the task returns without sending anything.
            val player = context.player() as? ServerPlayer ?: return@enqueueWork
            sendFullSync(player)
        }
    }

    private fun handleUpsert(payload: UpsertRegionPayload, context: IPayloadContext) {
        if (context.flow().isClientbound) {
            runClientHandler("handleUpsert", UpsertRegionPayload::class.java, payload)
            return
        }
        context.enqueueWork {
            val player = context.player() as? ServerPlayer ?: return@enqueueWork
            // A sender without permission is disconnected rather than ignored, and nothing is
            // stored.
            if (!RegionPermissions.canMutate(player)) {
                context.disconnect(Component.translatable("xaeroregions.message.no_permission"))
                return@enqueueWork
            }

            // The copy that is stored and broadcast is the one returned by withServerMetadata with
            // the sender's UUID and the server's clock, never the raw client region.
            val now = System.currentTimeMillis()
            val sanitized = payload.region.withServerMetadata(player.uuid, now)
            val data = RegionSavedData.get(player.server)
            // The region is stored before any packet goes out, so isRegionHiddenFor and later
            // syncs already see the new version.
            data.upsert(sanitized)
            // Players who have the region hidden receive a delete instead of the update
            player.server.playerList.players.forEach { target ->
                if (data.isRegionHiddenFor(target.uuid, sanitized.id)) {
                    PacketDistributor.sendToPlayer(target, DeleteRegionPayload(sanitized.id))
                } else {
                    // The sender is also in the player list, so it receives the server's sanitized
                    // copy as well.
                    PacketDistributor.sendToPlayer(target, UpsertRegionPayload(sanitized))
                }
            }
        }.exceptionally { error ->
            XaeroRegionsMod.LOGGER.warn("Failed to upsert Xaero region", error)
            // Returning null completes the future normally once the failure is logged; the sender
            // gets no reply.
            null
        }
    }

    private fun handleDelete(payload: DeleteRegionPayload, context: IPayloadContext) {
        if (context.flow().isClientbound) {
            runClientHandler("handleDelete", DeleteRegionPayload::class.java, payload)
            return
        }
        context.enqueueWork {
            val player = context.player() as? ServerPlayer ?: return@enqueueWork
            if (!RegionPermissions.canMutate(player)) {
                context.disconnect(Component.translatable("xaeroregions.message.no_permission"))
                return@enqueueWork
            }
            // delete reports whether anything was removed; only then is the same payload
            // rebroadcast to all players, so an unknown id produces no traffic.
            if (RegionSavedData.get(player.server).delete(payload.id)) {
                PacketDistributor.sendToAllPlayers(payload)
            }
        }
    }

    private fun handleFullSyncClient(payload: FullSyncPayload, context: IPayloadContext) {
        runClientHandler("handleFullSync", FullSyncPayload::class.java, payload)
    }

    private fun handlePointUpsertClient(payload: UpsertPointPayload, context: IPayloadContext) {
        runClientHandler("handlePointUpsert", UpsertPointPayload::class.java, payload)
    }

    private fun handlePointDeleteClient(payload: DeletePointPayload, context: IPayloadContext) {
        runClientHandler("handlePointDelete", DeletePointPayload::class.java, payload)
    }

    private fun handlePermissionClient(payload: PermissionPayload, context: IPayloadContext) {
        runClientHandler("handlePermission", PermissionPayload::class.java, payload)
    }

    private fun handleIconUpload(payload: IconUploadPayload, context: IPayloadContext) {
        context.enqueueWork {
            val player = context.player() as? ServerPlayer ?: return@enqueueWork
            if (!RegionPermissions.canMutate(player)) {
                context.disconnect(Component.translatable("xaeroregions.message.no_permission"))
                return@enqueueWork
            }
            // save returns a Result: on success the stored file name is recorded against the icon
            // id and the bytes go to every player; on failure only a warning is logged and nothing
            // is broadcast.
            IconStorage.save(player.server, payload.iconId, payload.originalName, payload.bytes)
                .onSuccess { fileName ->
                    RegionSavedData.get(player.server).rememberIcon(payload.iconId, fileName)
                    PacketDistributor.sendToAllPlayers(
                        IconDataPayload(payload.iconId, fileName, payload.bytes)
                    )
                }
                .onFailure { error ->
                    XaeroRegionsMod.LOGGER.warn(
                        "Rejected custom icon ${payload.iconId} from ${player.gameProfile.name}: ${error.message}"
                    )
                }
        }
    }

    private fun handleIconRequest(payload: IconRequestPayload, context: IPayloadContext) {
        if (context.flow().isClientbound) {
            runClientHandler("requestMissingIcon", UUID::class.java, payload.iconId)
            return
        }
        context.enqueueWork {
            val player = context.player() as? ServerPlayer ?: return@enqueueWork
            val data = RegionSavedData.get(player.server)
            // A request for an icon with no stored bytes is dropped without a reply.
            val bytes = IconStorage.load(player.server, payload.iconId) ?: return@enqueueWork
            // Without a remembered name, the file name falls back to the icon id followed by .png.
            val fileName = data.customIconName(payload.iconId) ?: "${payload.iconId}.png"
            // The reply goes only to the requesting player, whereas an upload is pushed to
            // everyone.
            PacketDistributor.sendToPlayer(player, IconDataPayload(payload.iconId, fileName, bytes))
        }
    }

    private fun handleIconDataClient(payload: IconDataPayload, context: IPayloadContext) {
        runClientHandler("handleIconData", IconDataPayload::class.java, payload)
    }

    // Client-only handlers are reached by reflection so this class never links against client code
    private fun runClientHandler(method: String, parameterType: Class<*>, argument: Any) {
        // Outside the client distribution this returns at once, so clientbound packets have no
        // effect there.
        if (FMLEnvironment.dist != Dist.CLIENT) return
        runCatching {
            val handlerClass = Class.forName("com.example.xaeroregions.client.ClientNetworkHandlers")
            // INSTANCE is the static field Kotlin generates for an object declaration, and
            // get(null) reads it without needing an instance.
            val instance = handlerClass.getField("INSTANCE").get(null)
            // The method is looked up by exact name and single parameter type; a mismatch, or an
            // exception thrown by the handler, lands in onFailure and is logged.
            val handler = handlerClass.getMethod(method, parameterType)
            handler.invoke(instance, argument)
        }.onFailure { error ->
            XaeroRegionsMod.LOGGER.warn("Client packet handler $method failed", error)
        }
    }
}
