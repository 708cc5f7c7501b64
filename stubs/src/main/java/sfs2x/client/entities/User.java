// Stands in for the SmartFox client API's user entity (sfs2x.client.entities.User).
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.UserVariable;

/**
 * A user as the client sees him. The client keeps one instance per user id while it shares a room
 * with him (and one for itself while logged in) and updates its variables.
 */
public class User {

    private final int id;
    private final String name;
    private final boolean itMe;
    private final Map<String, UserVariable> variables = new LinkedHashMap<String, UserVariable>();

    public User(int id, String name, boolean itMe) {
        this.id = id;
        this.name = name;
        this.itMe = itMe;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isItMe() {
        return itMe;
    }

    public synchronized UserVariable getVariable(String name) {
        return variables.get(name);
    }

    public synchronized List<UserVariable> getVariables() {
        return new ArrayList<UserVariable>(variables.values());
    }

    /**
     * Used by the client when the server reports changed variables.
     */
    public synchronized void setVariables(List<? extends UserVariable> changes) {
        Variables.apply(variables, changes);
    }

    @Override
    public String toString() {
        return "{User id: " + id + ", name: " + name + ", itMe: " + itMe + "}";
    }
}
