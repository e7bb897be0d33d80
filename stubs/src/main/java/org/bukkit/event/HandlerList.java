// Stand-in (see README).
package org.bukkit.event;

import org.bukkit.Bukkit;

import standin.StandInServer;

public class HandlerList {
    /**
     * Unlike Bukkit, removes the listener from the server's one handler list, and works only when
     * that server is a StandInServer.
     */
    public static void unregisterAll(Listener listener) {
        ((StandInServer) Bukkit.getServer()).unregister(listener);
    }
}
