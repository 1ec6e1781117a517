/*
 * Holds the Discord settings from one discord.xml element: the bot token, a message template and
 * channel id for each event, and an optional raid boss id filter. Templates default to built-in
 * texts with %s slots, while the token and channel ids default to empty strings, so absent
 * attributes leave isConfig false. All values are fixed at construction.
 */
package mods.discord.holder;

import ext.mods.commons.data.StatSet;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DiscordHolder {

    private final String botToken;
    /**
     * Empty means no filter; otherwise only the listed npc ids pass isNpcAllowed.
     */
    private final Set<Integer> allowedNpcIds;

    private final String raidBossKillMsg;
    private final String raidBossKillChannel;
    private final String raidBossSpawnMsg;
    private final String raidBossSpawnChannel;
    private final String siegeRegisterAttackerMsg;
    private final String siegeRegisterAttackerChannel;
    private final String siegeRegisterDefenderMsg;
    private final String siegeRegisterDefenderChannel;
    private final String siegeStartMsg;
    private final String siegeStartChannel;
    private final String siegeEndMsg;
    private final String siegeEndChannel;

    public DiscordHolder(StatSet set) {
        this.botToken = set.getString("botToken", "");
        // Default templates have three %s slots for the kill text (boss, player, clan part), one
        // for spawn, two for each register text and one each for start and end.
        this.raidBossKillMsg = set.getString("raidBossKill", "\uD83D\uDC80 O RaidBoss **%s** foi morto pelo player **%s**%s!");
        this.raidBossKillChannel = set.getString("raidBossKillChannel", "");
        this.raidBossSpawnMsg = set.getString("raidBossSpawn", "\uD83D\uDC80 O RaidBoss %s está vivo novamente!");
        this.raidBossSpawnChannel = set.getString("raidBossSpawnChannel", "");
        this.siegeRegisterAttackerMsg = set.getString("siegeRegisterAttacker", "⚔️ O jogador **%s** registrou como atacante no castelo **%s**.");
        this.siegeRegisterAttackerChannel = set.getString("siegeRegisterAttackerChannel", "");
        this.siegeRegisterDefenderMsg = set.getString("siegeRegisterDefender", "\uD83D\uDEE1\uFE0F O jogador **%s** registrou como defensor no castelo **%s**.");
        this.siegeRegisterDefenderChannel = set.getString("siegeRegisterDefenderChannel", "");
        this.siegeStartMsg = set.getString("siegeStart", "\uD83D\uDEA8 A siege começou no castelo **%s**!");
        this.siegeStartChannel = set.getString("siegeStartChannel", "");
        this.siegeEndMsg = set.getString("siegeEnd", "\uD83C\uDFF0 A siege terminou no castelo **%s**.");
        this.siegeEndChannel = set.getString("siegeEndChannel", "");

        // Trimmed before the checks, so a value of only spaces counts as empty.
        String npcIdsStr = set.getString("npcIds", "").trim();

        // Blank and ALL both yield an empty set. Otherwise "25001, 25002" is split, trimmed and
        // parsed into {25001, 25002}, and duplicates collapse. An empty or non-numeric piece, as
        // in "25001,,25002", makes parseInt throw NumberFormatException out of the constructor.
        if (npcIdsStr.isEmpty()) {
            // vazio: não filtra nada, aceita todos
            this.allowedNpcIds = new HashSet<>();
        } else if (npcIdsStr.equalsIgnoreCase("ALL")) {
            // ALL: aceita todos
            this.allowedNpcIds = new HashSet<>();
        } else {
            // lista normal de npcIds
            this.allowedNpcIds = Stream.of(npcIdsStr.split(","))
                    .map(String::trim)
                    .map(Integer::parseInt)
                    .collect(Collectors.toSet());
        }
    }

    public String getBotToken() {
        return botToken;
    }

    public String getRaidBossKillMsg() {
        return raidBossKillMsg;
    }

    public String getRaidBossKillChannel() {
        return raidBossKillChannel;
    }

    public String getRaidBossSpawnMsg() {
        return raidBossSpawnMsg;
    }

    public String getRaidBossSpawnChannel() {
        return raidBossSpawnChannel;
    }

    public String getSiegeRegisterAttackerMsg() {
        return siegeRegisterAttackerMsg;
    }

    public String getSiegeRegisterAttackerChannel() {
        return siegeRegisterAttackerChannel;
    }

    public String getSiegeRegisterDefenderMsg() {
        return siegeRegisterDefenderMsg;
    }

    public String getSiegeRegisterDefenderChannel() {
        return siegeRegisterDefenderChannel;
    }

    public String getSiegeStartMsg() {
        return siegeStartMsg;
    }

    public String getSiegeStartChannel() {
        return siegeStartChannel;
    }

    public String getSiegeEndMsg() {
        return siegeEndMsg;
    }

    public String getSiegeEndChannel() {
        return siegeEndChannel;
    }

    /**
     * Returns the held set itself, not a copy.
     */
    public Set<Integer> getAllowedNpcIds() {
        return allowedNpcIds;
    }

    /**
     * An empty set, from a blank or ALL value, allows every id. With {25001}, npc 25001 passes and
     * 25002 is refused.
     */
    public boolean isNpcAllowed(int npcId) {
        if (allowedNpcIds.isEmpty()) {
            // se está vazio, aceita todos
            return true;
        }
        return allowedNpcIds.contains(npcId);
    }

}
