// Stand-in for Minecraft's ClientPacketListener: the client's connection to a server, with its tab list of online players.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    // The stand-in's loader fills the tab list as players join.
    public void addPlayer(GameProfile profile) { playerInfoMap.put(profile.getId(), new PlayerInfo(profile)); }

    public Collection<PlayerInfo> getOnlinePlayers() { return playerInfoMap.values(); }
}
