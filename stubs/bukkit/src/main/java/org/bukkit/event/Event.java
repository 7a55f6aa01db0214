package org.bukkit.event;

/**
 * Stand-in for Bukkit's Event; every event here can be cancelled by a handler.
 */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
