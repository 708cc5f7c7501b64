// Stands in for the SmartFox client API's room entity (sfs2x.client.entities.Room).
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.RoomVariable;

/**
 * A room the client has joined: its users in the order they entered, and its variables.
 */
public class Room {

    private final int id;
    private final String name;
    private final int maxUsers;
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, RoomVariable> variables = new LinkedHashMap<String, RoomVariable>();

    public Room(int id, String name, int maxUsers) {
        this.id = id;
        this.name = name;
        this.maxUsers = maxUsers;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public synchronized List<User> getUserList() {
        return new ArrayList<User>(users.values());
    }

    public synchronized User getUserById(int id) {
        return users.get(id);
    }

    public synchronized RoomVariable getVariable(String name) {
        return variables.get(name);
    }

    // The client's updates, as the server reports them

    public synchronized void setVariables(List<? extends RoomVariable> changes) {
        Variables.apply(variables, changes);
    }

    public synchronized void addUser(User user) {
        users.put(user.getId(), user);
    }

    public synchronized void removeUser(User user) {
        users.remove(user.getId());
    }

    @Override
    public String toString() {
        return "{Room id: " + id + ", name: " + name + ", maxUsers: " + maxUsers + "}";
    }
}
