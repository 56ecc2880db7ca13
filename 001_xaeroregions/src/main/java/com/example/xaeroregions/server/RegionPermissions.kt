/*
 * Lets a player change regions only with permission level 2 or higher while in creative mode.
 */
package com.example.xaeroregions.server

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.GameType

object RegionPermissions {
    fun canMutate(player: ServerPlayer): Boolean =
        player.hasPermissions(2) && player.gameMode.gameModeForPlayer == GameType.CREATIVE
}
