/*
 * Keeps custom region icons as PNG files in the world's data/xaeroregions/icons folder, one file
 * per icon UUID. A save checks the bytes first, then creates or overwrites the file and returns a
 * cleaned display name. A load returns null when the file is missing or cannot be read.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.XaeroRegionsMod
import com.example.xaeroregions.common.icon.IconValidator

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.UUID

import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.storage.LevelResource

object IconStorage {
    // Stores the PNG under the icon id and returns the sanitized original name for display.
    fun save(server: MinecraftServer, iconId: UUID, originalName: String, bytes: ByteArray): Result<String> {
        val validation = IconValidator.validatePng(bytes)
        // Invalid bytes fail here, carrying the validator's message, before any folder is created.
        if (!validation.ok) return Result.failure(IllegalArgumentException(validation.message))
        return runCatching {
            val dir = iconDir(server)
            Files.createDirectories(dir)
            // The cleaned name is only returned and never used in the path. For example, "../a
            // b.png" becomes "a_b.png", and an empty name falls back to "<uuid>.png".
            val safeName = sanitizeName(originalName).ifBlank { "$iconId.png" }
            val target = dir.resolve("$iconId.png").normalize()
            require(target.startsWith(dir)) { "Icon path escaped storage directory." }
            // A second save with the same id truncates and replaces the earlier file.
            Files.write(target, bytes, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)
            safeName
        }.onFailure {
            XaeroRegionsMod.LOGGER.warn("Failed to save custom Xaero region icon $iconId", it)
        }
    }

    fun load(server: MinecraftServer, iconId: UUID): ByteArray? {
        val target = iconDir(server).resolve("$iconId.png").normalize()
        if (!target.startsWith(iconDir(server)) || !Files.isRegularFile(target)) return null
        // A read error also gives null rather than throwing.
        return runCatching { Files.readAllBytes(target) }.getOrNull()
    }

    private fun iconDir(server: MinecraftServer): Path =
        server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("xaeroregions").resolve("icons").normalize()

    /**
     * Keeps only the last segment after either separator, turns other characters into underscores
     * and caps the result at 96 characters.
     */
    private fun sanitizeName(name: String): String = name
        .substringAfterLast('/')
        .substringAfterLast('\\')
        .replace(Regex("[^A-Za-z0-9._-]"), "_")
        .take(96)
}
