// Stand-in for the game's block position argument: three integers, "~" meaning the source's own
// coordinate, resolved when the command runs.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    /** The parsed argument: each axis an offset from the source when relative, else absolute. */
    public record Coordinates(int x, boolean relativeX, int y, boolean relativeY, int z, boolean relativeZ) {
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        throw new UnsupportedOperationException("block position lookup: the server-side issue");
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        throw new UnsupportedOperationException("block position parsing: the server-side issue");
    }
}
