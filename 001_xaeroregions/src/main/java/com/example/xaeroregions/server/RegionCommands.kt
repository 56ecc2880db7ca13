/*
 * Registers the creative-only /region command tree and carries out its four subcommands: create or
 * delete a player's point markers, and hide or reveal a region for a chosen player. Each handler
 * checks the caller again, reads its arguments and changes RegionSavedData. It then pushes the
 * matching update to the target player through RegionNetwork and reports back to the command
 * source with the second sendSuccess flag set to true. Region arguments are free text that
 * resolveRegion turns into a Region; it accepts the "name (shortid)" and full-UUID strings that
 * suggestRegions offers. Every failure is thrown as one of the Brigadier exception constants
 * declared at the end.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.common.region.PredefinedPointIcons
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionPointMarker
import com.example.xaeroregions.common.region.RegionPointMode
import com.example.xaeroregions.network.RegionNetwork
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.UUID
import java.util.concurrent.CompletableFuture
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.SharedSuggestionProvider
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.commands.arguments.coordinates.BlockPosArgument
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.GameType
import net.neoforged.neoforge.event.RegisterCommandsEvent

object RegionCommands {
    /**
     * The requires filter on the root hides the whole tree from sources that fail
     * isCreativePlayer. The label uses StringArgumentType.string(), so a label with spaces must be
     * quoted. The region argument is a greedy string, which lets "name (shortid)" contain spaces
     * but also means it must stay the last argument. The hide subcommand suggests regions not yet
     * hidden for the player (hidden = false), and visible suggests the hidden ones.
     */
    fun register(event: RegisterCommandsEvent) {
        event.dispatcher.register(
            Commands.literal("region")
                .requires(::isCreativePlayer)
                .then(
                    Commands.literal("createpoint")
                        .then(
                            Commands.argument("player", EntityArgument.player())
                                .then(
                                    Commands.argument("mode", StringArgumentType.word())
                                        .suggests { _, builder ->
                                            SharedSuggestionProvider.suggest(RegionPointMode.SUGGESTIONS, builder)
                                        }
                                        .then(
                                            Commands.argument("iconname", StringArgumentType.word())
                                                .suggests { _, builder ->
                                                    SharedSuggestionProvider.suggest(PredefinedPointIcons.IDS, builder)
                                                }
                                                .then(
                                                    Commands.argument("label", StringArgumentType.string())
                                                        .then(
                                                            Commands.argument("pos", BlockPosArgument.blockPos())
                                                                .executes(::createPoint)
                                                        )
                                                )
                                        )
                                )
                        )
                )
                .then(
                    Commands.literal("delpoint")
                        .then(
                            Commands.argument("player", EntityArgument.player())
                                .then(
                                    Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(::deletePoint)
                                )
                        )
                )
                .then(
                    Commands.literal("hide")
                        .then(
                            Commands.argument("player", EntityArgument.player())
                                .then(
                                    Commands.argument("region", StringArgumentType.greedyString())
                                        .suggests { context, builder -> suggestRegions(context, builder, hidden = false) }
                                        .executes(::hideRegion)
                                )
                        )
                )
                .then(
                    Commands.literal("visible")
                        .then(
                            Commands.argument("player", EntityArgument.player())
                                .then(
                                    Commands.argument("region", StringArgumentType.greedyString())
                                        .suggests { context, builder -> suggestRegions(context, builder, hidden = true) }
                                        .executes(::showRegion)
                                )
                        )
                )
        )
    }

    /**
     * creativePlayer() checks the caller again when the command runs and supplies the actor UUID
     * recorded as createdBy. An unknown mode or icon makes parse or normalize return null, which
     * throws before anything is stored.
     */
    private fun createPoint(context: CommandContext<CommandSourceStack>): Int {
        val actor = context.source.creativePlayer()
        val target = EntityArgument.getPlayer(context, "player")
        val mode = RegionPointMode.parse(StringArgumentType.getString(context, "mode"))
            ?: throw INVALID_MODE.create()
        val icon = PredefinedPointIcons.normalize(StringArgumentType.getString(context, "iconname"))
            ?: throw INVALID_ICON.create()
        val label = StringArgumentType.getString(context, "label")
        val position = BlockPosArgument.getBlockPos(context, "pos")
        val point = RegionPointMarker(
            id = UUID.randomUUID(),
            owner = target.uuid,
            ownerName = target.gameProfile.name,
            dimension = context.source.level.dimension().location().toString(),
            x = position.x,
            y = position.y,
            z = position.z,
            mode = mode,
            iconId = icon,
            label = label,
            createdAt = System.currentTimeMillis(),
            createdBy = actor.uuid,
        ).sanitized()
        // The point is saved before it is sent, so the stored state already holds it when the
        // client gets the upsert.
        RegionSavedData.get(context.source.server).upsertPoint(point)
        RegionNetwork.sendPointUpsert(target, point)
        context.source.sendSuccess(
            { Component.literal("Created ${point.mode.id} point '${point.displayLabel()}' for ${target.gameProfile.name} at ${point.x} ${point.y} ${point.z}.") },
            true
        )
        return 1
    }

    private fun deletePoint(context: CommandContext<CommandSourceStack>): Int {
        // The returned player is not needed here; the call only enforces the creative check.
        context.source.creativePlayer()
        val target = EntityArgument.getPlayer(context, "player")
        val position = BlockPosArgument.getBlockPos(context, "pos")
        // deletePointsAt returns every point of this owner at this exact block and dimension.
        // Zero, one or several points may be removed.
        val deleted = RegionSavedData.get(context.source.server).deletePointsAt(
            owner = target.uuid,
            dimension = context.source.level.dimension().location().toString(),
            x = position.x,
            y = position.y,
            z = position.z,
        )
        // One delete packet is sent per removed id. An empty list sends nothing, and the command
        // still returns 1 with the "No point" message.
        deleted.forEach { RegionNetwork.sendPointDelete(target, it.id) }
        context.source.sendSuccess(
            {
                if (deleted.isEmpty()) {
                    Component.literal("No point for ${target.gameProfile.name} at ${position.x} ${position.y} ${position.z}.")
                } else {
                    Component.literal("Deleted ${deleted.size} point(s) for ${target.gameProfile.name} at ${position.x} ${position.y} ${position.z}.")
                }
            },
            true
        )
        return 1
    }

    private fun hideRegion(context: CommandContext<CommandSourceStack>): Int {
        context.source.creativePlayer()
        val target = EntityArgument.getPlayer(context, "player")
        val data = RegionSavedData.get(context.source.server)
        // resolveRegion throws on a missing or ambiguous region before any state changes.
        val region = resolveRegion(data, StringArgumentType.getString(context, "region"))
        // changed is false when the region was already hidden; it only selects the wording of the
        // message.
        val changed = data.hideRegionFor(target.uuid, region.id)
        // The delete is sent whether or not changed is true, so the client drops the region in
        // both cases.
        RegionNetwork.sendRegionDeleteToPlayer(target, region.id)
        context.source.sendSuccess(
            {
                if (changed) {
                    Component.literal("Region '${region.displayName()}' is now hidden for ${target.gameProfile.name}.")
                } else {
                    Component.literal("Region '${region.displayName()}' was already hidden for ${target.gameProfile.name}.")
                }
            },
            true
        )
        return 1
    }

    private fun showRegion(context: CommandContext<CommandSourceStack>): Int {
        context.source.creativePlayer()
        val target = EntityArgument.getPlayer(context, "player")
        val data = RegionSavedData.get(context.source.server)
        val region = resolveRegion(data, StringArgumentType.getString(context, "region"))
        val changed = data.showRegionFor(target.uuid, region.id)
        // The full region is sent, not just its id, so the client can add it again even if it has
        // no copy. Like hide, this is sent regardless of changed.
        RegionNetwork.sendRegionUpsertToPlayer(target, region)
        context.source.sendSuccess(
            {
                if (changed) {
                    Component.literal("Region '${region.displayName()}' is now visible for ${target.gameProfile.name}.")
                } else {
                    Component.literal("Region '${region.displayName()}' was already visible for ${target.gameProfile.name}.")
                }
            },
            true
        )
        return 1
    }

    private fun suggestRegions(
        context: CommandContext<CommandSourceStack>,
        builder: SuggestionsBuilder,
        hidden: Boolean,
    ): CompletableFuture<Suggestions> {
        val data = RegionSavedData.get(context.source.server)
        // If the player argument can't be read yet (for example, it is not typed or does not
        // resolve), target is null and all regions are suggested unfiltered.
        val target = runCatching { EntityArgument.getPlayer(context, "player").uuid }.getOrNull()
        val suggestions = data.allRegions().asSequence()
            .filter { target == null || data.isRegionHiddenFor(target, it.id) == hidden }
            .flatMap { region -> sequenceOf(region.regionSuggestion(), region.id.toString()) }
            .distinct()
            .toList()
        return SharedSuggestionProvider.suggest(suggestions, builder)
    }

    // Accepts a full UUID, "name (shortid)", a UUID prefix of at least 8 characters, or an exact name.
    private fun resolveRegion(data: RegionSavedData, rawInput: String): Region {
        // Whitespace is trimmed first and then surrounding quotes, because the greedy string keeps
        // quotes as typed. For example, "  \"Spawn\" " becomes Spawn.
        val input = rawInput.trim().trim('"')
        if (input.isBlank()) throw REGION_NOT_FOUND.create()

        // A valid UUID with no stored region does not fail here; resolution falls through to the
        // other forms.
        runCatching { UUID.fromString(input) }.getOrNull()?.let { id ->
            data.region(id)?.let { return it }
        }

        val match = SHORT_UUID_PATTERN.matchEntire(input)
        // Once the input has the "name (8 hex)" shape, the answer is decided in this branch and
        // the later prefix and name checks are not tried. The name and the id prefix must both
        // match; the name check ignores case.
        if (match != null) {
            val name = match.groupValues[1].trim()
            val shortId = match.groupValues[2].lowercase()
            val regions = data.allRegions().filter {
                it.displayName().equals(name, ignoreCase = true) && it.id.toString().lowercase().startsWith(shortId)
            }
            return regions.singleRegionOrThrow()
        }

        // Input of 8 or more characters is first tried as a case-insensitive UUID prefix. Only
        // when no id starts with it does it fall through to name matching. So a name that is also
        // some id's prefix resolves by id.
        if (input.length >= 8) {
            val shortId = input.lowercase()
            val shortMatches = data.allRegions().filter { it.id.toString().lowercase().startsWith(shortId) }
            if (shortMatches.isNotEmpty()) return shortMatches.singleRegionOrThrow()
        }

        // Exact name, ignoring case. Two regions with the same name give REGION_AMBIGUOUS, and the
        // user must use the short-id form.
        val nameMatches = data.allRegions().filter { it.displayName().equals(input, ignoreCase = true) }
        return nameMatches.singleRegionOrThrow()
    }

    /**
     * Maps the match count to a result: 0 throws not found, 1 returns that region, and 2 or more
     * throw ambiguous.
     */
    private fun List<Region>.singleRegionOrThrow(): Region = when (size) {
        0 -> throw REGION_NOT_FOUND.create()
        1 -> single()
        else -> throw REGION_AMBIGUOUS.create()
    }

    /**
     * The first 8 characters of a UUID string are its first hex group, so this text matches
     * SHORT_UUID_PATTERN and resolves back through resolveRegion.
     */
    private fun Region.regionSuggestion(): String = "${displayName()} (${id.toString().take(8)})"

    /**
     * Serves as the non-throwing predicate for requires. Sources without a ServerPlayer entity,
     * such as the console, return false.
     */
    private fun isCreativePlayer(source: CommandSourceStack): Boolean {
        val player = source.entity as? ServerPlayer ?: return false
        return player.gameMode.gameModeForPlayer == GameType.CREATIVE
    }

    /**
     * Applies the same test as isCreativePlayer but throws CREATIVE_ONLY instead of returning
     * false, and returns the player for handlers that need the caller.
     */
    private fun CommandSourceStack.creativePlayer(): ServerPlayer {
        val player = entity as? ServerPlayer
        if (player == null || player.gameMode.gameModeForPlayer != GameType.CREATIVE) {
            throw CREATIVE_ONLY.create()
        }
        return player
    }

    private val CREATIVE_ONLY = SimpleCommandExceptionType(Component.literal("Only creative-mode players can use /region commands."))
    private val INVALID_MODE = SimpleCommandExceptionType(Component.literal("Mode must be waitenter or waitcommand."))
    private val INVALID_ICON = SimpleCommandExceptionType(Component.literal("Unknown point icon. Use command suggestions for valid icon names."))
    private val REGION_NOT_FOUND = SimpleCommandExceptionType(Component.literal("Region not found. Use command suggestions or paste the region UUID."))
    private val REGION_AMBIGUOUS = SimpleCommandExceptionType(Component.literal("Several regions match this name. Choose the suggested entry with the short UUID suffix."))
    /**
     * Group 1 is the name, which may contain spaces and is trimmed later. Group 2 is exactly 8 hex
     * characters in parentheses after at least one whitespace character, anchored to the whole
     * input.
     */
    private val SHORT_UUID_PATTERN = Regex("^(.+)\\s+\\(([0-9a-fA-F]{8})\\)$")
}
