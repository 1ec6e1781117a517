package ext.mods.extensions.interfaces;

/**
 * Stand-in for the game server's extension type: created through its no-argument constructor,
 * then loaded, and disabled at shutdown.
 */
public interface L2JExtension {

    String getName();

    void onLoad();

    void onDisable();
}
