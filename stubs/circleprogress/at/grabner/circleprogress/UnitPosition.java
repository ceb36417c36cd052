// Stand-in for the circle gauge library at.grabner.circleprogress, which no registry here serves.
package at.grabner.circleprogress;

/** Where the gauge draws its unit beside the value. */
public enum UnitPosition {
    /**
     * Only RIGHT_TOP exists here; the library's enum has more positions.
     */
    RIGHT_TOP
}
