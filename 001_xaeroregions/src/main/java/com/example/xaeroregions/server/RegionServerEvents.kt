/*
 * Sends each server player the full region state and a mutation-permission flag on login, and
 * resends the flag when their game mode changes. On every tenth tick it also removes the points
 * waiting for the player to enter their current chunk, and tells that client to delete each one.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.network.PermissionPayload
import com.example.xaeroregions.network.RegionNetwork
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.GameType
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.tick.PlayerTickEvent
import net.neoforged.neoforge.network.PacketDistributor

object RegionServerEvents {
    fun onPlayerLoggedIn(event: PlayerEvent.PlayerLoggedInEvent) {
        val player = event.entity as? ServerPlayer ?: return
        RegionNetwork.sendFullSync(player)
        PacketDistributor.sendToPlayer(player, PermissionPayload(RegionPermissions.canMutate(player)))
    }

    fun onPlayerChangedGameMode(event: PlayerEvent.PlayerChangeGameModeEvent) {
        val player = event.entity as? ServerPlayer ?: return
        // Reads the mode from the event, not from the player, and needs both permission level 2
        // and creative, so an operator switching to survival gets false.
        val allowMutation = player.hasPermissions(2) && event.newGameMode == GameType.CREATIVE
        PacketDistributor.sendToPlayer(player, PermissionPayload(allowMutation))
    }

    fun onPlayerTick(event: PlayerTickEvent.Post) {
        val player = event.entity as? ServerPlayer ?: return
        // Ticks 10, 20, 30 and so on pass this check; tick 15 returns early.
        if (player.level().isClientSide || player.tickCount % 10 != 0) {
            return
        }
        val dimension = player.level().dimension().location().toString()
        val chunkX = BlockPoint.floorDiv16(player.blockX)
        val chunkZ = BlockPoint.floorDiv16(player.blockZ)
        // Points waiting for the player to enter this chunk are removed and the client told to drop them
        val removed = RegionSavedData.get(player.server).consumeWaitEnterPoints(player.uuid, dimension, chunkX, chunkZ)
        // One delete packet goes out per removed point; an empty result sends nothing.
        removed.forEach { RegionNetwork.sendPointDelete(player, it.id) }
    }
}
