package ext.mods.gameserver.model.pledge;

/** Stand-in for the game server's clan: its id, never 0, and its name. */
public class Clan {

    private final int clanId;
    private final String name;

    public Clan(int clanId, String name) {
        this.clanId = clanId;
        this.name = name;
    }

    public int getClanId() {
        return clanId;
    }

    public String getName() {
        return name;
    }
}
