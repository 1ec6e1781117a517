package ext.mods.gameserver.model.residence.castle;

/** Stand-in for the game server's castle: its name. */
public class Castle {

    private final String name;

    public Castle(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
