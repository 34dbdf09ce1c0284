/*
 * Checks Team on a fresh League loaded from league.properties. It covers squad limits, ordering by
 * position, position picks, lineup choice around injuries and suspensions, tactic changes, form,
 * reading the table from a schedule, money and mood, orders and their queue, training, attribute
 * ranges, season reset, squad averages and colours. Many expected numbers come straight from the
 * shipped data. Other states are set through League's maps, so each test relies on its own League.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class TeamTest {

    /**
     * A new League per test keeps injuries, suspensions, effects, the order queue and extra
     * players from leaking between tests.
     */
    final League league = new League();

    // Gives the team the players with these ids, each at his position in the data.
    Team squad(int teamId, int... ids) {
        Team t = league.teams[teamId];
        for (int i = 0; i < ids.length; ++i) {
            // The slot is the argument's index, and the rating is the player's position from field
            // 3 of his record.
            t.addEvent((short) ids[i], i, Integer.parseInt(league.lookupText(ids[i], 3)), -1);
        }
        return t;
    }

    Team fullSquad() {
        int[] ids = new int[20];
        for (int i = 0; i < 20; ++i) ids[i] = i + 1;
        return squad(0, ids);
    }

    int[] starters(Team t) {
        int[] r = new int[11];
        // The first 11 of the lineup's 18 slots are the starters.
        for (int c = 0; c < 11; ++c) r[c] = t.lineup[c];
        return r;
    }

    @Test
    public void buildASquad() {
        Team t = league.teams[0];
        // The last argument lands in squadValues for an ordinary id. An id above 460 instead fills
        // an ExtraPlayer with his age from field 5 and leaves squadValues at 0.
        t.addEvent((short) 1, 0, 0, 7);
        t.addEvent((short) 2, 1, 0, -1);
        t.addEvent((short) 461, 2, 14, 9);
        assertEquals(3, t.playerCount);
        assertEquals(7, t.squadValues[0]);
        assertEquals(461, league.extraPlayers[0].playerId);
        assertEquals(Integer.parseInt(league.lookupText(461, 5)), league.extraPlayers[0].age);
        assertEquals(0, t.squadValues[2]);
        assertEquals(1, league.extraCount);
        // A slot at earlyLimit is out of range and is ignored.
        t.addEvent((short) 3, league.earlyLimit, 1, -1);
        assertEquals(3, t.playerCount);
        // Removing id 2 shifts the later entries down, so 461 moves to slot 1 with its rating of
        // 14.
        t.removePlayer((short) 2);
        assertEquals(461, t.getPlayerId(1));
        assertEquals(14, t.getRating(1));
        assertEquals(2, t.countActive());
        int picked = t.pickRandomPlayer();
        assertTrue(picked == 1 || picked == 461);
        // An empty squad gives -1.
        assertEquals(-1, league.teams[1].pickRandomPlayer());

        // Team 25 is past roundBoundary 20, so its squad has lateLimit slots. Its extra-range id
        // is not counted as an extra player, and slot lateLimit is ignored.
        Team late = league.teams[25];
        assertEquals(league.lateLimit, late.playerIds.length);
        late.addEvent((short) 461, league.lateLimit - 1, 14, -1);
        late.addEvent((short) 5, league.lateLimit, 2, -1);
        assertEquals(1, late.playerCount);
        assertEquals(1, league.extraCount);
    }

    @Test
    public void orderBySquadPosition() {
        Team t = squad(0, 18, 1, 11, 4, 20, 3, 2, 12);
        // The sort puts ratings in ascending order and keeps each player's own rating. Two players
        // per band then give band starts of 2, 4 and 6 under League.groupOf.
        t.sortByRating();
        for (int i = 0; i < 8; ++i) {
            if (i > 0) assertTrue(t.getRating(i - 1) <= t.getRating(i));
            assertEquals(league.lookupText(t.getPlayerId(i), 3), "" + t.getRating(i));
        }
        assertEquals(2, t.findFirstTrained());
        assertEquals(4, t.findFirstGood());
        assertEquals(6, t.findFirstElite());
        for (int band = 0; band < 4; ++band) assertEquals(2, t.lineCount(band));
        assertEquals(0, t.pickPosition());
        assertEquals(1, t.countHigherRated(12));
        assertEquals(0, t.countHigherRated(11));
        assertEquals(0, t.countHigherRated(5));
        Team same = squad(2, 9, 7, 20, 17);
        same.setRating(0, 4);
        same.setRating(2, 13);
        assertEquals(1, same.countHigherRated(9));
        assertEquals(1, same.countHigherRated(20));

        // Three goalkeepers are over the band's target of two: any position may come.
        Team over = squad(1, 1, 2, 461, 18);
        // Setting slot 2's rating to 0 makes it a third goalkeeper. The 200 random picks must stay
        // within 0..15 and include more than one position.
        over.setRating(2, 0);
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 200; ++i) {
            int p = over.pickPosition();
            assertTrue(p >= 0 && p <= 15);
            seen.add(p);
        }
        assertTrue(seen.size() > 1);
    }

    @Test
    public void pickALineup() {
        Team t = fullSquad();
        t.autoSelect(true);
        // The expected eleven follows from the shipped data for ids 1 to 20.
        assertArrayEquals(new int[]{1, 3, 4, 5, 6, 10, 11, 12, 13, 18, 19}, starters(t));
        league.setInjury(0, 4, true);
        // Player 4 is injured and 18 suspended, so 7 and 17 come in, and neither absent player
        // appears in any of the 18 slots.
        league.suspensions.put(18, 2);
        t.autoSelect(true);
        assertArrayEquals(new int[]{1, 3, 5, 7, 6, 10, 11, 12, 13, 19, 17}, starters(t));
        for (int c = 0; c < 18; ++c) assertTrue(t.lineup[c] != 4 && t.lineup[c] != 18);

        league.setInjury(0, 4, false);
        league.releasePlayer(18);
        t.tactic = 0;
        t.autoSelect(false);
        assertArrayEquals(new int[]{1, 3, 4, 5, 6, 10, 11, 12, 13, 18, 19}, starters(t));
        // With tactic 0 and no absences, the same eleven start and id 2 takes the first bench
        // slot.
        assertEquals(2, t.lineup[11]);
        t.lineup[3] = -7;
        // A negative entry outside the valid range becomes -1.
        t.clampLineup();
        assertEquals(-1, t.lineup[3]);
        t.clearLineup();
        for (int c = 0; c < 18; ++c) assertEquals(-1, t.lineup[c]);
    }

    @Test
    public void aComputerTeamMayChangeTacticAfterFourGames() {
        Team computer = league.teams[1], user = league.teams[0];
        // With four match days played, 50 calls never change the tactic.
        for (int g = 0; g < 4; ++g) league.matchStats[g] = 1000;
        computer.tactic = 20;
        for (int i = 0; i < 50; ++i) computer.autoSelect(false);
        assertEquals(20, computer.tactic);
        // After a fifth day the computer team changes its tactic within 100 tries, while the main
        // team's tactic stays at 20.
        league.matchStats[4] = 1000;
        boolean changed = false;
        for (int i = 0; i < 100 && !changed; ++i) {
            computer.tactic = 20;
            user.tactic = 20;
            computer.autoSelect(false);
            user.autoSelect(false);
            assertEquals(20, user.tactic);
            changed = computer.tactic != 20;
        }
        assertTrue(changed);
    }

    @Test
    public void keepTheForm() {
        Team t = league.teams[0];
        assertEquals(0, t.sumRecent());
        assertEquals(0, t.averageResult());
        assertEquals(0, t.averageForm());
        t.pushResult(3);
        t.pushResult(3);
        t.pushResult(1);
        // Five places, oldest first: "-" is unplayed, W is a 3 and D is a 1.
        assertEquals("--WWD", t.formString());
        for (int g = 0; g < 3; ++g) league.matchStats[g] = 1000;
        // 3 + 3 + 1 = 7, and over three played days averageResult is 7 / 3 = 2.
        assertEquals(7, t.sumRecent());
        assertEquals(2, t.averageResult());
        assertEquals(1, t.averageForm());
    }

    @Test
    public void readTheTableFromASchedule() {
        GameSchedule s = new GameSchedule(league, new byte[]{-4}, new byte[]{0}, 0);
        for (int i = 0; i < 4; ++i) s.results[i] = (byte) i;
        s.shuffleResults();
        byte[][] round = s.slots[0];
        round[0][2] = 2;
        round[0][3] = 1;
        round[1][2] = 1;
        round[1][3] = 1;
        Team home = league.teams[round[0][0]], away = league.teams[round[0][1]], drew = league.teams[round[1][1]];
        // A 2-1 home win gives 3 points and a difference of 1. countResults counts wins with code
        // 2, draws with 1 and losses with 0.
        assertEquals(3, home.winPoints(s, 0));
        assertEquals(2, home.goalsFor(s, 0));
        assertEquals(1, home.goalsAgainst(s, 0));
        assertEquals(1, home.goalDifference(s, 0));
        assertEquals(1, home.countResults(2, s, 0));
        assertEquals(1, home.countPlayed(s, 0));
        assertEquals(0, away.winPoints(s, 0));
        assertEquals(1, away.goalsFor(s, 0));
        assertEquals(-1, away.goalDifference(s, 0));
        assertEquals(1, away.countResults(0, s, 0));
        assertEquals(0, away.countResults(2, s, 0));
        assertEquals(1, drew.winPoints(s, 0));
        assertEquals(1, drew.countResults(1, s, 0));
    }

    @Test
    public void runTheMoney() {
        Team t = fullSquad();
        int wages = 0;
        for (int id = 1; id <= 20; ++id) wages += Integer.parseInt(league.lookupText(id, 32));
        // skillSum(0) equals the sum of field 32 over the squad.
        assertEquals(wages, t.skillSum(0));
        t.setFacilityLevel(3);
        // The salary is the team's wage base (field 7) times 14, here at facility level 3.
        int salary = Integer.parseInt(league.lookupCode(0, 7)) * 14;
        assertEquals(salary, t.salary());
        assertTrue(salary - wages > 100000 && salary - wages <= 250000);
        // Mood is 5 at this balance, 3 when the balance is negative and 7 at 60,000,000.
        assertEquals(5, t.computeMood());
        t.balance = -1;
        assertEquals(3, t.computeMood());
        t.balance = 60000000;
        assertEquals(7, t.computeMood());

        t.balance = 50000;
        t.updateBudget();
        // A balance of 50000 gives a budget of 500000. At facility level 15 with a balance of
        // -20,000,000 the budget is 300000.
        assertEquals(500000, t.getStat(0));
        t.setFacilityLevel(15);
        t.balance = -20000000;
        t.updateBudget();
        assertEquals(300000, t.getStat(0));

        int bonus = Integer.parseInt(league.lookupCode(7, 0, 0));
        t.balance = 1250000;
        t.updateBudget();
        // For the main team at stage 0, the table 7 bonus is added to the balance. The budget is
        // then four fifths of the new balance, rounded down to a multiple of 100000.
        assertEquals(1250000 + bonus, t.balance);
        assertEquals((1250000 + bonus) * 4 / 5 / 100000 * 100000, t.getStat(0));
        t.balance = 110000;
        t.updateBudget();
        assertEquals(1000000, t.getStat(0));
        league.stage = 1;
        t.balance = 1250000;
        t.updateBudget();
        // At stage 1 no bonus is paid, and 1,250,000 × 4/5 = 1,000,000 is rounded down to 800000?
        // No: at stage 1 the budget for 1,250,000 is expected to be 800000 and the balance stays
        // unchanged.
        assertEquals(800000, t.getStat(0));
        assertEquals(1250000, t.balance);
        Team other = league.teams[1];
        league.stage = 0;
        other.balance = 1250000;
        // grantBonus always pays teams[mainTeamId], so another team gets no bonus even at stage 0
        // and receives 800000.
        other.updateBudget();
        assertEquals(800000, other.getStat(0));

        t.setFacilityLevel(3);
        t.balance = 0;
        t.recalcRating();
        // At facility level 3 with a zero balance, the total is the wages plus a ninth of them.
        assertEquals(wages + wages / 9, t.getTotal());

        t.revenue = 90000;
        // With no match day played the average revenue is 0. After days of 10000 and 20000 it is
        // 3.
        assertEquals(0, t.averageRevenue());
        league.matchStats[0] = 10000;
        league.matchStats[1] = 20000;
        assertEquals(3, t.averageRevenue());
        for (int i = 1; i <= 6; ++i) t.stats[i] = i;
        assertEquals(15, t.attackTotal());
        assertEquals(6, t.defenceTotal());
    }

    @Test
    public void giveOrders() {
        Team main = league.teams[0], other = league.teams[1];
        // The main team takes 16 orders, and each one sets its slot flag.
        for (int i = 0; i < 16; ++i) assertEquals(0, main.addOrder(2, 1, 5, 0, 0, 0));
        for (int i = 0; i < 16; ++i) assertTrue(league.isSlotActive(0, i));
        // The rejected 17th order of the main team goes into League.pendingOrders row 0. The other
        // team stops at 4 orders, and its rejected order fills row 1.
        assertEquals(-1, main.addOrder(3, 4, 6, 0, 0, 0));
        assertEquals(16, main.countSquad());
        for (int i = 0; i < 4; ++i) assertEquals(0, other.addOrder(2, 1, 5, 0, 0, 0));
        assertEquals(-1, other.addOrder(3, 2, 8, 0, 0, 0));
        assertEquals(4, other.countSquad());
        assertEquals(2, league.orderCursor);
        // Only the six given values are copied, so fields 6 to 8 keep the -1 set by the League
        // constructor.
        assertArrayEquals(new int[]{3, 4, 6, 0, 0, 0, -1, -1, -1}, league.pendingOrders[0]);

        Team third = league.teams[2];
        assertEquals(0, third.addOrder(7, 8, 3, 0, 9, 0));
        // The third team's second order is rejected and is not queued, so the cursor stays at 2.
        assertEquals(-1, third.addOrder(7, 8, 4, 0, 9, 0));
        assertEquals(1, third.countSquad());
        assertEquals(2, league.orderCursor);

        assertEquals(0, main.countUnused());
        main.setFlag(10, false);
        assertEquals(1, main.countUnused());
        // With only slot 10 free, findFreeSlot(8) returns 10 and findFreeSlot(10) returns -1.
        assertEquals(10, main.findFreeSlot(8));
        assertEquals(-1, main.findFreeSlot(10));

        main.orders[0][8] = -99;
        // resetSelections puts column 8 back to -1 and takes the two queued orders into rows 1 and
        // 2, which leaves three orders. It clears slot 0's flag, sets flags 1 and 2, and empties
        // the queue back to -1.
        main.resetSelections();
        assertEquals(-1, main.orders[0][8]);
        assertEquals(2, main.orders[0][0]);
        assertEquals(3, main.orders[1][0]);
        assertEquals(3, main.orders[2][0]);
        assertEquals(3, main.countSquad());
        assertFalse(league.isSlotActive(0, 0));
        assertTrue(league.isSlotActive(0, 1) && league.isSlotActive(0, 2));
        assertEquals(0, league.orderCursor);
        assertEquals(-1, league.pendingOrders[0][0]);
    }

    @Test
    public void runTraining() {
        Team t = league.teams[0];
        t.ratings[0] = 7;
        t.addOrder(2, 1, 5, 0, 0, 0);
        t.addOrder(5, 25, 7, 0, 0, 0);
        t.addOrder(11, 21, 9, 0, 0, 0);
        t.addOrder(1, 18, 3, 0, 0, 0);
        t.addOrder(1, 18, 3, 0, 0, 0);
        t.setFlag(4, false);
        // Column 8 picks the roll: 0 is the best.
        for (int x = 0; x < 5; ++x) t.orders[x][8] = 0;
        // Player 9 carries an effect of +5 on field 11 before the training runs.
        league.applyEffect(9, 11, 5);
        t.attributes[3] = 50;
        t.processTraining();

        // Checks the table data behind the first order: table 5 row 7 column 1 picks a table 6 row
        // whose outcome column holds 3.
        int row = Integer.parseInt(league.lookupCode(5, 7, 1));
        int outcome = Integer.parseInt(league.lookupCode(6, row, 3));
        assertEquals(3, outcome);
        assertEquals(5, t.getSalary());
        assertEquals(2, t.getConfidence());
        // Training queues two follow-up orders in League.pendingOrders.
        assertArrayEquals(new int[]{6, 1, 0, 21, 0, 5}, java.util.Arrays.copyOf(league.pendingOrders[0], 6));
        assertArrayEquals(new int[]{11, 19, 7, -1, -1, -1}, java.util.Arrays.copyOf(league.pendingOrders[1], 6));
        // Player 7 ends up injured and gets an event of kind 35.
        assertEquals(0, league.injuryOf(7));
        assertArrayEquals(new int[]{7, 35, 3, 1}, league.events.get(0));
        // Player 9's field 11 is back to its record value, and his kind 35 event ends in 0.
        assertEquals(Integer.parseInt(league.lookupText(9, 11)), league.playerValue(9, 11));
        assertArrayEquals(new int[]{9, 35, 3, 0}, league.events.get(1));
        assertEquals(55, t.attributes[3]);
    }

    @Test
    public void keepTheClubsAttributes() {
        Team t = league.teams[0];
        t.setMorale(150);
        // Morale, fitness, confidence and salary are clamped to 0..100.
        assertEquals(100, t.getMorale());
        t.setMorale(-5);
        assertEquals(0, t.getMorale());
        t.setFitness(101);
        t.setConfidence(-1);
        t.setSalary(200);
        assertEquals(100, t.getFitness());
        assertEquals(0, t.getConfidence());
        assertEquals(100, t.getSalary());
        // addAttribute indexes 3, 2, 1 and 0 reach morale, fitness, confidence and salary, and the
        // result is still clamped: 100 - 150 gives 0.
        t.addAttribute(3, 10);
        t.addAttribute(2, -5);
        t.addAttribute(1, 5);
        t.addAttribute(0, -150);
        assertEquals(10, t.getMorale());
        assertEquals(95, t.getFitness());
        assertEquals(5, t.getConfidence());
        assertEquals(0, t.getSalary());
        t.setAge(25);
        assertEquals(25, t.getAge());
        t.setPotential(129);
        assertEquals(-100, t.getPotential());
        t.setTalent(10);
        assertEquals(30, t.overallRating());
        t.setPotential(20);
        assertEquals(150, t.overallRating());
        t.setFacilityLevel(12);
        assertEquals(12, t.getFacilityLevel());
        t.setFacilityLevel(3);
        // Level 17 is rejected and the level stays at 3.
        t.setFacilityLevel(17);
        assertEquals(3, t.getFacilityLevel());
        t.stats[0] = 7;
        assertEquals(7, t.getStat(0));
        // Only stats 0 to 7 can be read, and any other index gives -1.
        assertEquals(-1, t.getStat(8));
        assertEquals(-1, t.getStat(-1));
    }

    @Test
    public void startANewSeason() {
        Team t = squad(0, 1, 2, 3);
        league.suspensions.put(2, 3);
        t.pushResult(3);
        for (int i = 0; i < 8; ++i) t.stats[i] = 9;
        t.setTalent(5);
        t.setAge(30);
        t.setPotential(20);
        // resetSeason clears the form, stats 0 to 5, talent and age, and sets potential to -100.
        // It leaves stat 6 alone and lifts the suspension of squad member 2.
        t.resetSeason();
        assertEquals("-----", t.formString());
        for (int i = 0; i < 6; ++i) assertEquals(0, t.stats[i]);
        assertEquals(9, t.stats[6]);
        assertEquals(0, t.getTalent());
        assertEquals(0, t.getAge());
        assertEquals(-100, t.getPotential());
        assertEquals(-1, league.suspensionOf(2));
    }

    @Test
    public void weighTheSquad() {
        Team t = squad(0, 1, 2, 3);
        // Field 11 values of 74, 61 and 70 average to 205 / 3 = 68 with integer division.
        assertEquals((74 + 61 + 70) / 3, t.averageRating());
        league.applyEffect(1, 11, 9);
        // The average reads League.playerValue, so player 1's +9 effect raises it to 214 / 3 = 71.
        assertEquals((83 + 61 + 70) / 3, t.averageRating());
        assertEquals((100 + 97 + 94) / 3, t.averageFitnessValue());
        assertEquals(14800 + 12200 + 14000, t.skillSum(0));
        // Here sumSkillAll is 100 times each player's field 32 value.
        assertEquals(1480000 + 1220000 + 1400000, t.sumSkillAll());
        // An empty squad averages to 0.
        assertEquals(0, league.teams[1].averageRating());
    }

    @Test
    public void readTheClubsColours() {
        Team t = league.teams[1];
        // Team 1's colour codes come back as the RGB values 0x008000 (green) and 0x0000FF (blue).
        assertEquals(0x008000, t.readCodeA(1));
        assertEquals(0x0000FF, t.readCodeB(1));
    }
}
