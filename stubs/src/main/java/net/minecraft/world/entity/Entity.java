// Stand-in for the game's entity: a uuid, a level, a block position and a tick counter.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Entity {
    public int tickCount;
    private final UUID uuid;
    private BlockPos position = new BlockPos(0, 64, 0);

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public abstract Level level();

    public BlockPos blockPosition() {
        return position;
    }

    public void setPos(BlockPos position) {
        this.position = position;
    }

    public int getBlockX() {
        return position.x();
    }

    public int getBlockY() {
        return position.y();
    }

    public int getBlockZ() {
        return position.z();
    }
}
