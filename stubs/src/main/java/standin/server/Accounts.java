// Part of the in-process game server stand-in: login, guest registration and the account commands (user.*).
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Accounts and profiles. Login error codes: 1 zone unknown, 2 user name not recognized, 3 wrong
 * password, 6 already logged in.
 */
final class Accounts {

    private static final List<String> PROFILE_VARIABLES = Arrays.asList(
            "DisplayName", "Avatar", "Gender", "YearOfBirth", "City", "Country", "Email", "FacebookId");
    /** Profile variables holding an int; the others hold a string. */
    private static final List<String> INT_PROFILE_VARIABLES = Arrays.asList("Gender", "YearOfBirth");
    private static final Pattern NAME_PATTERN = Pattern.compile("[A-Za-z0-9_]{3,20}");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final StandInServer server;

    Accounts(StandInServer server) {
        this.server = server;
    }

    // ****************************************************************
    // * LOGIN
    // ****************************************************************

    /**
     * A login by name and password, or with an empty name and the param register=true the
     * registration of a guest with a generated name. A second login of a name drops the older session.
     */
    void login(Session session, ISFSObject request) {
        String userName = request.getUtfString("userName");
        String password = request.getUtfString("password");
        ISFSObject params = request.getSFSObject("params");

        if (!StandInServer.ZONE_NAME.equals(request.getUtfString("zoneName"))) {
            loginError(session, 1, "Zone " + request.getUtfString("zoneName") + " does not exist");
            return;
        }
        if (session.account != null) {
            loginError(session, 6, "User " + session.account.name + " is already logged in");
            return;
        }

        Account account;
        if (userName.isEmpty() && Boolean.TRUE.equals(params.getBool("register"))) {
            String name;
            do {
                name = "Guest" + (1000 + server.random.nextInt(99000));
            } while (server.accounts.containsKey(name));
            account = server.createAccount(name, password, newProfile(name));
        } else {
            account = server.accounts.get(userName);
            if (account == null) {
                loginError(session, 2, "User name " + userName + " is not recognized");
                return;
            }
            if (!Objects.equals(account.password, password)) {
                loginError(session, 3, "Wrong password for user " + userName);
                return;
            }
        }

        if (account.session != null) {
            server.drop(account.session);
        }
        session.account = account;
        session.loginParams = params;
        account.session = session;
        account.buddyOnline = true;
        session.userVariables.putSFSArray("profile", SFSArray.deepCopy(account.profile));

        ISFSObject data = new SFSObject();
        data.putUtfString("name", account.name);
        data.putSFSArray("profile", account.profile);
        ISFSObject message = StandInServer.message("login");
        message.putSFSObject("user", server.userObject(session));
        message.putSFSObject("data", data);
        session.send(message);

        server.buddies.sendOnlineState(account, false);
    }

    void logout(Session session) {
        server.endLogin(session);
        session.send(StandInServer.message("logout"));
    }

    private void loginError(Session session, int errorCode, String errorMessage) {
        ISFSObject message = StandInServer.message("loginError");
        message.putShort("errorCode", (short) errorCode);
        message.putUtfString("errorMessage", errorMessage);
        session.send(message);
    }

    /**
     * All eight variables: DisplayName the user name, a random player avatar, the others unset.
     */
    private ISFSArray newProfile(String name) {
        ISFSArray profile = new SFSArray();
        for (String variableName : PROFILE_VARIABLES) {
            ISFSObject variable = new SFSObject();
            variable.putUtfString("name", variableName);
            if (variableName.equals("DisplayName")) {
                variable.putUtfString("value", name);
            } else if (variableName.equals("Avatar")) {
                variable.putUtfString("value", "avatars/default_0" + (1 + server.random.nextInt(8)) + ".png");
            } else {
                variable.putNull("value");
            }
            variable.putInt("access", 0);
            profile.addSFSObject(variable);
        }
        return profile;
    }

    // ****************************************************************
    // * COMMANDS
    // ****************************************************************

