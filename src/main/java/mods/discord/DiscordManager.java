/*
 * Sends game events to Discord text channels through a JDA bot. onLoad registers this instance
 * with the NPC and siege listener managers. Each callback formats a template from the current
 * DiscordHolder and passes it to sendMessage, which only enqueues. The constructor starts a retry
 * loop on the scheduler that connects and then schedules a task to drain the shared static queue
 * every two seconds while active is true. A session shutdown after startup restarts the loop;
 * onDisable stops the pool and detaches listeners first.
 */
package mods.discord;

import ext.mods.commons.logging.CLogger;
import ext.mods.extensions.interfaces.L2JExtension;
import ext.mods.extensions.listener.actor.npc.OnNpcKillListener;
import ext.mods.extensions.listener.actor.npc.OnSpawnListener;
import ext.mods.extensions.listener.manager.NpcListenerManager;
import ext.mods.extensions.listener.manager.SiegeListenerManager;
import ext.mods.extensions.listener.siege.OnSiegeListener;
import ext.mods.extensions.listener.siege.OnSiegeRegisterAttackerListener;
import ext.mods.extensions.listener.siege.OnSiegeRegisterDefenderListener;
import ext.mods.gameserver.model.actor.Npc;
import ext.mods.gameserver.model.actor.Player;
import ext.mods.gameserver.model.residence.castle.Siege;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import mods.discord.holder.DiscordHolder;
import mods.discord.msg.DiscordMsg;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.session.ShutdownEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.utils.cache.CacheFlag;

