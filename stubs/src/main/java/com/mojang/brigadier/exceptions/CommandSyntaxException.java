// Stand-in for brigadier's command failure, carrying the message shown to the user.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final Message message;

    public CommandSyntaxException(Message message) {
        super(message.getString(), null, false, false);
        this.message = message;
    }

    /** A failure with a plain text message. */
    public static CommandSyntaxException of(String message) {
        return new CommandSyntaxException(() -> message);
    }

    public Message getRawMessage() {
        return message;
    }
}
