/*
 * Uploads one custom icon per call. It picks the first PNG in the game directory's upload folder,
 * checks it with IconValidator, sends it to the server under a fresh UUID and caches it locally.
 * It returns that UUID, or null when nothing was sent.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.common.icon.IconValidator
import com.example.xaeroregions.network.IconUploadPayload
import com.example.xaeroregions.network.RegionNetwork
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component

object ClientIconUpload {
    fun uploadNext(): UUID? {
        val mc = Minecraft.getInstance()
        val folder = mc.gameDirectory.toPath()
            .resolve("xaeroregions")
            .resolve("upload-icons")
            .also(Files::createDirectories)

        // use closes the directory stream. Sorting makes the choice repeatable, so with a.png and
        // b.png present, a.png is sent.
        val candidate = Files.list(folder).use { stream ->
            stream.filter { Files.isRegularFile(it) && it.fileName.toString().endsWith(".png", ignoreCase = true) }
                .sorted()
                .findFirst()
                .orElse(null)
        }

        if (candidate == null) {
            mc.player?.displayClientMessage(Component.translatable("xaeroregions.message.icon_folder"), false)
            return null
        }

        val bytes = Files.readAllBytes(candidate)
        val validation = IconValidator.validatePng(bytes)
        if (!validation.ok) {
            mc.player?.displayClientMessage(Component.literal(validation.message), false)
            return null
        }

        val iconId = UUID.randomUUID()
        RegionNetwork.sendIconUpload(
            IconUploadPayload(
                iconId = iconId,
                originalName = candidate.fileName.toString(),
                bytes = bytes,
            )
        )
        // Caching right after sending means that, once putCustom decodes the bytes, later
        // hasCustom checks skip requesting this icon back.
        ClientIconCache.putCustom(iconId, bytes)
        return iconId
    }
}
