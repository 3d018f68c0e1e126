/*
 * Keeps one stopwatch per process. getTiming returns the lap since its previous call and counts
 * it; getState returns that count, and getMaster the total since the instance was made.
 */
package me.belvaro.diskinfo.monitor;

/**
 * Process-wide stopwatch of the list load, read by the log lines of its steps.
 */
public class DiskMonitor {
    private static DiskMonitor instance;

    private final long start = System.currentTimeMillis();
    /**
     * Starts at creation, so the first lap also covers the time before the first step.
     */
    private long lastStep = start;
    private int steps;

    public static synchronized DiskMonitor getInstance() {
        if (instance == null) {
            instance = new DiskMonitor();
        }
        return instance;
    }

    /**
     * Milliseconds since the previous step.
     */
    public synchronized long getTiming() {
        // Created at 1000 ms, calls at 1250 and 1300 return 250 and 50 and leave steps at 2.
        long now = System.currentTimeMillis();
        long lap = now - lastStep;
        lastStep = now;
        steps++;
        return lap;
    }

    /**
     * Steps timed so far.
     */
    public synchronized int getState() {
        return steps;
    }

    /**
     * Milliseconds since the stopwatch started.
     */
    public long getMaster() {
        // Needs no lock, as start never changes.
        return System.currentTimeMillis() - start;
    }
}
