// Stand-in for brigadier's message: text shown to a command's user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
