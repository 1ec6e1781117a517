package ext.mods.extensions.listener.manager;

import ext.mods.extensions.listener.siege.OnSiegeListener;
import ext.mods.extensions.listener.siege.OnSiegeRegisterAttackerListener;
import ext.mods.extensions.listener.siege.OnSiegeRegisterDefenderListener;
import ext.mods.gameserver.model.actor.Player;
import ext.mods.gameserver.model.residence.castle.Siege;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server's siege listener manager: keeps the registered listeners and hands
 * each siege registration, start and end to them.
 */
public final class SiegeListenerManager {

    private static final SiegeListenerManager INSTANCE = new SiegeListenerManager();

    private final List<OnSiegeRegisterAttackerListener> attackerListeners = new CopyOnWriteArrayList<>();
    private final List<OnSiegeRegisterDefenderListener> defenderListeners = new CopyOnWriteArrayList<>();
    private final List<OnSiegeListener> siegeListeners = new CopyOnWriteArrayList<>();

    public static SiegeListenerManager getInstance() {
        return INSTANCE;
    }

    public void registerAttackerListener(OnSiegeRegisterAttackerListener listener) {
        attackerListeners.add(listener);
    }

    public void registerDefenderListener(OnSiegeRegisterDefenderListener listener) {
        defenderListeners.add(listener);
    }

    public void registerListener(OnSiegeListener listener) {
        siegeListeners.add(listener);
    }

    public void notifyRegisterAttacker(Siege siege, Player player) {
        attackerListeners.forEach(l -> l.onRegisterAttacker(siege, player));
    }

    public void notifyRegisterDefender(Siege siege, Player player) {
        defenderListeners.forEach(l -> l.onRegisterDefender(siege, player));
    }

    public void notifySiegeStart(Siege siege) {
        siegeListeners.forEach(l -> l.onSiegeStart(siege));
    }

    public void notifySiegeEnd(Siege siege) {
        siegeListeners.forEach(l -> l.onSiegeEnd(siege));
    }
}
