// Stands in for the SmartFox client API's buddy variable (sfs2x.client.entities.variables.BuddyVariable).
package sfs2x.client.entities.variables;

public interface BuddyVariable extends UserVariable {
}
