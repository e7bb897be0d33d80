// Stand-in (see README).
package org.bukkit;

public class Location {
    /**
     * Ignores every argument here.
     */
    public Location(World world, double x, double y, double z) {
    }
}
