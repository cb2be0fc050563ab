/*
 * Builds ConfiguredLogger objects that share the level, handler set and clock fixed at
 * construction, differing only in the tag.
 */
package unnamed;

import java.util.Set;
import java.util.logging.Level;

public final class LoggerFactory implements LoggerProvider {
    public final Level level;
    public final Set handlers;
    public final LogClock clock;

    public LoggerFactory(Level level, Set set, LogClock logClock) {
        this.level = level;
        this.handlers = set;
        this.clock = logClock;
    }

    @Override
    public final AppLogger create(String tag) {
        // Nothing is cached, so two calls with the same tag return separate logger objects.
        ConfiguredLogger logger = new ConfiguredLogger(tag, this.level, this.handlers, this.clock);
        return logger;
    }
}
