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
        Coordinates c = context.getArgument(name, Coordinates.class);
        BlockPos origin = context.getSource().getEntity().blockPosition();
        return new BlockPos(
                c.x() + (c.relativeX() ? origin.x() : 0),
                c.y() + (c.relativeY() ? origin.y() : 0),
                c.z() + (c.relativeZ() ? origin.z() : 0));
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int[] values = new int[3];
        boolean[] relative = new boolean[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw CommandSyntaxException.of("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            relative[axis] = reader.canRead() && reader.peek() == '~';
            if (relative[axis]) {
                reader.skip();
                // A bare "~" is the source's own coordinate; "~n" is n blocks from it.
                if (!reader.canRead() || reader.peek() == ' ') continue;
            }
            // Only "~" and integers parse here, while the game also takes "^" local coordinates.
            values[axis] = reader.readInt();
        }
        return new Coordinates(values[0], relative[0], values[1], relative[1], values[2], relative[2]);
    }
}
