// Part of the SmartFox client API stand-in: applies variable updates to an entity.
package sfs2x.client.entities;

import java.util.List;
import java.util.Map;

import sfs2x.client.entities.variables.UserVariable;

public final class Variables {

    private Variables() {
    }

    /**
     * Stores each variable under its name; a variable with a null value removes that name.
     */
    public static <V extends UserVariable> void apply(Map<String, V> target, List<? extends V> changes) {
        for (V variable : changes) {
            if (variable.isNull()) {
                target.remove(variable.getName());
            } else {
                target.put(variable.getName(), variable);
            }
        }
    }
}
