/*
 * Parses discord.xml into one DiscordHolder and serves it through a lazily created singleton. The
 * constructor loads once. If parsing yields no holder, load falls back to an all-defaults holder,
 * so getHolder is non-null after any load.
 */
package mods.discord;

import ext.mods.commons.data.StatSet;
import ext.mods.commons.data.xml.IXmlReader;

import java.nio.file.Path;
import java.util.Map;

import mods.discord.holder.DiscordHolder;

import org.w3c.dom.Document;

public class DiscordData implements IXmlReader {

    private DiscordHolder holder;

    public DiscordData() {
        load();
    }

    public void reload() {
        // Cleared first so that a failed parse shows up as empty settings instead of leaving the
        // old settings in place.
        holder = null;
        load();
    }

    @Override
    public void load() {
        parseFile("./data/custom/mods/discord.xml");

        if (holder != null) {
            LOGGER.info("Loaded Discord Bot.");
        } else {
            LOGGER.warn("Discord data not loaded - check discord.xml");
            holder = new DiscordHolder(new StatSet(Map.of()));
        }
    }

    @Override
    public void parseDocument(Document doc, Path path) {
        // Each discord element under a list element builds a new holder and replaces the previous
        // one, so with several elements the last one in the file wins.
        forEach(doc, "list", listNode ->
                forEach(listNode, "discord", node -> {
                    StatSet set = new StatSet(parseAttributes(node));
                    holder = new DiscordHolder(set);
                })
        );
    }

    public DiscordHolder getHolder() {
        return holder;
    }

    public static DiscordData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        protected static final DiscordData INSTANCE = new DiscordData();
    }
}