public class DiscordManager implements L2JExtension,
        OnNpcKillListener,
        OnSpawnListener,
        OnSiegeRegisterAttackerListener,
        OnSiegeRegisterDefenderListener,
        OnSiegeListener {

    private static final CLogger LOGGER = new CLogger(DiscordManager.class.getName());

    /**
     * These values are read once, when the class is initialised, so a later reload of the data
     * does not change the token or channels.
     */
    private static String botToken = DiscordData.getInstance().getHolder().getBotToken();
    private static String channelIdRaidInfoKill = DiscordData.getInstance().getHolder().getRaidBossKillChannel();
    private static String channelIdRaidInfoSpawn = DiscordData.getInstance().getHolder().getRaidBossSpawnChannel();
    private static String channelIdSiegeStart = DiscordData.getInstance().getHolder().getSiegeStartChannel();
    private static String channelIdSiegeEnd = DiscordData.getInstance().getHolder().getSiegeEndChannel();
    private static String channelIdSiegeAttacker = DiscordData.getInstance().getHolder().getSiegeRegisterAttackerChannel();
    private static String channelIdSiegeDefender = DiscordData.getInstance().getHolder().getSiegeRegisterDefenderChannel();

    private static final int RECONNECT_DELAY_SECONDS = 30;

    /**
     * Written by the connecting thread and read by the sender task, hence volatile. It is null
     * until the first connect succeeds.
     */
    private volatile JDA jda;

    /**
     * Static and unbounded, shared by game threads calling sendMessage and by every sender task.
     * Being a concurrent queue, offers and polls need no lock.
     */
    private static final Queue<DiscordMsg> messageQueue = new ConcurrentLinkedQueue<>();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * Set true only at the end of connect, and cleared when a session is replaced, shut down or
     * disabled. It gates both the retry loop and the sender's drain loop.
     */
    private static volatile boolean active = false;
    /**
     * Guards the constructor so a second instance does not start another retry loop while one is
     * running; the loop resets it when it exits.
     */
    private static final AtomicBoolean connecting = new AtomicBoolean(false);

    public DiscordManager() {

        if (!connecting.compareAndSet(false, true)) {
            LOGGER.info("Já está tentando conectar, ignorando nova requisição.");
            return;
        }

        if (!isConfig()) {
            LOGGER.warn("Config do Discord inválida. A integração não será iniciada.");
            return;
        }

        connectAndStart();
    }

    private void connectAndStart() {
        // Retries on a pool thread until connected, waiting 30 seconds after each failure. The
        // loop exits once active is true or onDisable has shut the pool down.
        scheduler.execute(() -> {
            while (!active && !scheduler.isShutdown()) {
                try {
                    // Any exception from building or awaiting the session lands in the catch
                    // below, so each failure costs one 30 second pause before the next attempt.
                    connect();
                    if (active) {
                        // Runs once per successful loop, so every reconnect after a shutdown
                        // schedules one more fixed-rate sender, all sharing the same queue.
                        startMessageSender();
                        break;
                    }
                } catch (Exception e) {
                    LOGGER.error("Erro ao conectar ao Discord, tentando reconectar em {} segundos...", RECONNECT_DELAY_SECONDS, e);
                    sleep(RECONNECT_DELAY_SECONDS);
                }
            }
            connecting.set(false);
        });
    }

    private void connect() throws InterruptedException {
        // A leftover session is shut down and active cleared before building, so the old session
        // is stopped before the new one is built.
        if (jda != null) {
            try {
                jda.shutdownNow();
            } catch (Exception e) {
                LOGGER.warn("Erro ao desligar conexão anterior", e);
            }
            jda = null;
            active = false;
        }

        // awaitReady blocks this pool thread until JDA reports ready, so active is set only after
        // that point.
        jda = JDABuilder.createDefault(botToken)
                .disableCache(CacheFlag.ACTIVITY, CacheFlag.VOICE_STATE)
                .setBulkDeleteSplittingEnabled(false)
                .build()
                .awaitReady();

        // The shutdown listener is added after awaitReady, so shutdowns during startup do not
        // trigger it. Any later shutdown, except the one from onDisable, which removes it first,
        // sets active to false and starts reconnecting.
        jda.addEventListener(new ListenerAdapter() {
            @Override
            public void onShutdown(ShutdownEvent event) {
                LOGGER.warn("Conexão com Discord fechada. Iniciando reconexão...");
                active = false;
                connectAndStart();
            }
        });

        active = true;
    }

    private void startMessageSender() {
        scheduler.scheduleAtFixedRate(() -> {
            // Starting immediately and repeating every two seconds, each run drains everything
            // queued. If active drops mid-drain, the remaining messages stay queued for a later
            // run.
            while (active && !messageQueue.isEmpty()) {
                DiscordMsg msg = messageQueue.poll();
                // poll can still return null, because another sender task may take the last
                // message between the isEmpty check and poll.
                if (msg == null) break;
                try {
                    TextChannel ch = jda.getTextChannelById(msg.getChannelId());
                    if (ch != null) {
                        // queue() sends asynchronously, so a failure of the request itself is not
                        // caught by this try block. An unknown channel id is logged and the
                        // message dropped, not requeued.
                        ch.sendMessage(msg.getMessage()).queue();
                    } else {
                        LOGGER.warn("Canal {} não encontrado, mensagem não enviada: {}", msg.getChannelId(), msg.getMessage());
                    }
                } catch (Exception e) {
                    LOGGER.error("Erro ao enviar mensagem para canal {}", msg.getChannelId(), e);
                }
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

    /**
     * Messages are accepted even while disconnected, and they stay queued until a sender task
     * runs while connected. The queue has no size limit.
     */
    public static void sendMessage(String message, String channelId) {
        // isConfig reads the ids captured at class load, so a message is dropped whenever any of
        // the seven settings is blank, even if its own channel is set.
        if (!isConfig()) {
            LOGGER.warn("Config do Discord inválida, mensagem descartada: {}", message);
            return;
        }
        if (!active) {
            LOGGER.warn("DiscordManager não ativo, mensagem enfileirada para envio futuro: {}", message);
        }
        messageQueue.offer(new DiscordMsg(message, channelId));
    }

    /**
     * True only when the token and all six channel ids are non-null and not blank. With
     * DiscordHolder's empty defaults, a discord.xml missing any one of these attributes disables
     * the whole integration.
     */
    public static boolean isConfig() {
        return botToken != null && !botToken.isBlank()
                && channelIdRaidInfoKill != null && !channelIdRaidInfoKill.isBlank()
                && channelIdRaidInfoSpawn != null && !channelIdRaidInfoSpawn.isBlank()
                && channelIdSiegeStart != null && !channelIdSiegeStart.isBlank()
                && channelIdSiegeEnd != null && !channelIdSiegeEnd.isBlank()
                && channelIdSiegeAttacker != null && !channelIdSiegeAttacker.isBlank()
                && channelIdSiegeDefender != null && !channelIdSiegeDefender.isBlank();
    }

    /**
     * An interrupt during the pause is not rethrown. The flag is restored and the retry loop goes
     * on to its next attempt.
     */
    private void sleep(int seconds) {
        try {
            TimeUnit.SECONDS.sleep(seconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getName() {
        return "Discord Mod";
    }

    @Override
    public void onDisable() {
        // Shutting the pool first ends the retry loop through its isShutdown check and, by
        // default, cancels the periodic sender. Clearing active stops any drain in progress.
        scheduler.shutdown();
        active = false;
        if (jda != null) {
            // Every registered listener, the shutdown listener from connect included, is removed
            // before shutdownNow, so this shutdown does not start a reconnect.
            jda.removeEventListener(jda.getRegisteredListeners().toArray());
            jda.shutdownNow();
        }
    }

    @Override
    public void onLoad() {

        NpcListenerManager.getInstance().registerNpcKillListener(this);
        NpcListenerManager.getInstance().registerNpcSpawnListener(this);

        SiegeListenerManager.getInstance().registerAttackerListener(this);
        SiegeListenerManager.getInstance().registerDefenderListener(this);
        SiegeListenerManager.getInstance().registerListener(this);
    }

    @Override
    public void onKill(Npc raidboss, Player player) {
        // Non-raid NPCs and raid bosses outside the npcIds list are ignored. With clanId 0 the
        // clan part is empty. For player Hero of clan Guild, the default template ends in "pelo
        // player **Hero** do clan **Guild**!".
        if (raidboss.isRaidBoss()) {
            int npcId = raidboss.getNpcId();
            // Templates and the npc filter come from the holder current at call time, so a reload
            // changes them, unlike the token and channel ids.
            DiscordHolder holder = DiscordData.getInstance().getHolder();
            if (!holder.isNpcAllowed(npcId)) {
                return; // npc não está na lista permitida, não faz nada
            }
            String clanPart = player.getClanId() != 0 ? " do clan **" + player.getClan().getName() + "**" : "";
            // formatted fills the %s slots in order: boss name, player name, clan part. A template
            // with more than three slots throws, while extra arguments are ignored.
            String message = holder.getRaidBossKillMsg().formatted(raidboss.getName(), player.getName(), clanPart);
            sendMessage(message, channelIdRaidInfoKill);
        }
    }

    @Override
    public void onSpawn(Npc raidboss) {
        if (raidboss.isRaidBoss()) {
            int npcId = raidboss.getNpcId();
            DiscordHolder holder = DiscordData.getInstance().getHolder();
            if (!holder.isNpcAllowed(npcId)) {
                return; // npc não está na lista permitida, não faz nada
            }
            String message = holder.getRaidBossSpawnMsg().formatted(raidboss.getName());
            sendMessage(message, channelIdRaidInfoSpawn);
        }
    }

    @Override
    public void onRegisterDefender(Siege siege, Player player) {
        DiscordHolder holder = DiscordData.getInstance().getHolder();
        // The clan name fills the first %s and the castle name the second; the start and end
        // templates below take only the castle name.
        String msg = holder.getSiegeRegisterDefenderMsg()
                .formatted(player.getClan().getName(), siege.getCastle().getName());
        sendMessage(msg, channelIdSiegeDefender);
    }

    @Override
    public void onRegisterAttacker(Siege siege, Player player) {
        DiscordHolder holder = DiscordData.getInstance().getHolder();
        String msg = holder.getSiegeRegisterAttackerMsg()
                .formatted(player.getClan().getName(), siege.getCastle().getName());
        sendMessage(msg, channelIdSiegeAttacker);
    }

    @Override
    public void onSiegeStart(Siege siege) {
        DiscordHolder holder = DiscordData.getInstance().getHolder();
        String msg = holder.getSiegeStartMsg().formatted(siege.getCastle().getName());
        sendMessage(msg, channelIdSiegeStart);
    }

    @Override
    public void onSiegeEnd(Siege siege) {
        DiscordHolder holder = DiscordData.getInstance().getHolder();
        String msg = holder.getSiegeEndMsg().formatted(siege.getCastle().getName());
        sendMessage(msg, channelIdSiegeEnd);
    }

}
