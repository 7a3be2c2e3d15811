package nl.branorio.checkforhotmail.start;

import nl.branorio.checkforhotmail.WatchHost;

/**
 * Run by the start harness (StartScreen) before the launcher starts: seeds the Wearable stand-in with
 * what the phone would have written (stubs/data/wear-seed.json).
 */
public class StartHook implements Runnable {

    @Override
    public void run() {
        WatchHost.seed();
    }
}
