package ext.mods.extensions.listener.actor.npc;

import ext.mods.gameserver.model.actor.Npc;

/** Stand-in for the game server's listener of npc spawns. */
public interface OnSpawnListener {

    void onSpawn(Npc npc);
}
