import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * The game's state: its teams, the shipped data (league.properties), the players' changing state,
 * the order queue and the competitions that GameSchedule and Team run through. The caller sets
 * mainTeamId, stage, currentId and matchStats as the season goes on.
 */
public final class League {

    Rules rules = new Rules();
    Random random = new Random();
    // Teams below roundBoundary are the first group; squads hold earlyLimit or lateLimit slots.
    int roundBoundary = 20, earlyLimit = 24, lateLimit = 16;
    int mainTeamId = 0, stage = 0, currentId = 0;
    Team[] teams;
    View[] views;
    // One entry per match-day of the longest season: 0 until played, then the day's gate.
    int[] matchStats = new int[38];
    int[] pick = new int[2];
    int[][] pendingOrders = new int[16][9];
    int orderCursor = 0;
    ExtraPlayer[] extraPlayers = new ExtraPlayer[8];
    int extraCount = 0;
    List<int[]> events = new ArrayList<int[]>();
    Map<Integer, GameSchedule> competitions = new HashMap<Integer, GameSchedule>();
    Map<Integer, int[]> effects = new HashMap<Integer, int[]>();
    Map<Integer, Integer> injuries = new HashMap<Integer, Integer>();
    Map<Integer, Integer> suspensions = new HashMap<Integer, Integer>();
    private final Properties data = new Properties();

    public League() {
        try (InputStream in = League.class.getResourceAsStream("/league.properties")) {
            data.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("league.properties cannot be read", e);
        }
        int count = 0;
        while (data.getProperty("team." + count) != null) ++count;
        teams = new Team[count];
        views = new View[count];
        for (int i = 0; i < count; ++i) {
            teams[i] = new Team(this, i);
            views[i] = new View();
        }
        for (int i = 0; i < extraPlayers.length; ++i) extraPlayers[i] = new ExtraPlayer();
        for (int i = 0; i < 16; ++i) for (int f = 0; f < 9; ++f) pendingOrders[i][f] = -1;
    }

    private String cell(String key, int col) {
        String row = data.getProperty(key);
        if (row == null) return "";
        String[] cells = row.split(",", -1);
        if (col < 0 || col >= cells.length) return "";
        return cells[col];
    }

    /**
     * Cell col of row row of a numbered table.
     */
    public final String lookupCode(int table, int row, int col) {
        return cell("table." + table + "." + row, col);
    }

    /**
     * Field field of team record row: 3 and 4 colour indexes, 7 wage base.
     */
    public final String lookupCode(int row, int field) {
        return cell("team." + row, field);
    }

    /**
     * Field field of player id's record, "" where there is none.
     */
    public final String lookupText(int id, int field) {
        return cell("player." + id, field);
    }

    /**
     * The record's number alone, 0 where blank or for id 0.
     */
    public final int scoreFor(int id, int field, int team, int pos) {
        String value = lookupText(id, field);
        if (id == 0 || value.length() == 0) return 0;
        return Integer.parseInt(value);
    }

    /**
     * The record's number plus every effect applied since.
     */
    public final int playerValue(int id, int field) {
        int[] effect = effects.get(id);
        return scoreFor(id, field, -1, -1) + (effect == null ? 0 : effect[field]);
    }

    public final void applyEffect(int id, int field, int delta) {
        if (!effects.containsKey(id)) effects.put(id, new int[33]);
        effects.get(id)[field] += delta;
    }

    public final int injuryOf(int id) {
        return injuries.containsKey(id) ? injuries.get(id) : -1;
    }

    public final int suspensionOf(int id) {
        return suspensions.containsKey(id) ? suspensions.get(id) : -1;
    }

    public final void setInjury(int team, int id, boolean on) {
        injuries.put(id, on ? 0 : -1);
    }

    /**
     * Puts the player back to his record: effects dropped, injury cleared.
     */
    public final void resetPlayer(int id) {
        effects.remove(id);
        injuries.remove(id);
    }

    public final void releasePlayer(int id) {
        suspensions.remove(id);
    }

    public final int findPlayerRow(int teamId, int id) {
        for (int i = 0; i < teams[teamId].playerIds.length; ++i) {
            if (teams[teamId].getPlayerId(i) == id) return i;
        }
        return -1;
    }

