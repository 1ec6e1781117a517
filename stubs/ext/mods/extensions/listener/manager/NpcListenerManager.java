package ext.mods.extensions.listener.manager;

import ext.mods.extensions.listener.actor.npc.OnNpcKillListener;
import ext.mods.extensions.listener.actor.npc.OnSpawnListener;
import ext.mods.gameserver.model.actor.Npc;
import ext.mods.gameserver.model.actor.Player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server's npc listener manager: keeps the registered listeners and hands
 * each npc kill and spawn to them.
 */
public final class NpcListenerManager {

    private static final NpcListenerManager INSTANCE = new NpcListenerManager();

    private final List<OnNpcKillListener> killListeners = new CopyOnWriteArrayList<>();
    private final List<OnSpawnListener> spawnListeners = new CopyOnWriteArrayList<>();

    public static NpcListenerManager getInstance() {
        return INSTANCE;
    }

    public void registerNpcKillListener(OnNpcKillListener listener) {
        killListeners.add(listener);
    }

    public void registerNpcSpawnListener(OnSpawnListener listener) {
        spawnListeners.add(listener);
    }

    public void notifyKill(Npc npc, Player killer) {
        killListeners.forEach(l -> l.onKill(npc, killer));
    }

    public void notifySpawn(Npc npc) {
        spawnListeners.forEach(l -> l.onSpawn(npc));
    }
}
