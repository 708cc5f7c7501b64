// Stands in for the SmartFox client API's buddy entity (sfs2x.client.entities.Buddy).
package sfs2x.client.entities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.BuddyVariable;

/**
 * A user in my buddy list: blocked by me or not, online or not, and the buddy variables he set.
 * Its id is the buddy's user id.
 */
public class Buddy {

    private final int id;
    private final String name;
    private volatile boolean blocked;
    private volatile boolean online;
    private final Map<String, BuddyVariable> variables = new LinkedHashMap<String, BuddyVariable>();

    public Buddy(int id, String name, boolean blocked, boolean online) {
        this.id = id;
        this.name = name;
        this.blocked = blocked;
        this.online = online;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isOnline() {
        return online;
    }

    public synchronized BuddyVariable getVariable(String name) {
        return variables.get(name);
    }

    // The client's updates, as the server reports them

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public synchronized void setVariables(List<? extends BuddyVariable> changes) {
        Variables.apply(variables, changes);
    }

    @Override
    public String toString() {
        return "{Buddy id: " + id + ", name: " + name + ", blocked: " + blocked + ", online: " + online + "}";
    }
}
