// Stands in for the SmartFox client API's connection object (sfs2x.client.SmartFox); it talks to the in-process standin.server.StandInServer.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.Variables;
import sfs2x.client.entities.managers.IBuddyManager;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.IRequest;
import standin.server.ClientLink;
import standin.server.Session;
import standin.server.StandInServer;

/**
 * The client: connects to the StandInServer of this process, sends requests and delivers the
 * server's events to the listeners on its own event thread, one at a time and in order, like a
 * network thread. Requests and events are copied on the way, as if they had been serialized.
 * The client keeps me, the rooms I joined (with their users) and my buddy list up to date from
 * the events before it delivers them.
 */
public class SmartFox {

    private static final Logger logger = LoggerFactory.getLogger(SmartFox.class);
    private static final AtomicInteger instanceCounter = new AtomicInteger();

    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
    private final ThreadPoolExecutor eventThread;

    /** The current connection; null while disconnected. */
    private volatile Link link;
    private volatile User mySelf;
    /** Guarded by itself. */
    private final Map<Integer, Room> joinedRooms = new LinkedHashMap<Integer, Room>();
    /** The other users of my rooms by id; touched on the event thread only. */
    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private final BuddyManager buddyManager = new BuddyManager();

    public SmartFox() {
        final String threadName = "SmartFox-" + instanceCounter.incrementAndGet();
        // One thread at a time, in order; it ends when idle so that dropped clients leave no threads
        eventThread = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, threadName);
                thread.setDaemon(true);
                return thread;
            }
        });
        eventThread.allowCoreThreadTimeOut(true);
    }

    // ****************************************************************
    // * LISTENERS
    // ****************************************************************

    public void addEventListener(String type, IEventListener listener) {
        List<IEventListener> typeListeners = listeners.get(type);
        if (typeListeners == null) {
            listeners.putIfAbsent(type, new CopyOnWriteArrayList<IEventListener>());
            typeListeners = listeners.get(type);
        }
        typeListeners.add(listener);
    }

    // ****************************************************************
    // * CONNECTION
    // ****************************************************************

    /**
     * Reaches the StandInServer running in this process on that port when the host names this
     * machine; the "connection" event tells whether it succeeded.
     */
    public void connect(final String host, final int port) {
        eventThread.execute(new Runnable() {
            @Override
            public void run() {
                if (link != null) {
                    logger.warn("Already connected.");
                    return;
                }
                Link newLink = new Link();
                // Only these two host names can succeed, and only against the StandInServer of
                // this process. The SmartFox client instead opens a network connection to whatever
                // host it is given; here any other host yields a "connection" event with success
                // false.
                boolean local = "localhost".equals(host) || "127.0.0.1".equals(host);
                newLink.session = local ? StandInServer.connect(port, newLink) : null;
                if (newLink.session != null) {
                    link = newLink;
                } else {
                    logger.warn("No server. host: {}, port: {}", host, port);
                }
                dispatchEvent("connection", args("success", newLink.session != null));
            }
        });
    }

    /**
     * Closes the connection; "connectionLost" follows with reason "manual".
     */
    public void disconnect() {
        closeConnection("manual");
    }

    /**
     * Drops the connection as a network failure would; "connectionLost" follows with reason "unknown".
     */
    public void killConnection() {
        closeConnection("unknown");
    }

    public boolean isConnected() {
        return link != null;
    }

    public void send(IRequest request) {
        Link current = link;
        if (current == null) {
            logger.warn("Not connected, request dropped. request: {}", request);
            return;
        }
        current.session.request(SFSObject.deepCopy(request.getMessage()));
    }

    // ****************************************************************
    // * STATE
    // ****************************************************************

    public User getMySelf() {
        return mySelf;
    }

    public Room getRoomById(int id) {
        synchronized (joinedRooms) {
            return joinedRooms.get(id);
        }
    }

    public List<Room> getJoinedRooms() {
        synchronized (joinedRooms) {
            return new ArrayList<Room>(joinedRooms.values());
        }
    }

    public IBuddyManager getBuddyManager() {
        return buddyManager;
    }

    // ****************************************************************
    // * PRIVATE
    // ****************************************************************

    private void closeConnection(final String reason) {
        final Link oldLink;
        synchronized (this) {
            oldLink = link;
            link = null;
        }
        if (oldLink == null) {
            return;
        }
        oldLink.session.close();
        eventThread.execute(new Runnable() {
            @Override
            public void run() {
                onConnectionLost(reason);
            }
        });
    }

    private void onConnectionLost(String reason) {
        forgetState();
        dispatchEvent("connectionLost", args("reason", reason));
    }

    /** After a logout or a lost connection the client forgets me, my rooms and my buddy list. */
    private void forgetState() {
        mySelf = null;
        synchronized (joinedRooms) {
            joinedRooms.clear();
        }
        users.clear();
        buddyManager.reset();
    }

    /**
     * Applies one server message to the client's state and delivers its event (event thread).
     */
    private void onMessage(ISFSObject message) {
        String type = message.getUtfString("t");
        if (type.equals("login")) {
            ISFSObject userObj = message.getSFSObject("user");
            User me = new User(userObj.getInt("id"), userObj.getUtfString("name"), true);
            me.setVariables(userVariables(userObj.getSFSArray("vars")));
            mySelf = me;
            dispatchEvent("login", args("user", me, "data", message.getSFSObject("data")));
        } else if (type.equals("loginError")) {
            dispatchEvent("loginError", args("errorCode", message.getShort("errorCode"), "errorMessage", message.getUtfString("errorMessage")));
        } else if (type.equals("logout")) {
            forgetState();
            dispatchEvent("logout", args());
        } else if (type.equals("roomJoin")) {
            ISFSObject roomObj = message.getSFSObject("room");
            Room room = new Room(roomObj.getInt("id"), roomObj.getUtfString("name"), roomObj.getInt("maxUsers"));
            room.setVariables(roomVariables(roomObj.getSFSArray("vars")));
            ISFSArray roomUsers = roomObj.getSFSArray("users");
            for (int i = 0; i < roomUsers.size(); i++) {
                room.addUser(user(roomUsers.getSFSObject(i)));
            }
            synchronized (joinedRooms) {
                joinedRooms.put(room.getId(), room);
            }
            dispatchEvent("roomJoin", args("room", room));
        } else if (type.equals("userEnterRoom")) {
            Room room = getRoomById(message.getInt("room"));
            if (room != null) {
                User user = user(message.getSFSObject("user"));
                room.addUser(user);
                dispatchEvent("userEnterRoom", args("user", user, "room", room));
            }
        } else if (type.equals("userExitRoom")) {
            Room room = getRoomById(message.getInt("room"));
            User user = room != null ? room.getUserById(message.getInt("user")) : null;
            if (user != null) {
                room.removeUser(user);
                if (user.isItMe()) {
                    synchronized (joinedRooms) {
                        joinedRooms.remove(room.getId());
                    }
                }
                forgetUsersOutsideMyRooms();
                dispatchEvent("userExitRoom", args("user", user, "room", room));
            }
        } else if (type.equals("roomVariablesUpdate")) {
            Room room = getRoomById(message.getInt("room"));
            if (room != null) {
                List<RoomVariable> variables = roomVariables(message.getSFSArray("vars"));
                room.setVariables(variables);
                dispatchEvent("roomVariablesUpdate", args("room", room, "changedVars", names(variables)));
            }
        } else if (type.equals("userVariablesUpdate")) {
            int id = message.getInt("user");
            User user = (mySelf != null && mySelf.getId() == id) ? mySelf : users.get(id);
            if (user != null) {
                List<UserVariable> variables = userVariables(message.getSFSArray("vars"));
                user.setVariables(variables);
                dispatchEvent("userVariablesUpdate", args("user", user, "changedVars", names(variables)));
            }
        } else if (type.equals("extensionResponse")) {
            Map<String, Object> arguments = args("cmd", message.getUtfString("cmd"), "params", message.getSFSObject("params"));
            if (message.containsKey("sourceRoom")) {
                arguments.put("sourceRoom", message.getInt("sourceRoom"));
            }
            dispatchEvent("extensionResponse", arguments);
        } else if (type.equals("adminMessage")) {
            dispatchEvent("adminMessage", args("message", message.getUtfString("message")));
        } else if (type.equals("buddyListInit")) {
            List<Buddy> buddies = new ArrayList<Buddy>();
            ISFSArray buddyObjs = message.getSFSArray("buddies");
            for (int i = 0; i < buddyObjs.size(); i++) {
                buddies.add(buddy(buddyObjs.getSFSObject(i)));
            }
            List<BuddyVariable> myVariables = buddyVariables(message.getSFSArray("myVars"));
            buddyManager.init(buddies, myVariables, message.getBool("online"));
            dispatchEvent("buddyListInit", args("buddyList", buddies, "myVariables", myVariables));
        } else if (type.equals("buddyAdd")) {
            Buddy buddy = buddy(message.getSFSObject("buddy"));
            buddyManager.add(buddy);
            dispatchEvent("buddyAdd", args("buddy", buddy));
        } else if (type.equals("buddyRemove")) {
            Buddy buddy = buddyManager.remove(message.getUtfString("name"));
            if (buddy != null) {
                dispatchEvent("buddyRemove", args("buddy", buddy));
            }
        } else if (type.equals("buddyBlock")) {
            Buddy buddy = buddyManager.getBuddyByName(message.getUtfString("name"));
            if (buddy != null) {
                buddy.setBlocked(message.getBool("blocked"));
                dispatchEvent("buddyBlock", args("buddy", buddy));
            }
        } else if (type.equals("buddyOnlineStateChange")) {
            boolean isItMe = message.getBool("isItMe");
            ISFSObject buddyObj = message.getSFSObject("buddy");
            Buddy buddy;
            if (isItMe) {
                // A buddy that stands for me
                buddyManager.myOnline = buddyObj.getBool("online");
                buddy = buddy(buddyObj);
            } else {
                buddy = buddyManager.getBuddyByName(buddyObj.getUtfString("name"));
                if (buddy == null) {
                    return;
                }
                buddy.setOnline(buddyObj.getBool("online"));
            }
            dispatchEvent("buddyOnlineStateChange", args("buddy", buddy, "isItMe", isItMe));
        } else if (type.equals("buddyVariablesUpdate")) {
            boolean isItMe = message.getBool("isItMe");
            ISFSObject buddyObj = message.getSFSObject("buddy");
            List<BuddyVariable> variables = buddyVariables(message.getSFSArray("vars"));
            Buddy buddy;
            if (isItMe) {
                buddyManager.setMyVariables(variables);
                buddy = buddy(buddyObj);
            } else {
                buddy = buddyManager.getBuddyByName(buddyObj.getUtfString("name"));
                if (buddy == null) {
                    return;
                }
                buddy.setVariables(variables);
            }
            dispatchEvent("buddyVariablesUpdate", args("buddy", buddy, "isItMe", isItMe, "changedVars", names(variables)));
        } else if (type.equals("buddyError")) {
            dispatchEvent("buddyError", args("errorCode", message.getShort("errorCode"), "errorMessage", message.getUtfString("errorMessage")));
        } else {
            logger.warn("Unknown server message. type: {}", type);
        }
    }

    private void dispatchEvent(String type, Map<String, Object> arguments) {
        List<IEventListener> typeListeners = listeners.get(type);
        if (typeListeners == null) {
            return;
        }
        BaseEvent event = new BaseEvent(type, arguments);
        for (IEventListener listener : typeListeners) {
            try {
                listener.dispatch(event);
            } catch (Exception e) {
                logger.error("Event listener failed. event: {}", event, e);
            }
        }
    }

    /** The client's one User for that user (me, or the one my rooms share). */
    private User user(ISFSObject userObj) {
        int id = userObj.getInt("id");
        if (mySelf != null && mySelf.getId() == id) {
            return mySelf;
        }
        User user = users.get(id);
        if (user == null) {
            user = new User(id, userObj.getUtfString("name"), false);
            user.setVariables(userVariables(userObj.getSFSArray("vars")));
            users.put(id, user);
        }
        return user;
    }

    private void forgetUsersOutsideMyRooms() {
        List<Room> rooms = getJoinedRooms();
        for (Integer id : new ArrayList<Integer>(users.keySet())) {
            boolean shared = false;
            for (Room room : rooms) {
                shared |= room.getUserById(id) != null;
            }
            if (!shared) {
                users.remove(id);
            }
        }
    }

    private static Buddy buddy(ISFSObject buddyObj) {
        Buddy buddy = new Buddy(buddyObj.getInt("id"), buddyObj.getUtfString("name"), buddyObj.getBool("blocked"), buddyObj.getBool("online"));
        buddy.setVariables(buddyVariables(buddyObj.getSFSArray("vars")));
        return buddy;
    }

    private static List<UserVariable> userVariables(ISFSArray vars) {
        List<UserVariable> variables = new ArrayList<UserVariable>();
        for (int i = 0; i < vars.size(); i++) {
            variables.add(SFSUserVariable.fromSFSArray(vars.getSFSArray(i)));
        }
        return variables;
    }

    private static List<RoomVariable> roomVariables(ISFSArray vars) {
        List<RoomVariable> variables = new ArrayList<RoomVariable>();
        for (int i = 0; i < vars.size(); i++) {
            variables.add(SFSRoomVariable.fromSFSArray(vars.getSFSArray(i)));
        }
        return variables;
    }

    private static List<BuddyVariable> buddyVariables(ISFSArray vars) {
        List<BuddyVariable> variables = new ArrayList<BuddyVariable>();
        for (int i = 0; i < vars.size(); i++) {
            variables.add(SFSBuddyVariable.fromSFSArray(vars.getSFSArray(i)));
        }
        return variables;
    }

    private static List<String> names(List<? extends UserVariable> variables) {
        List<String> names = new ArrayList<String>();
        for (UserVariable variable : variables) {
            names.add(variable.getName());
        }
        return names;
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    /**
     * One connection to the server. Messages of a connection that is no longer the current one
     * are dropped.
     */
    private class Link implements ClientLink {

        private Session session;

        @Override
        public void receive(ISFSObject message) {
            final ISFSObject copy = SFSObject.deepCopy(message);
            eventThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (link == Link.this) {
                        onMessage(copy);
                    }
                }
            });
        }

        @Override
        public void dropped() {
            eventThread.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (SmartFox.this) {
                        if (link != Link.this) {
                            return;
                        }
                        link = null;
                    }
                    onConnectionLost("unknown");
                }
            });
        }
    }

    /**
     * My buddy list as the buddy events report it.
     */
    private static class BuddyManager implements IBuddyManager {

        private volatile boolean myOnline;
        /** By name; guarded by this. */
        private final Map<String, Buddy> buddies = new LinkedHashMap<String, Buddy>();
        private final Map<String, BuddyVariable> myVariables = new LinkedHashMap<String, BuddyVariable>();

        synchronized Buddy getBuddyByName(String name) {
            return buddies.get(name);
        }

        @Override
        public boolean getMyOnlineState() {
            return myOnline;
        }

        @Override
        public synchronized BuddyVariable getMyVariable(String name) {
            return myVariables.get(name);
        }

        synchronized void init(List<Buddy> buddyList, List<BuddyVariable> variables, boolean online) {
            reset();
            for (Buddy buddy : buddyList) {
                buddies.put(buddy.getName(), buddy);
            }
            setMyVariables(variables);
            myOnline = online;
        }

        synchronized void reset() {
            buddies.clear();
            myVariables.clear();
            myOnline = false;
        }

        synchronized void add(Buddy buddy) {
            buddies.put(buddy.getName(), buddy);
        }

        synchronized Buddy remove(String name) {
            return buddies.remove(name);
        }

        synchronized void setMyVariables(List<BuddyVariable> variables) {
            Variables.apply(myVariables, variables);
        }
    }
}
