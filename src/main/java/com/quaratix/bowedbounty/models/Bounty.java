/*
 * Holds one item bounty in plain mutable fields: who placed it, whose death claims it, the items
 * it pays out, and when it was placed and when it runs out.
 */
package com.quaratix.bowedbounty.models;

import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * A bounty paid in items. Times are epoch milliseconds; an expiration of 0 is never.
 */
public class Bounty {
    /**
     * Storage looks bounties up by this target, and GUIListener refuses a second bounty on the
     * same target.
     */
    private UUID targetId;
    /**
     * Only this player may cancel the bounty from the cancel menu.
     */
    private UUID placerId;
    /**
     * Stored as given, not copied; the order follows the creator's deposit slots.
     */
    private List<ItemStack> items;
    private long placedTime;
    private long expirationTime;
    private boolean active;

    public UUID getTargetId() {
        return targetId;
    }

    public void setTargetId(UUID targetId) {
        this.targetId = targetId;
    }

    public UUID getPlacerId() {
        return placerId;
    }

    public void setPlacerId(UUID placerId) {
        this.placerId = placerId;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public void setItems(List<ItemStack> items) {
        this.items = items;
    }

    public long getPlacedTime() {
        return placedTime;
    }

    public void setPlacedTime(long placedTime) {
        this.placedTime = placedTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
