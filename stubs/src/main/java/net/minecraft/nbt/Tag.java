// Stand-in for the game's NBT tag: the binary named-tag format, with the value tags that
// CompoundTag's typed getters and setters need nested here.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    byte getId();

    /** Writes the payload only; the id and name are written by the enclosing tag. */
    void write(DataOutput out) throws IOException;

    /**
     * No nesting limit is kept here, unlike the game's reader, which rejects nesting deeper than
     * 512.
     */
    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_BYTE -> new ByteTag(in.readByte());
            case TAG_INT -> new IntTag(in.readInt());
            case TAG_LONG -> new LongTag(in.readLong());
            case TAG_FLOAT -> new FloatTag(in.readFloat());
            case TAG_STRING -> new StringTag(in.readUTF());
            case TAG_LIST -> ListTag.readPayload(in);
            case TAG_COMPOUND -> CompoundTag.readPayload(in);
            case TAG_INT_ARRAY -> {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                yield new IntArrayTag(values);
            }
            // The game also reads short, double, byte-array and long-array tags; here those ids
            // fail.
            default -> throw new IOException("Unsupported NBT tag id " + id);
        };
    }

    record ByteTag(byte value) implements Tag {
        public byte getId() { return TAG_BYTE; }
        public void write(DataOutput out) throws IOException { out.writeByte(value); }
    }

    record IntTag(int value) implements Tag {
        public byte getId() { return TAG_INT; }
        public void write(DataOutput out) throws IOException { out.writeInt(value); }
    }

    record LongTag(long value) implements Tag {
        public byte getId() { return TAG_LONG; }
        public void write(DataOutput out) throws IOException { out.writeLong(value); }
    }

    record FloatTag(float value) implements Tag {
        public byte getId() { return TAG_FLOAT; }
        public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    }

    record StringTag(String value) implements Tag {
        public byte getId() { return TAG_STRING; }
        public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    }

    record IntArrayTag(int[] value) implements Tag {
        public byte getId() { return TAG_INT_ARRAY; }
        public void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            for (int v : value) out.writeInt(v);
        }
    }
}
