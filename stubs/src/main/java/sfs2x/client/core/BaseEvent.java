// Stands in for the SmartFox client API's event object (sfs2x.client.core.BaseEvent).
package sfs2x.client.core;

import java.util.Map;

/**
 * An event of the client: its type (e.g. "extensionResponse") and its arguments by key.
 */
public class BaseEvent {

    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "{BaseEvent type: " + type + ", arguments: " + arguments + "}";
    }
}
