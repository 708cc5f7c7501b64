// Stands in for the SmartFox client API's room variable (sfs2x.client.entities.variables.RoomVariable).
package sfs2x.client.entities.variables;

public interface RoomVariable extends UserVariable {
}
