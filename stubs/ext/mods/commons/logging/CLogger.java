package ext.mods.commons.logging;

/**
 * Stand-in for the game server's logger: prints to standard output, each {} filled with the next
 * argument, and a Throwable left over as last argument printed with its stack trace.
 */
public final class CLogger {

    private final String name;

    public CLogger(String name) {
        this.name = name;
    }

    public void info(Object message, Object... args) {
        log("INFO", message, args);
    }

    public void warn(Object message, Object... args) {
        log("WARN", message, args);
    }

    public void error(Object message, Object... args) {
        log("ERROR", message, args);
    }

    private void log(String level, Object message, Object... args) {
        StringBuilder text = new StringBuilder(String.valueOf(message));
        int used = 0;
        for (int from = 0, at; used < args.length && (at = text.indexOf("{}", from)) >= 0; used++) {
            String value = String.valueOf(args[used]);
            text.replace(at, at + 2, value);
            from = at + value.length();
        }
        System.out.println(level + " " + name + ": " + text);
        if (used < args.length && args[args.length - 1] instanceof Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