    /**
     * Keeps an order for the main team's next resetSelections; dropped when all 16 rows are taken.
     */
    public final void queueOrder(int n, int t, int pl, int i1, int i2, int i3) {
        if (orderCursor >= 16) return;
        int[] values = {n, t, pl, i1, i2, i3};
        System.arraycopy(values, 0, pendingOrders[orderCursor], 0, 6);
        ++orderCursor;
    }

    public final void queueEvent(int id, int kind, int a, int b) {
        events.add(new int[]{id, kind, a, b});
    }

    public final void markOrderSet(int team, int slot) {
        teams[team].setFlag(slot, true);
    }

    public final boolean isSlotActive(int team, int slot) {
        return teams[team].isFlag(slot);
    }

    public final void addMorale(int num, int amount) {
        teams[mainTeamId].addAttribute(num, amount);
    }

    public final void grantBonus(int kind) {
        teams[mainTeamId].balance += Integer.parseInt(lookupCode(7, 0, kind));
    }

    public final void register(int mode, GameSchedule schedule) {
        competitions.put(mode, schedule);
    }

    /**
     * The number that schedules hold for a team: its index in teams.
     */
    public final int roundOf(int teamId) {
        for (int i = 0; i < teams.length; ++i) {
            if (teams[i].teamId == teamId) return i;
        }
        return -1;
    }

    /**
     * Puts the first and second of one group of competition mode into pick, by points, then goal
     * difference, then goals for over its stage 0. With flag 0 on stage 0 the group is a group of
     * four; otherwise it is every entry.
     */
    public final void choose(int group, int mode) {
        GameSchedule schedule = competitions.get(mode);
        int[] members;
        if (schedule.hasFlag(0, 0)) members = schedule.getPairValues(0, group);
        else members = schedule.getGameValues(0);
        pick[0] = -1;
        pick[1] = -1;
        for (int m : members) {
            if (pick[0] == -1 || ahead(m, pick[0], schedule)) {
                pick[1] = pick[0];
                pick[0] = m;
            } else if (pick[1] == -1 || ahead(m, pick[1], schedule)) pick[1] = m;
        }
    }

    private boolean ahead(int a, int b, GameSchedule schedule) {
        Team x = teams[a], y = teams[b];
        if (x.winPoints(schedule, 0) != y.winPoints(schedule, 0)) return x.winPoints(schedule, 0) > y.winPoints(schedule, 0);
        if (x.goalDifference(schedule, 0) != y.goalDifference(schedule, 0)) return x.goalDifference(schedule, 0) > y.goalDifference(schedule, 0);
        return x.goalsFor(schedule, 0) > y.goalsFor(schedule, 0);
    }

    /**
     * Counts the entries above min.
     */
    public final int countOf(int[] values, int min) {
        int count = 0;
        for (int v : values) if (v > min) ++count;
        return count;
    }

    /**
     * Adds up the entries above min.
     */
    public final int totalOf(int[] values, int min) {
        int total = 0;
        for (int v : values) if (v > min) total += v;
        return total;
    }

    /**
     * The 8 bits of b, bit 0 first.
     */
    public static int[] toBitArray(byte b) {
        int[] bits = new int[8];
        for (int i = 0; i < 8; ++i) bits[i] = (b >> i) & 1;
        return bits;
    }

    public static byte fromBitArray(int[] bits, int from) {
        int b = 0;
        for (int i = 0; i < 8; ++i) b |= (bits[from + i] & 1) << i;
        return (byte) b;
    }

    /**
     * Stage flags 0..8: 0 group stage, 2 two legs, 3 tiebreak columns.
     */
    public static int[] decodeFlags(byte code) {
        return Arrays.copyOf(toBitArray(code), 9);
    }

    /**
     * The high (true) or low n bits of b, read as unsigned.
     */
    public static int readBits(int n, byte b, boolean high) {
        if (high) return (b & 0xFF) >> (8 - n);
        return b & ((1 << n) - 1);
    }

    public static byte writeBits(int n, byte b, boolean high, byte v) {
        int shift = high ? 8 - n : 0;
        int mask = ((1 << n) - 1) << shift;
        return (byte) ((b & ~mask) | ((v << shift) & mask));
    }

    // goalkeeper is 0, defender = 1-6, midfielder = 7-12, attacker = 13-15
    public static int groupOf(int position) {
        if (position == 0) return 0;
        if (position <= 6) return 1;
        if (position <= 12) return 2;
        return 3;
    }

    /**
     * The training attribute an order works on, the column of table 5: its type.
     */
    public static int attributeOf(int kind, int type) {
        return type;
    }
}
