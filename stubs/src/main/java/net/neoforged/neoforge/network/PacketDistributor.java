// Stand-in for the loader's packet sending: each payload is encoded with its registered codec,
// decoded on the other side from the bytes alone and handed to the registered handler. The one
// client is the local one; a payload for any other player is encoded and decoded, then dropped.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    /** Sends from the local client to the integrated server, as the local player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (sender == null) throw new IllegalStateException("The local player is not connected to a server");
        for (CustomPacketPayload each : all(payload, payloads)) deliver(each, PacketFlow.SERVERBOUND, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload each : all(payload, payloads)) deliver(each, PacketFlow.CLIENTBOUND, player);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new ArrayList<>(List.of(payload));
        list.addAll(List.of(payloads));
        return list;
    }

    /** Carries one payload over the connection of the given server player, in the given direction. */
    private static void deliver(CustomPacketPayload payload, PacketFlow flow, ServerPlayer connection) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (!registration.allows(flow)) throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + flow);
        deliver(registration, payload, flow, connection);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(
            PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload, PacketFlow flow, ServerPlayer connection) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        registration.codec().encode(out, (T) payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
        T received = registration.codec().decode(in);
        if (in.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + in.readableBytes() + " bytes unread");
        }
        Player receiver = connection;
        if (flow == PacketFlow.CLIENTBOUND) {
            Minecraft minecraft = Minecraft.getInstance();
            // There is no client for any other player.
            if (minecraft == null || minecraft.player == null || !minecraft.player.getUUID().equals(connection.getUUID())) return;
            receiver = minecraft.player;
        }
        // The handler runs at once on the sending thread, whereas the loader sends the bytes over
        // the connection and handles them later on the receiving side.
        registration.handler().handle(received, new Context(flow, receiver, connection));
    }

    /** The receiving side's view: the direction, its player, and the connection to close. */
    private record Context(PacketFlow flow, Player player, ServerPlayer connection) implements IPayloadContext {
        /** Runs the task at once; the future fails with whatever the task threw. */
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The loader instead queues the task for the receiving side's main thread and
            // completes the future afterwards.
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }

        @Override
        public void disconnect(Component reason) {
            connection.server.disconnect(connection, reason);
        }
    }
}
