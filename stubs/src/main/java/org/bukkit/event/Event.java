// Stand-in for the Paper API: an event that the server fires at the registered listeners.
package org.bukkit.event;

public abstract class Event {
}
