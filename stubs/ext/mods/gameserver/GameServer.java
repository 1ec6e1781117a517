package ext.mods.gameserver;

import ext.mods.extensions.interfaces.L2JExtension;
import ext.mods.extensions.listener.manager.NpcListenerManager;
import ext.mods.extensions.listener.manager.SiegeListenerManager;
import ext.mods.gameserver.model.actor.Npc;
import ext.mods.gameserver.model.actor.Player;
import ext.mods.gameserver.model.pledge.Clan;
import ext.mods.gameserver.model.residence.castle.Castle;
import ext.mods.gameserver.model.residence.castle.Siege;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import mods.discord.DiscordData;
import mods.discord.DiscordManager;

/**
 * Stand-in for the game server: loads the extension class named on the command line as the game
 * server does (no-argument constructor, then onLoad()), then fires one game event a line from
 * standard input through the listener managers.
 */
public final class GameServer {

    private static final String COMMANDS = """
            spawn raid|npc <npcId> <name>
            kill raid|npc <npcId> <name> <player> [clan]
            attacker <castle> <player> <clan>
            defender <castle> <player> <clan>
            start <castle>
            end <castle>
            send <channelId> <text...>
            reload
            quit""";

    public static void main(String[] args) throws Exception {
        L2JExtension extension = (L2JExtension) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        extension.onLoad();
        System.out.println("Loaded " + extension.getName() + ". Commands:\n" + COMMANDS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        NpcListenerManager npcs = NpcListenerManager.getInstance();
        SiegeListenerManager sieges = SiegeListenerManager.getInstance();
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                switch (w[0]) {
                    case "spawn" -> npcs.notifySpawn(npc(w));
                    case "kill" -> npcs.notifyKill(npc(w), player(w[4], w.length > 5 ? w[5] : null));
                    case "attacker" -> sieges.notifyRegisterAttacker(siege(w), player(w[2], w[3]));
                    case "defender" -> sieges.notifyRegisterDefender(siege(w), player(w[2], w[3]));
                    case "start" -> sieges.notifySiegeStart(siege(w));
                    case "end" -> sieges.notifySiegeEnd(siege(w));
                    case "send" -> DiscordManager.sendMessage(line.trim().split("\\s+", 3)[2], w[1]);
                    case "reload" -> DiscordData.getInstance().reload();
                    case "quit" -> {
                        extension.onDisable();
                        System.exit(0);
                    }
                    default -> throw new IllegalArgumentException(line);
                }
            } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                System.out.println("Commands:\n" + COMMANDS);
            }
        }
    }

    private static Npc npc(String[] w) {
        return new Npc(Integer.parseInt(w[2]), w[3], w[1].equals("raid"));
    }

    private static Siege siege(String[] w) {
        return new Siege(new Castle(w[1]));
    }

    private static Player player(String name, String clan) {
        // The clan's id is made from its name: the same for the same clan, and never 0.
        return new Player(name, clan == null ? null : new Clan(clan.hashCode() | 1, clan));
    }
}
