// Stand-in for brigadier's CommandDispatcher: the command tree; registers literal trees and parses and runs command lines.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the tree under the root; a literal registered twice is merged into one node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the merged node; brigadier returns the freshly built one.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    /** Parses the line (no leading slash) against the tree and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parseChildren(root, reader, source, arguments);
        if (node == null || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Finds the node the rest of the input ends on, below parent. A matching literal is taken before the
     * argument siblings; otherwise every usable child is tried in order and the first full match wins.
     */
    private CommandNode<S> parseChildren(CommandNode<S> parent, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException firstError = null;
        Iterable<CommandNode<S>> candidates = parent.getChildren();
        if (reader.canRead()) {
            int end = reader.getString().indexOf(' ', start);
            String word = reader.getString().substring(start, end < 0 ? reader.getString().length() : end);
            CommandNode<S> literal = parent.getChild(word);
            if (literal instanceof LiteralCommandNode) candidates = java.util.List.of(literal);
        }
        // First full parse wins; brigadier parses every child and keeps the best.
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> branch = new LinkedHashMap<>(arguments);
            try {
                if (!child.parse(reader, branch)) continue;
                CommandNode<S> found;
                if (!reader.canRead()) {
                    found = child;
                } else {
                    // Skips any run of whitespace; brigadier expects exactly one space.
                    reader.skipWhitespace();
                    if (!reader.canRead()) found = child;
                    else found = parseChildren(child, reader, source, branch);
                }
                if (found != null) {
                    arguments.clear();
                    arguments.putAll(branch);
                    return found;
                }
            } catch (CommandSyntaxException e) {
                if (firstError == null) firstError = e;
            }
        }
        reader.setCursor(start);
        if (firstError != null) throw firstError;
        if (!reader.canRead()) return null;
        throw new CommandSyntaxException("Unknown or incomplete command", reader);
    }
}
