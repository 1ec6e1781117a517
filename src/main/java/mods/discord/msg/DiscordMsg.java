package mods.discord.msg;

/**
 * One message waiting in DiscordManager's queue for its channel.
 */
public class DiscordMsg {

    /**
     * Both values are final and kept as given; null or empty is not rejected here.
     */
    private final String message;
    private final String channelId;

    public DiscordMsg(String message, String channelId) {
        this.message = message;
        this.channelId = channelId;
    }

    public String getMessage() {
        return message;
    }

    public String getChannelId() {
        return channelId;
    }

}
