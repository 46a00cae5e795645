/**
 * Category, subtype, variant and two name ids describing a unit.
 */
public final class UnitType {

    public int category;
    public byte subtype;
    public int variant;
    public int baseNameId;
    public int altNameId;
}
