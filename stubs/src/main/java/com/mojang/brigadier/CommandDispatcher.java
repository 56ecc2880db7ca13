// Stand-in for brigadier's dispatcher: holds the command tree the mods register, runs a typed
// command by walking the tree (literal words and typed arguments, each node only for sources it
// allows) and offers completions for a partly typed one.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Runs the command the input names; fails when it names none or an argument does not read. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) reader.skip();
            node = readChild(node, reader, source, arguments);
        }
        if (node.getCommand() == null) throw CommandSyntaxException.of("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Completions for the word being typed at the end of the input: matching literals, and what the
     * argument nodes' suggestion providers offer, given the arguments read before it.
     */
    public Suggestions getCompletionSuggestions(String input, S source) {
        // Returns the suggestions directly; brigadier's method takes parse results and returns a
        // CompletableFuture.
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        int start = 0;
        try {
            while (true) {
                CommandNode<S> child = readChild(node, reader, source, arguments);
                if (!reader.canRead()) {
                    arguments.remove(child.getName());
                    break;
                }
                reader.skip();
                node = child;
                start = reader.getCursor();
            }
        } catch (CommandSyntaxException e) {
            // The word being typed does not read yet; it is completed as it stands.
        }
        String typed = input.substring(start);
        CommandContext<S> context = new CommandContext<>(source, arguments);
        List<String> texts = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren().values()) {
            if (!child.canUse(source)) continue;
            SuggestionsBuilder builder = new SuggestionsBuilder(typed);
            if (child.isLiteral()) {
                // The prefix test is case-sensitive here; brigadier compares literals with the
                // typed text in lower case.
                if (child.getName().startsWith(typed)) texts.addAll(builder.suggest(child.getName()).build().texts());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    texts.addAll(child.getCustomSuggestions().getSuggestions(context, builder).join().texts());
                } catch (CommandSyntaxException e) {
                    // A provider that fails offers nothing.
                }
            }
        }
        return new Suggestions(texts);
    }

    /**
     * Reads the next word or argument as a child of node the source may use (literals first),
     * putting an argument's value in arguments; it must end at a space or the end of the input.
     */
    private CommandNode<S> readChild(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren().values());
        children.sort((a, b) -> Boolean.compare(!a.isLiteral(), !b.isLiteral()));
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.isLiteral() ? reader.readUnquotedString() : child.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data");
                }
                if (child.isLiteral()) {
                    if (!value.equals(child.getName())) continue;
                } else {
                    arguments.put(child.getName(), value);
                }
                return child;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : CommandSyntaxException.of("Unknown or incomplete command");
    }
}
