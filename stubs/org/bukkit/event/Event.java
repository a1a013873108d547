// Stand-in for the Paper API's org.bukkit.event.Event.
package org.bukkit.event;

public abstract class Event {
    // a server checks this against the thread that fires the event; the stand-in does not
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }
}
