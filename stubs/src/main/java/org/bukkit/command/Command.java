// Stand-in for Paper's API: what CynovikLogin calls.
package org.bukkit.command;

public abstract class Command {
}
