/**
 * Shows how a caller joins the parts: a league, the user's squad and lineup, and one round of a
 * four-team league.
 */
public class Example {

    public static void main(String[] args) {
        League league = new League();
        Team user = league.teams[league.mainTeamId];
        // Players 1..20 of the data, each at his position (field 3 of his record).
        for (int i = 0; i < 20; ++i) {
            user.addEvent((short) (i + 1), i, Integer.parseInt(league.lookupText(i + 1, 3)), -1);
        }
        user.autoSelect(true);
        System.out.println("Lineup of " + league.lookupCode(league.mainTeamId, 0) + ":");
        for (int c = 0; c < 11; ++c) System.out.println("  " + league.lookupText(user.lineup[c], 0));

        GameSchedule cup = new GameSchedule(league, new byte[]{-4}, new byte[]{0}, 0);
        for (int i = 0; i < 4; ++i) cup.results[i] = (byte) i;
        cup.shuffleResults();
        byte[][] round = cup.slots[0];
        round[0][2] = 2;
        round[0][3] = 1;
        round[1][2] = 1;
        round[1][3] = 1;
        System.out.println("Round 1: " + league.lookupCode(round[0][0], 0) + " 2-1 " + league.lookupCode(round[0][1], 0)
                + ", " + league.lookupCode(round[1][0], 0) + " 1-1 " + league.lookupCode(round[1][1], 0));
        for (int i = 0; i < 4; ++i) {
            System.out.println("  " + league.lookupCode(i, 0) + ": " + league.teams[i].winPoints(cup, 0) + " points");
        }
    }
}
