package ext.mods.gameserver.model.actor;

/** Stand-in for the game server's npc: its template id, its name and whether it is a raid boss. */
public class Npc {

    private final int npcId;
    private final String name;
    private final boolean raidBoss;

    public Npc(int npcId, String name, boolean raidBoss) {
        this.npcId = npcId;
        this.name = name;
        this.raidBoss = raidBoss;
    }

    public int getNpcId() {
        return npcId;
    }

    public String getName() {
        return name;
    }

    public boolean isRaidBoss() {
        return raidBoss;
    }
}
