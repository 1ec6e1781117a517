package ext.mods.extensions.listener.actor.npc;

import ext.mods.gameserver.model.actor.Npc;
import ext.mods.gameserver.model.actor.Player;

/** Stand-in for the game server's listener of npc kills. */
public interface OnNpcKillListener {

    void onKill(Npc npc, Player killer);
}
