/*
 * Checks GameSchedule against a fresh League: how stage codes and flags lay out rounds, the
 * league, group and knockout draws, how winners move to the next stage, the final outcome,
 * match-day tracking, reading the draw, and stage labels. Most tests build schedules through
 * drawn, which seeds results and calls shuffleResults as the draw. watchUser swaps in a recording
 * view first when a test checks what the user is told. The draw is random, so checks compare sets
 * and pairings rather than fixed positions.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class GameScheduleTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own League, with an empty
     * competitions map and the printing views.
     */
    final League league = new League();
    /**
     * Each entry keeps one message's six arguments in call order: kind, text, then a to d.
     */
    final List<int[]> sent = new ArrayList<int[]>();

    // The user's view records what it is told.
    void watchUser() {
        // Only the main team's slot is replaced, so messages sent to other teams still print and
        // are not recorded.
        league.views[league.mainTeamId] = new View() {
            public void send(int kind, int text, int a, int b, int c, int d) {
                sent.add(new int[]{kind, text, a, b, c, d});
            }
        };
    }

    /**
     * Fills the first entries of results with team indexes 0..entries-1 and then calls
     * shuffleResults, which these tests treat as the draw of the first stage.
     */
    GameSchedule drawn(byte[] codes, byte[] flags, int mode, int entries) {
        GameSchedule s = new GameSchedule(league, codes, flags, mode);
        for (int i = 0; i < entries; ++i) s.results[i] = (byte) i;
        s.shuffleResults();
        return s;
    }

    /**
     * Draws are random, so results are compared as sets, ignoring order.
     */
    static Set<Integer> set(int... values) {
        Set<Integer> r = new HashSet<Integer>();
        for (int v : values) r.add(v);
        return r;
    }

    // Every ordered pair (home, away) of each group of members meets exactly once over the rounds,
    // and each member plays once a round.
    static void assertDoubleRoundRobin(byte[][][] slots, int from, int rounds, int[] members) {
        // Games whose home side is outside the group are skipped, so several groups can share the
        // same rounds.
        Set<Integer> group = set(members);
        Set<String> met = new HashSet<String>();
        for (int r = from; r < from + rounds; ++r) {
            Set<Integer> played = new HashSet<Integer>();
            for (byte[] game : slots[r]) {
                if (!group.contains((int) game[0])) continue;
                assertTrue(group.contains((int) game[1]));
                // Set.add returns false for a second appearance, which catches a member playing
                // twice in one round.
                assertTrue(played.add((int) game[0]));
                assertTrue(played.add((int) game[1]));
                // The key keeps home and away apart, so 0v1 and 1v0 are different meetings and a
                // repeat of either fails.
                assertTrue(met.add(game[0] + "v" + game[1]));
            }
            assertEquals(group, played);
        }
        // Four members give 4 × 3 = 12 ordered pairs, which is 6 rounds of 2 games.
        assertEquals(members.length * (members.length - 1), met.size());
    }

    @Test
    public void layoutSizesStagesAndRegisters() {
        // Code -4 is a four-team double round robin over rounds 0 to 5. Code 4 with flags 12 (bits
        // 2 and 3) takes rounds 6 and 7. Code 2 with flag 8 takes round 8. Stage 3 does not exist
        // and gives -1.
        GameSchedule s = new GameSchedule(league, new byte[]{-4, 4, 2}, new byte[]{0, 12, 8}, 1);
        assertEquals(0, s.offsetOf(0));
        assertEquals(6, s.offsetOf(1));
        assertEquals(8, s.offsetOf(2));
        assertEquals(-1, s.offsetOf(3));
        assertEquals(9, s.slots.length);
        // Without flag 3 a game holds 4 bytes: home, away, home goals and away goals.
        assertEquals(4, s.slots[0][0].length);
        assertEquals(2, s.slots[6].length);
        // Flag 3 adds the tiebreak columns 4 and 5, and an unplayed tiebreak cell reads -99.
        assertEquals(6, s.slots[7][0].length);
        assertEquals(-99, s.slots[8][0][4]);
        // hasFlag reads the stage's flag byte bit by bit: 12 sets bits 2 and 3, and 8 sets only
        // bit 3.
        assertTrue(s.hasFlag(1, 2) && s.hasFlag(1, 3) && !s.hasFlag(2, 2) && !s.hasFlag(0, 0));
        assertFalse(s.hasFlag(5, 3));
        // The constructor registers the schedule in league.competitions under its mode.
        assertSame(s, league.competitions.get(1));
        // With flag 1 (group stage), 32 entries form eight groups of four that play side by side.
        // Stage 1 still starts at round 6, and each round holds 8 × 2 = 16 games.
        GameSchedule groups = new GameSchedule(league, new byte[]{-32, 16}, new byte[]{1, 8}, 3);
        assertEquals(6, groups.offsetOf(1));
        assertEquals(16, groups.slots[0].length);
    }

    @Test
    public void leagueDrawMeetsEveryPairOnceAtEachHome() {
        GameSchedule four = drawn(new byte[]{-4}, new byte[]{0}, 0, 4);
        assertDoubleRoundRobin(four.slots, 0, 6, new int[]{0, 1, 2, 3});
        int[] twenty = new int[20];
        for (int i = 0; i < 20; ++i) twenty[i] = i;
        // Twenty teams need 2 × 19 = 38 rounds, the same as the length of League.matchStats.
        GameSchedule big = drawn(new byte[]{-20}, new byte[]{0}, 0, 20);
        assertEquals(38, big.slots.length);
        assertDoubleRoundRobin(big.slots, 0, 38, twenty);
    }

    GameSchedule groupStage() {
        // Eight groups of four, then knockout stages of 16, 8, 4 and 2 entries, each with tiebreak
        // columns.
        return drawn(new byte[]{-32, 16, 8, 4, 2}, new byte[]{1, 8, 8, 8, 8}, 3, 32);
    }

    @Test
    public void groupDrawGivesEightGroupsOfFourAndTellsTheUser() {
        watchUser();
        GameSchedule s = groupStage();
        Set<Integer> all = new HashSet<Integer>();
        int userGroup = -1;
        for (int g = 0; g < 8; ++g) {
            // Groups are expected to be consecutive fours of results: group g is
            // results[4g..4g+3].
            int[] members = Arrays.copyOfRange(toInts(s.results), g * 4, g * 4 + 4);
            assertDoubleRoundRobin(s.slots, 0, 6, members);
            for (int m : members) {
                assertTrue(all.add(m));
                if (m == league.mainTeamId) userGroup = g;
            }
        }
        assertEquals(32, all.size());
        // The group draw sends one message, kind 11 and text 27, whose four values are the user's
        // group in some order.
        assertEquals(1, sent.size());
        int[] told = sent.get(0);
        assertEquals(11, told[0]);
        assertEquals(27, told[1]);
        assertEquals(set(s.getPairValues(0, userGroup)), set(Arrays.copyOfRange(told, 2, 6)));
    }

    static int[] toInts(byte[] b) {
        int[] r = new int[b.length];
        for (int i = 0; i < b.length; ++i) r[i] = b[i];
        return r;
    }

    @Test
    public void knockoutDrawPairsEveryEntryOnceAndTellsTheUser() {
        watchUser();
        GameSchedule s = drawn(new byte[]{8, 4}, new byte[]{8, 8}, 1, 8);
        Set<Integer> seen = new HashSet<Integer>();
        for (byte[] tie : s.slots[0]) {
            assertTrue(seen.add((int) tie[0]));
            assertTrue(seen.add((int) tie[1]));
        }
        assertEquals(set(0, 1, 2, 3, 4, 5, 6, 7), seen);
        assertEquals(1, sent.size());
        int[] told = sent.get(0);
        // A knockout draw tells the user kind 11, text 12, with the user's tie in a and b.
        assertArrayEquals(new int[]{11, 12}, Arrays.copyOf(told, 2));
        assertTrue(told[2] == league.mainTeamId || told[3] == league.mainTeamId);
        assertEquals(2, told[4]);

        // With flags 12, the return leg in round 1 swaps home and away of each first-leg tie.
        GameSchedule legs = drawn(new byte[]{4}, new byte[]{12}, 2, 4);
        for (int k = 0; k < 2; ++k) {
            assertEquals(legs.slots[0][k][0], legs.slots[1][k][1]);
            assertEquals(legs.slots[0][k][1], legs.slots[1][k][0]);
        }
    }

    static void score(byte[] game, int home, int away) {
        game[2] = (byte) home;
        game[3] = (byte) away;
    }

    @Test
    public void nextStageDrawsTheWinners() {
        GameSchedule s = drawn(new byte[]{4, 2}, new byte[]{8, 8}, 1, 4);
        byte[][] ties = s.slots[0];
        // Tie 0 goes to its home side 2-1. Tie 1 is level 1-1, and column 5's 4 beats column 4's
        // 3, so its away side goes through.
        score(ties[0], 2, 1);
        score(ties[1], 1, 1);
        ties[1][4] = 3;
        ties[1][5] = 4;
        s.shuffleResults();
        assertEquals(set(ties[0][0], ties[1][1]), set(s.slots[1][0][0], s.slots[1][0][1]));

        // Two legs: the return leg decides.
        GameSchedule legs = drawn(new byte[]{4, 2}, new byte[]{12, 8}, 2, 4);
        // Every first leg ends 5-0 to the home side, yet the return-leg home sides go through on a
        // 1-0 win. Only the return leg is compared, not the 5-1 aggregate.
        for (int k = 0; k < 2; ++k) {
            score(legs.slots[0][k], 5, 0);
            score(legs.slots[1][k], 1, 0);
        }
        legs.shuffleResults();
        // Stage 2 begins at round 2, since the two legs of stage 1 use rounds 0 and 1.
        assertEquals(set(legs.slots[1][0][0], legs.slots[1][1][0]), set(legs.slots[2][0][0], legs.slots[2][0][1]));

        // Without flag 3 there are no tiebreak columns: a level tie is undecided and gives -1.
        GameSchedule plain = drawn(new byte[]{4, 2}, new byte[]{0, 0}, 1, 4);
        score(plain.slots[0][0], 2, 1);
        score(plain.slots[0][1], 1, 1);
        plain.shuffleResults();
        assertEquals(set(plain.slots[0][0][0], -1), set(plain.slots[1][0][0], plain.slots[1][0][1]));
        // Flags 4 give two legs but no tiebreak columns. The 1-1 return leg sends -1, and the 0-2
        // return leg sends its away side.
        GameSchedule plainLegs = drawn(new byte[]{4, 2}, new byte[]{4, 0}, 2, 4);
        score(plainLegs.slots[1][0], 1, 1);
        score(plainLegs.slots[1][1], 0, 2);
        plainLegs.shuffleResults();
        assertEquals(set(-1, plainLegs.slots[1][1][1]), set(plainLegs.slots[2][0][0], plainLegs.slots[2][0][1]));
    }

    @Test
    public void groupStageSendsTheTwoBestOfEachGroupOn() {
        GameSchedule s = groupStage();
        // The higher id wins every game 1-0, so the two highest ids of each group go through.
        for (int r = 0; r < 6; ++r) {
            for (byte[] game : s.slots[r]) {
                if (game[0] > game[1]) score(game, 1, 0);
                else score(game, 0, 1);
            }
        }
        Set<Integer> expected = new HashSet<Integer>();
        for (int g = 0; g < 8; ++g) {
            int[] members = s.getPairValues(0, g);
            Arrays.sort(members);
            expected.add(members[2]);
            expected.add(members[3]);
        }
        s.shuffleResults();
        Set<Integer> drawn = new HashSet<Integer>();
        for (byte[] tie : s.slots[6]) {
            drawn.add((int) tie[0]);
            drawn.add((int) tie[1]);
        }
        assertEquals(expected, drawn);
    }

    @Test
    public void finalOutcomeInsideTheWindowOnly() {
        GameSchedule s = drawn(new byte[]{2}, new byte[]{8}, 2, 2);
        // slotIds gives the final its match day of 30. nextPair answers at 36 but gives -1, -1 at
        // 29 and at 37.
        s.slotIds[0] = 30;
        byte[] tie = s.slots[0][0];
        score(tie, 1, 3);
        league.currentId = 29;
        assertArrayEquals(new byte[]{-1, -1}, s.nextPair());
        league.currentId = 37;
        assertArrayEquals(new byte[]{-1, -1}, s.nextPair());
        league.currentId = 36;
        // nextPair lists the winner first: a 1-3 result puts the away side ahead.
        assertArrayEquals(new byte[]{tie[1], tie[0]}, s.nextPair());
        score(tie, 2, 2);
        tie[4] = 5;
        tie[5] = 4;
        assertArrayEquals(new byte[]{tie[0], tie[1]}, s.nextPair());

        // Team 3 wins every game and takes 18 points. Teams 0, 1 and 2 draw all their other games,
        // so each has 4 points and a goal difference of 0. Team 2 scores 8 goals to 6 and comes
        // second, so the last day, id 6, yields {3, 2}.
        GameSchedule table = drawn(new byte[]{-4}, new byte[]{0}, 0, 4);
        for (int r = 0; r < 6; ++r) table.slotIds[r] = (short) (r + 1);
        // Team 3 wins all; teams 1 and 2 draw all their other games, and team 2 scores more.
        for (int r = 0; r < 6; ++r) {
            for (byte[] game : table.slots[r]) {
                if (game[0] == 3 || game[1] == 3) score(game, game[0] == 3 ? 2 : 0, game[1] == 3 ? 2 : 0);
                else if (game[0] == 2 || game[1] == 2) score(game, 2, 2);
                else score(game, 1, 1);
            }
        }
        league.currentId = 6;
        assertArrayEquals(new byte[]{3, 2}, table.nextPair());
    }

    @Test
    public void matchDaysFollowTheCurrentIdAndOffset() {
        GameSchedule s = new GameSchedule(league, new byte[]{-4}, new byte[]{0}, 0);
        for (int r = 0; r < 6; ++r) s.slotIds[r] = (short) (10 + r);
        assertFalse(s.matchesCurrent());
        for (int i = 0; i < 4; ++i) s.results[i] = (byte) i;
        s.shuffleResults();
        // Id 10 is the first round's match day.
        league.currentId = 10;
        assertTrue(s.matchesCurrent());
        // With offset 1, id 10 no longer matches but 11 does.
        s.offset = 1;
        assertFalse(s.matchesCurrent());
        league.currentId = 11;
        assertTrue(s.matchesCurrent());
        // 15 is the last round's id, and 16 lies past the schedule.
        assertTrue(s.containsId(15));
        assertFalse(s.containsId(16));
        // Entry 3 plays in the round with id 12, but 7 is not an entry of a four-team draw.
        assertTrue(s.hasValueAt(12, 3));
        assertFalse(s.hasValueAt(12, 7));
    }

    @Test
    public void readTheDraw() {
        GameSchedule s = groupStage();
        // Group 2 is results[8..12).
        assertEquals(set(toInts(Arrays.copyOfRange(s.results, 8, 12))), set(s.getPairValues(0, 2)));
        GameSchedule table = drawn(new byte[]{-4}, new byte[]{0}, 0, 4);
        assertEquals(set(0, 1, 2, 3), set(table.getGameValues(0)));
    }

    @Test
    public void describeNamesEachStage() {
        GameSchedule s = new GameSchedule(league, new byte[]{-32, 16, 8, 4, 2}, new byte[]{1, 8, 8, 8, 8}, 3);
        // The labels come from each stage's entry count: 16 gives "Last 16", and knockout game
        // numbers are index + 1. A stage past the last gives "No Game".
        assertEquals("Round 5", s.describe(-1, 5));
        assertEquals("Group round 0", s.describe(0, 2));
        assertEquals("Last 16 Game 1", s.describe(1, 0));
        assertEquals("Quarter-final 4", s.describe(2, 3));
        assertEquals("Semi-final 2", s.describe(3, 1));
        assertEquals("Winner Semi-final 1 vs Winner Semi-final 2", s.describe(4, 0));
        assertEquals("No Game", s.describe(5, 0));
    }
}