    void changeName(Session session, String cmd, ISFSObject params) {
        Account account = session.account;
        String name = params.getUtfString("name");
        if (name == null || name.isEmpty()) {
            server.fail(session, cmd, StandInServer.ERROR_EMPTY_VALUE, null, "name");
        } else if (!NAME_PATTERN.matcher(name).matches()) {
            server.fail(session, cmd, StandInServer.ERROR_NAME_FORMAT, null, "name");
        } else if (!name.equals(account.name) && server.accounts.containsKey(name)) {
            server.fail(session, cmd, StandInServer.ERROR_NAME_TAKEN, null, "name");
        } else {
            String oldName = account.name;
            server.accounts.remove(oldName);
            account.name = name;
            server.accounts.put(name, account);
            // The buddy lists that hold the old name hold the new one, and the records follow it
            for (Account other : server.accounts.values()) {
                if (other.buddies.containsKey(oldName)) {
                    other.buddies.put(name, other.buddies.remove(oldName));
                }
            }
            server.stats.renameUser(oldName, name);
            ISFSObject result = new SFSObject();
            result.putUtfString("name", name);
            server.succeed(session, cmd, result);
        }
    }

    void changePassword(Session session, String cmd, ISFSObject params) {
        Account account = session.account;
        if (!Objects.equals(account.password, params.getUtfString("oldPassword"))) {
            server.fail(session, cmd, StandInServer.ERROR_OLD_PASSWORD, null, "oldPassword");
        } else {
            account.password = params.getUtfString("newPassword");
            server.succeed(session, cmd, new SFSObject());
        }
    }

    /**
     * Sets one {name, value, access} variable of my profile (a null value unsets it), then pushes
     * the profile to me and publishes it as my "profile" user and buddy variable.
     */
    void setProfileVariable(Session session, String cmd, ISFSObject params) {
        Account account = session.account;
        ISFSObject variable = params.getSFSObject("var");
        String name = variable.getUtfString("name");
        SFSDataWrapper value = variable.get("value");
        Object object = value != null ? value.getObject() : null;
        ISFSObject details = new SFSObject();
        details.putUtfString("varname", name);

        int index = PROFILE_VARIABLES.indexOf(name);
        SFSDataType type = INT_PROFILE_VARIABLES.contains(name) ? SFSDataType.INT : SFSDataType.UTF_STRING;
        String error = null;
        if (index < 0) {
            error = StandInServer.ERROR_VARIABLE_UNKNOWN;
        } else if (object != null && value.getTypeId() != type) {
            error = StandInServer.ERROR_VARIABLE_TYPE;
        } else if (name.equals("DisplayName") && (object == null || ((String) object).trim().isEmpty())) {
            error = StandInServer.ERROR_EMPTY_VALUE;
        } else if (name.equals("Email") && object != null && !EMAIL_PATTERN.matcher((String) object).matches()) {
            error = StandInServer.ERROR_INVALID_EMAIL;
        } else if (name.equals("Gender") && object != null && ((Integer) object < 0 || (Integer) object > 2)) {
            error = StandInServer.ERROR_VALUE_OUT_OF_SET;
        }
        if (error != null) {
            server.fail(session, cmd, error, details, "var");
            return;
        }

        // The profile keeps the order of its variables
        ISFSObject stored = new SFSObject();
        stored.putUtfString("name", name);
        if (object != null) {
            stored.put("value", value);
        } else {
            stored.putNull("value");
        }
        Integer access = variable.getInt("access");
        stored.putInt("access", access != null ? access : account.profile.getSFSObject(index).getInt("access"));
        ISFSArray profile = new SFSArray();
        for (int i = 0; i < account.profile.size(); i++) {
            profile.addSFSObject(i == index ? stored : account.profile.getSFSObject(i));
        }
        account.profile = profile;

        ISFSObject result = new SFSObject();
        result.putSFSObject("var", stored);
        server.succeed(session, cmd, result);

        ISFSObject update = new SFSObject();
        update.putInt("userId", account.id);
        update.putSFSArray("profile", profile);
        server.push(session, "user.profile.update", update, null);

        ISFSArray variables = new SFSArray();
        variables.addSFSArray(StandInServer.variable("profile", new SFSDataWrapper(SFSDataType.SFS_ARRAY, SFSArray.deepCopy(profile))));
        server.setUserVariables(session, variables);
        server.buddies.sendVariables(account, variables);
    }
}
