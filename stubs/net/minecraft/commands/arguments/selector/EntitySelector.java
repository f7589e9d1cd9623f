// Stand-in for Minecraft's EntitySelector: a parsed player target (@s, @p, a player name or a UUID), resolved against the source.
package net.minecraft.commands.arguments.selector;

import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String text;

    public EntitySelector(String text) { this.text = text; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer found = null;
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        if (text.equals("@s")) {
            if (source.getEntity() instanceof ServerPlayer self) found = self;
        } else if (text.equals("@p")) {
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : players) {
                if (p.level() != source.getLevel()) continue;
                double d = p.position().distanceToSqr(source.getPosition());
                if (d < best) {
                    best = d;
                    found = p;
                }
            }
        } else if (text.startsWith("@")) {
            // Every other @ selector fails here, including @r, which Minecraft accepts as one
            // random player.
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        } else {
            // Minecraft tries a UUID first and a name only otherwise; here the name is tried
            // first.
            found = source.getServer().getPlayerList().getPlayerByName(text);
            if (found == null) {
                try {
                    found = source.getServer().getPlayerList().getPlayer(UUID.fromString(text));
                } catch (IllegalArgumentException notUuid) {
                    found = null;
                }
            }
        }
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
