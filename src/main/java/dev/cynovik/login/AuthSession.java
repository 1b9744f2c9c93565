/*
 * Holds one player's in-memory login state: whether they are logged in, their count of failed
 * logins, the scheduler id of their pending timeout task, and potion effects set aside while they
 * are blinded. CynovikLogin creates one per UUID on demand.
 */
package dev.cynovik.login;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.potion.PotionEffect;

/**
 * Per-player authentication session.
 * Stores in-memory state during the login/register window.
 */
public class AuthSession {

    private boolean loggedIn = false;
    private int loginAttempts = 0;
    /**
     * A value of -1 means no task is scheduled, and callers check for -1 before cancelling.
     */
    private int timeoutTaskId = -1;
    private List<PotionEffect> savedEffects = new ArrayList<>();

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public int getLoginAttempts() {
        return loginAttempts;
    }

    public void incrementAttempts() {
        this.loginAttempts++;
    }

    public int getTimeoutTaskId() {
        return timeoutTaskId;
    }

    public void setTimeoutTaskId(int id) {
        this.timeoutTaskId = id;
    }

    /**
     * Returns the live list, not a copy, so completeAuthentication can reapply these effects and
     * then clear this same list.
     */
    public List<PotionEffect> getSavedEffects() {
        return savedEffects;
    }

    public void setSavedEffects(Collection<PotionEffect> effects) {
        this.savedEffects = new ArrayList<>(effects);
    }
}
