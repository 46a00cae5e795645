/**
 * Unit flags plus its own Stats, created with every UnitInfo.
 */
public final class UnitInfo {

    public int flags;
    public Stats stats = new Stats();
}
