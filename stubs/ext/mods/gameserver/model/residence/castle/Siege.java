package ext.mods.gameserver.model.residence.castle;

/** Stand-in for the game server's siege: the castle it is fought for. */
public class Siege {

    private final Castle castle;

    public Siege(Castle castle) {
        this.castle = castle;
    }

    public Castle getCastle() {
        return castle;
    }
}
