/**
 * The record of an extra player (id above 460) taken into a first-group squad.
 */
public final class ExtraPlayer {
    short playerId;
    byte age;

    public final void reset() {
        playerId = 0;
        age = 0;
    }
}
