package stubs.server;

import java.util.ArrayList;
import java.util.List;

/**
 * The local server's change counter (stand-in for the hosts' delta and history state): every change to an
 * item takes the next number, and removals are kept by scope (a folder, calendar, label or "drive"), so a
 * delta or history call can list what changed after the number it was given.
 */
final class Ledger {
    private long seq = 1000;
    private final List<Removal> removals = new ArrayList<>();

    static final class Removal {
        final String scope;
        final String id;
        final long seq;

        Removal(String scope, String id, long seq) {
            this.scope = scope;
            this.id = id;
            this.seq = seq;
        }
    }

    long next() {
        return ++seq;
    }

    long current() {
        return seq;
    }

    void removed(String scope, String id) {
        removals.add(new Removal(scope, id, next()));
    }

    List<String> removedSince(String scope, long since) {
        List<String> ids = new ArrayList<>();
        for (Removal r : removals) {
            if (r.seq > since && r.scope.equals(scope)) {
                ids.add(r.id);
            }
        }
        return ids;
    }

    static long token(String text, long fallback) {
        try {
            return text == null ? fallback : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
