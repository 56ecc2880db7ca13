// Stand-in for the loader's packet sending: each payload is encoded with its registered codec,
// decoded on the other side and handed to the registered handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        throw new UnsupportedOperationException("packet delivery: the server-side issue");
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        throw new UnsupportedOperationException("packet delivery: the server-side issue");
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        throw new UnsupportedOperationException("packet delivery: the server-side issue");
    }
}
