/*
 * Holds the server's persistent record of regions, point markers, per-player hidden region sets
 * and custom icon file names, stored in the overworld's data storage under one file id. Callers
 * reach the single instance through get, which either reads the stored file through load or starts
 * empty. Each mutating method calls setDirty, so the game writes the data through save on a later
 * save pass. Hidden ids are read only after regions, so load can keep just those ids that still
 * name a stored region.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.XaeroRegionsMod
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionPointMarker
import com.example.xaeroregions.common.region.RegionPointMode
import java.util.UUID
import net.minecraft.core.HolderLookup
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.saveddata.SavedData

class RegionSavedData : SavedData() {
    private val regions: MutableMap<UUID, Region> = mutableMapOf()
    private val points: MutableMap<UUID, RegionPointMarker> = mutableMapOf()
    /**
     * Each set keeps insertion order, so save writes ids in the order they were hidden; delete and
     * showRegionFor remove sets that become empty.
     */
    private val hiddenRegionsByPlayer: MutableMap<UUID, LinkedHashSet<UUID>> = mutableMapOf()
    /**
     * upsert adds a default name only when the id has none, so a name stored by rememberIcon is
     * not replaced.
     */
    private val customIconNames: MutableMap<UUID, String> = mutableMapOf()

    fun allRegions(): List<Region> = regions.values.toList()

    fun region(id: UUID): Region? = regions[id]

    /**
     * A player with no entry in hiddenRegionsByPlayer sees every region.
     */
    fun allRegionsVisibleTo(playerId: UUID): List<Region> =
        regions.values.filterNot { isRegionHiddenFor(playerId, it.id) }

    /**
     * toSet returns a new set, so callers cannot change the stored set through the result.
     */
    fun hiddenRegionIdsFor(playerId: UUID): Set<UUID> =
        hiddenRegionsByPlayer[playerId]?.toSet() ?: emptySet()

    fun isRegionHiddenFor(playerId: UUID, regionId: UUID): Boolean =
        hiddenRegionsByPlayer[playerId]?.contains(regionId) ?: false

    fun allPointsFor(owner: UUID): List<RegionPointMarker> = points.values.filter { it.owner == owner }
    fun allCustomIconIds(): List<UUID> = customIconNames.keys.toList()
    fun customIconName(id: UUID): String? = customIconNames[id]

    fun upsert(region: Region) {
        regions[region.id] = region
        // A default name is added only when the icon gives a non-null custom id; for id X it
        // stores "custom-X.png".
        region.icon.customIdOrNull()?.let { iconId ->
            customIconNames.putIfAbsent(iconId, "custom-$iconId.png")
        }
        setDirty()
    }

    fun delete(id: UUID): Boolean {
        val removed = regions.remove(id) != null
        if (removed) {
            // The deleted id is removed from every player's set, and players whose set is now
            // empty are then removed. Because of this, hidden entries only name existing regions.
            // An unknown id changes nothing and leaves the data clean.
            hiddenRegionsByPlayer.values.forEach { it.remove(id) }
            hiddenRegionsByPlayer.entries.removeIf { it.value.isEmpty() }
            setDirty()
        }
        return removed
    }

    fun hideRegionFor(playerId: UUID, regionId: UUID): Boolean {
        // The existence check comes before getOrPut. Because of this, an unknown region id neither
        // creates an empty set nor is stored as hidden.
        if (!regions.containsKey(regionId)) return false
        val hidden = hiddenRegionsByPlayer.getOrPut(playerId) { linkedSetOf() }
        val changed = hidden.add(regionId)
        if (changed) setDirty()
        return changed
    }

    fun showRegionFor(playerId: UUID, regionId: UUID): Boolean {
        val hidden = hiddenRegionsByPlayer[playerId] ?: return false
        val changed = hidden.remove(regionId)
        // The empty set is removed even when regionId was not in it.
        if (hidden.isEmpty()) hiddenRegionsByPlayer.remove(playerId)
        if (changed) setDirty()
        return changed
    }

    fun upsertPoint(point: RegionPointMarker) {
        // The result of sanitized() is stored, not the given object. Replacing a point with an
        // equal one still marks the data dirty.
        points[point.id] = point.sanitized()
        setDirty()
    }

    fun deletePoint(id: UUID): RegionPointMarker? =
        points.remove(id)?.also { setDirty() }

    fun deletePointsAt(owner: UUID, dimension: String, x: Int, y: Int, z: Int): List<RegionPointMarker> {
        // filter builds a separate list first, so removing the matches does not change the
        // collection while it is being iterated.
        val removed = points.values.filter {
            it.owner == owner && it.dimension == dimension && it.x == x && it.y == y && it.z == z
        }
        if (removed.isNotEmpty()) {
            removed.forEach { points.remove(it.id) }
            setDirty()
        }
        return removed
    }

    /**
     * Matches WAIT_ENTER points by their chunkX()/chunkZ() values rather than block coordinates.
     * Every matching point is removed, so each one is returned at most once.
     */
    fun consumeWaitEnterPoints(owner: UUID, dimension: String, chunkX: Int, chunkZ: Int): List<RegionPointMarker> {
        val removed = points.values.filter {
            it.owner == owner &&
                it.dimension == dimension &&
                it.mode == RegionPointMode.WAIT_ENTER &&
                it.chunkX() == chunkX &&
                it.chunkZ() == chunkZ
        }
        if (removed.isNotEmpty()) {
            removed.forEach { points.remove(it.id) }
            setDirty()
        }
        return removed
    }

    fun rememberIcon(id: UUID, name: String) {
        // Names are cut to 96 characters. Unlike upsert, this overwrites an existing name.
        customIconNames[id] = name.take(96)
        setDirty()
    }

    override fun save(tag: CompoundTag, registries: HolderLookup.Provider): CompoundTag {
        val regionsTag = ListTag()
        regions.values.forEach { regionsTag.add(RegionNbt.write(it)) }
        tag.put("regions", regionsTag)
        val pointsTag = ListTag()
        points.values.forEach { pointsTag.add(RegionPointNbt.write(it)) }
        tag.put("points", pointsTag)
        val hiddenTag = ListTag()
        // Each player with a non-empty set becomes a compound with a "player" UUID and a "regions"
        // list of compounds, each holding an "id".
        hiddenRegionsByPlayer.forEach { (playerId, regionIds) ->
            if (regionIds.isNotEmpty()) {
                hiddenTag.add(CompoundTag().apply {
                    putUUID("player", playerId)
                    val ids = ListTag()
                    regionIds.forEach { ids.add(CompoundTag().apply { putUUID("id", it) }) }
                    put("regions", ids)
                })
            }
        }
        tag.put("hiddenRegions", hiddenTag)
        val iconsTag = ListTag()
        customIconNames.forEach { (id, name) ->
            iconsTag.add(CompoundTag().apply {
                putUUID("id", id)
                putString("name", name)
            })
        }
        tag.put("icons", iconsTag)
        return tag
    }

    companion object {
        private const val FILE_ID = "xaeroregions"

        /**
         * The first function builds an empty instance when no file exists; the second rebuilds one
         * from a stored tag.
         */
        private val FACTORY: SavedData.Factory<RegionSavedData> = SavedData.Factory(
            { RegionSavedData() },
            { tag, registries -> load(tag, registries) }
        )

        /**
         * Data is always kept in overworld storage, so every dimension shares one instance.
         */
        fun get(server: MinecraftServer): RegionSavedData =
            server.overworld().dataStorage.computeIfAbsent(FACTORY, FILE_ID)

        fun load(tag: CompoundTag, registries: HolderLookup.Provider): RegionSavedData {
            val data = RegionSavedData()
            // getList returns an empty list when the key is missing or holds another type, so a
            // save lacking a section loads that section empty.
            val regionsTag = tag.getList("regions", Tag.TAG_COMPOUND.toInt())
            for (i in 0 until regionsTag.size) {
                val regionTag = regionsTag.getCompound(i)
                // Entries that RegionNbt.read rejects with null are skipped. When two entries
                // share an id, the later one wins.
                RegionNbt.read(regionTag)?.let { data.regions[it.id] = it }
            }
            val pointsTag = tag.getList("points", Tag.TAG_COMPOUND.toInt())
            for (i in 0 until pointsTag.size) {
                val pointTag = pointsTag.getCompound(i)
                RegionPointNbt.read(pointTag)?.let { data.points[it.id] = it }
            }
            val hiddenTag = tag.getList("hiddenRegions", Tag.TAG_COMPOUND.toInt())
            for (i in 0 until hiddenTag.size) {
                val playerTag = hiddenTag.getCompound(i)
                // Entries without a player UUID are skipped.
                if (!playerTag.hasUUID("player")) continue
                val playerId = playerTag.getUUID("player")
                val idsTag = playerTag.getList("regions", Tag.TAG_COMPOUND.toInt())
                val regionIds = linkedSetOf<UUID>()
                for (j in 0 until idsTag.size) {
                    val idTag = idsTag.getCompound(j)
                    if (idTag.hasUUID("id")) {
                        val regionId = idTag.getUUID("id")
                        // Hidden entries for regions that no longer exist are dropped.
                        if (data.regions.containsKey(regionId)) regionIds.add(regionId)
                    }
                }
                // A player whose ids all named missing regions gets no entry.
                if (regionIds.isNotEmpty()) data.hiddenRegionsByPlayer[playerId] = regionIds
            }
            val iconsTag = tag.getList("icons", Tag.TAG_COMPOUND.toInt())
            for (i in 0 until iconsTag.size) {
                val iconTag = iconsTag.getCompound(i)
                // Icon entries without an id are skipped.
                if (iconTag.hasUUID("id")) data.customIconNames[iconTag.getUUID("id")] = iconTag.getString("name")
            }
            XaeroRegionsMod.LOGGER.info(
                "Loaded ${data.regions.size} Xaero regions, ${data.points.size} point markers, ${data.hiddenRegionsByPlayer.values.sumOf { it.size }} hidden region entries and ${data.customIconNames.size} custom icons."
            )
            return data
        }
    }
}
