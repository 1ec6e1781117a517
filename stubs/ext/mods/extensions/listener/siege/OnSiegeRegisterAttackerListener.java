package ext.mods.extensions.listener.siege;

import ext.mods.gameserver.model.actor.Player;
import ext.mods.gameserver.model.residence.castle.Siege;

/** Stand-in for the game server's listener of siege attacker registrations. */
public interface OnSiegeRegisterAttackerListener {

    void onRegisterAttacker(Siege siege, Player player);
}
