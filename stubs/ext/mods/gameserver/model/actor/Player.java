package ext.mods.gameserver.model.actor;

import ext.mods.gameserver.model.pledge.Clan;

/** Stand-in for the game server's player: its name and its clan, null when it has none. */
public class Player {

    private final String name;
    private final Clan clan;

    public Player(String name, Clan clan) {
        this.name = name;
        this.clan = clan;
    }

    public String getName() {
        return name;
    }

    /** 0 when the player has no clan. */
    public int getClanId() {
        return clan == null ? 0 : clan.getClanId();
    }

    public Clan getClan() {
        return clan;
    }
}
