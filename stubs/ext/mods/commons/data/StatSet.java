package ext.mods.commons.data;

import java.util.Map;

/**
 * Stand-in for the game server's StatSet: the attributes of one XML element.
 */
public class StatSet {

    private final Map<String, String> set;

    public StatSet(Map<String, String> set) {
        this.set = set;
    }

    public String getString(String key, String defaultValue) {
        return set.getOrDefault(key, defaultValue);
    }
}
