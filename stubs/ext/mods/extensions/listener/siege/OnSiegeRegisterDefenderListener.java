package ext.mods.extensions.listener.siege;

import ext.mods.gameserver.model.actor.Player;
import ext.mods.gameserver.model.residence.castle.Siege;

/** Stand-in for the game server's listener of siege defender registrations. */
public interface OnSiegeRegisterDefenderListener {

    void onRegisterDefender(Siege siege, Player player);
}
