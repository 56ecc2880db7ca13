// Stand-in for the loader's context handed to a payload handler: direction, player, main-thread
// work and disconnect.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    PacketFlow flow();

    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);

    void disconnect(Component reason);
}
