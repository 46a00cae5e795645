/**
 * Map unit with position, HP and type data; distanceTo is Manhattan distance, so (1,2) to (4,6)
 * gives 7.
 */
public final class Unit {

    public UnitType type = new UnitType();
    public UnitInfo info = new UnitInfo();
    public int statusFlags;
    public int nameId;
    public int x;
    public int y;
    public int hp;
    public int maxHp;

    public final int distanceTo(int toX, int toY) {
        return Math.abs(toX - x) + Math.abs(toY - y);
    }

    public final void setHp(int value) {
        hp = value;
    }
}
