/*
 * Runs the extension end to end against a DiscordStandIn process in a second JVM. Each test fires
 * game events through the listener managers and then waits for the "#channelId content" lines that
 * the process prints. The token and the channel ids come from the shipped settings through
 * DiscordData, so the process serves exactly the channels the extension posts to. All tests share
 * one process, one extension and the posted list, so lines from earlier tests remain in the list.
 */
package mods.discord;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ext.mods.extensions.listener.manager.NpcListenerManager;
import ext.mods.extensions.listener.manager.SiegeListenerManager;
import ext.mods.gameserver.model.actor.Npc;
import ext.mods.gameserver.model.actor.Player;
import ext.mods.gameserver.model.pledge.Clan;
import ext.mods.gameserver.model.residence.castle.Castle;
import ext.mods.gameserver.model.residence.castle.Siege;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mods.discord.holder.DiscordHolder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each job end to end, with the stand-in Discord in its own JVM and the shipped settings. */
class DiscordManagerTest {

    /**
     * The reader thread appends to this list while the tests read it, hence a copy-on-write list.
     */
    private static final List<String> posted = new CopyOnWriteArrayList<>();
    private static final DiscordHolder holder = DiscordData.getInstance().getHolder();
    private static Process discord;
    private static DiscordManager extension;

    @BeforeAll
    static void startDiscordAndExtension() throws Exception {
        // Runs on the same JDK and class path. The test JVM's trust store and password are handed
        // to the child as its key store, so the certificate the child presents is one that this
        // JVM trusts.
        discord = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djavax.net.ssl.keyStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.keyStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "-cp", System.getProperty("java.class.path"), "discord.DiscordStandIn", holder.getBotToken(),
                holder.getRaidBossKillChannel(), holder.getRaidBossSpawnChannel(),
                holder.getSiegeRegisterAttackerChannel(), holder.getSiegeRegisterDefenderChannel(),
                holder.getSiegeStartChannel(), holder.getSiegeEndChannel())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(discord.getInputStream(), UTF_8));
        // Blocks until the gateway's onStart line. The REST server was started earlier in main, so
        // both ports are listening by then. If the child dies first, readLine returns null and
        // this line throws NullPointerException.
        while (!out.readLine().startsWith("Discord stand-in ready")) {
        }
        // From here on, every output line goes into posted, including the gateway's close and
        // error lines. The thread is a daemon, so it does not keep the JVM alive.
        Thread reader = new Thread(() -> out.lines().forEach(posted::add));
        reader.setDaemon(true);
        reader.start();

        // The extension is created only after the ready line, so both ports already accept
        // connections when onLoad runs.
        extension = new DiscordManager();
        extension.onLoad();
    }

    @AfterAll
    static void stopDiscord() {
        discord.destroy();
    }

    private static void awaitPosted(String channelId, String text) throws InterruptedException {
        String line = "#" + channelId + " " + text;
        // Polls up to 300 times, 100 ms apart, which is about 30 seconds, for the exact line "#" +
        // channelId + " " + text.
        for (int i = 0; i < 300 && !posted.contains(line); i++) {
            Thread.sleep(100);
        }
        assertTrue(posted.contains(line), () -> line + " not in " + posted);
    }

    @Test
    void raidBossKillNamesTheClanOnlyWhenThePlayerHasOne() throws Exception {
        NpcListenerManager npcs = NpcListenerManager.getInstance();
        // Goblin is not a raid boss, so it must post nothing. The two Antharas kills cover a
        // killer with a clan and a killer without one.
        npcs.notifyKill(new Npc(20001, "Goblin", false), new Player("Bob", null));
        npcs.notifyKill(new Npc(25001, "Antharas", true), new Player("Bob", new Clan(7, "Lions")));
        npcs.notifyKill(new Npc(25001, "Antharas", true), new Player("Ann", null));

        awaitPosted(holder.getRaidBossKillChannel(), "💀 O RaidBoss **Antharas** foi morto pelo player **Bob** do clan **Lions**!");
        awaitPosted(holder.getRaidBossKillChannel(), "💀 O RaidBoss **Antharas** foi morto pelo player **Ann**!");
        assertFalse(posted.stream().anyMatch(line -> line.contains("Goblin")), posted::toString);
    }

    @Test
    void raidBossSpawnIsAnnounced() throws Exception {
        NpcListenerManager.getInstance().notifySpawn(new Npc(29020, "Baium", true));

        awaitPosted(holder.getRaidBossSpawnChannel(), "💀 O RaidBoss Baium está vivo novamente!");
    }

    @Test
    void siegeRegistrationsGoToTheirOwnChannels() throws Exception {
        Siege siege = new Siege(new Castle("Giran"));
        SiegeListenerManager.getInstance().notifyRegisterAttacker(siege, new Player("Bob", new Clan(7, "Lions")));
        SiegeListenerManager.getInstance().notifyRegisterDefender(siege, new Player("Ann", new Clan(8, "Wolves")));

        // The text names the clan (Lions), not the player Bob.
        awaitPosted(holder.getSiegeRegisterAttackerChannel(), "⚔️ O jogador **Lions** registrou como atacante no castelo **Giran**.");
        awaitPosted(holder.getSiegeRegisterDefenderChannel(), "🛡️ O jogador **Wolves** registrou como defensor no castelo **Giran**.");
    }

    @Test
    void siegeStartAndEndAreAnnounced() throws Exception {
        Siege siege = new Siege(new Castle("Aden"));
        SiegeListenerManager.getInstance().notifySiegeStart(siege);
        SiegeListenerManager.getInstance().notifySiegeEnd(siege);

        awaitPosted(holder.getSiegeStartChannel(), "🚨 A siege começou no castelo **Aden**!");
        awaitPosted(holder.getSiegeEndChannel(), "🏰 A siege terminou no castelo **Aden**.");
    }

    @Test
    void sendMessageReachesOnlyAChannelOfTheGuild() throws Exception {
        // 999 is not one of the served channels. The test only checks that this text never shows
        // up once the second message has arrived.
        DiscordManager.sendMessage("lost message", "999");
        DiscordManager.sendMessage("hello from the game", holder.getSiegeEndChannel());

        awaitPosted(holder.getSiegeEndChannel(), "hello from the game");
        assertFalse(posted.stream().anyMatch(line -> line.endsWith("lost message")), posted::toString);
    }

    @Test
    void aDisabledExtensionStaysOfflineAndKeepsItsMessages() throws Exception {
        extension.onDisable();
        DiscordManager.sendMessage("after disable", holder.getRaidBossSpawnChannel());
        // The message must stay unsent for five seconds while the extension is disabled.
        Thread.sleep(5000);
        assertFalse(posted.stream().anyMatch(line -> line.endsWith("after disable")), posted::toString);

        // There is no onLoad call here: constructing a new DiscordManager alone is expected to
        // deliver the queued message.
        extension = new DiscordManager();
        awaitPosted(holder.getRaidBossSpawnChannel(), "after disable");
    }
}
