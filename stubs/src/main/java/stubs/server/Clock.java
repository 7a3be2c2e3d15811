package stubs.server;

import java.time.Duration;
import java.time.Instant;

/**
 * The local server's clock (stand-in for the hosts' time): real time, which a test may move forward to let
 * tokens expire without waiting.
 */
final class Clock {
    private static volatile Duration offset = Duration.ZERO;

    private Clock() {
    }

    static Instant now() {
        return Instant.now().plus(offset);
    }

    static void advance(Duration by) {
        offset = offset.plus(by);
    }

    static void reset() {
        offset = Duration.ZERO;
    }
}
