package ext.mods.extensions.listener.siege;

import ext.mods.gameserver.model.residence.castle.Siege;

/** Stand-in for the game server's listener of siege starts and ends. */
public interface OnSiegeListener {

    void onSiegeStart(Siege siege);

    void onSiegeEnd(Siege siege);
}
