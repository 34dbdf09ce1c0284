/**
 * Keeps one team's state inside a League: a squad held as three parallel arrays of player id,
 * value and rating, a lineup of player ids per slot, a 16-row table of orders with two 8-bit
 * selection masks, the last five results and a stats array. The constructor picks one of two
 * layouts by comparing the id with league.roundBoundary, and only the fuller layout has
 * attributes, result history and eight stats. Squad methods keep the three arrays aligned:
 * addEvent appends, removePlayer shifts down, and sortByRating swaps all three together. The band
 * finders and lineCount rely on that ascending sort. Match totals read a GameSchedule's slots,
 * while order processing and lineup choice draw on league.random and the league's lookup tables.
 */
public final class Team {

    /**
     * Owning league; it supplies random numbers, lookup tables, limits and the main team id. Only
     * the two-argument constructor sets it.
     */
    League league;
    /**
     * Parallel arrays indexed by squad slot, where a player id of 0 marks an empty slot.
     * squadValues is always earlyLimit long, while the other two use lateLimit for teams at or
     * above the round boundary.
     */
    short teamId, playerIds[], squadValues[], squadRatings[];
    /**
     * Thresholds on balance choose the budget in updateBudget and add or remove up to nine points
     * in computeMood before its clamp.
     */
    int balance = 0;
    /**
     * facilityBits stores the facility level in a 4-bit field through League.readBits and
     * League.writeBits. tactic selects a row of lookup table 3, and scorePosition resets it to 0
     * whenever it leaves 0..23.
     */
    byte facilityBits = 0, tactic, mood;
    byte formationA = 2, formationB = 2, formationC = 3, formationD = 0;
    short lastChange = 0;

    /**
     * lineup holds a player id per slot and -1 for an empty slot, with rules.squadSize entries.
     * Each orders row has 9 shorts: [0] kind and [1] type, [2] a player, [3..5] extra arguments,
     * [6] a level read by processTraining and [8] a random 0..3. A row whose [0] is -1 is free.
     */
    short lineup[], orders[][];
    /**
     * Each selection mask holds eight flags: A covers order rows 0..7 and B covers rows 8..15.
     * playerCount is the length of the filled squad prefix and bounds most squad loops.
     */
    byte selectionBitsA, selectionBitsB, playerCount = 0;
    short reserveSlots[];

    /**
     * The last five results, newest at index 0. formString reads 3 as a win, 1 as a draw, 0 as a
     * loss and -1 as no result.
     */
    byte recentResults[];
    /**
     * stats[0] is the budget from updateBudget, [1..3] feed defenceTotal, [4..6] feed attackTotal
     * and [7] holds the total from recalcRating.
     */
    int stats[];
    /**
     * Accessors map index 0 fitness, 1 talent, 5 morale, 6 confidence, 10 age, 11 potential and 12
     * salary. processTraining raises index 3 directly.
     */
    byte attributes[];
    int revenue = 0;

    byte spare;
    /**
     * Two random picks made at construction. When ratings[0] is not -1, processTraining uses it as
     * the row of lookup table 5.
     */
    byte ratings[] = new byte[2];

    /**
     * Leaves league and every array except ratings null, so methods that use them fail until those
     * fields are filled.
     */
    Team() {
    }

    Team(final League l, final int id) {
        league = l;
        teamId = (short) id;
        lineup = new short[league.rules.squadSize];
        // The remainder of nextInt() by 8 lies in -7..7, so Math.abs gives 0..7. The same
        // reasoning bounds the next two draws to 0..9 and to 0..23.
        ratings[0] = (byte) Math.abs(league.random.nextInt() % 8);
        ratings[1] = (byte) Math.abs(league.random.nextInt() % 10);
        tactic = (byte) Math.abs(league.random.nextInt() % 24);
        orders = new short[16][9];
        // Every order row starts with all nine entries at -1, so countSquad sees the table as
        // empty.
        for (int i = 0; i < 16; ++i) for (int f = 0; f < 9; ++f) orders[i][f] = -1;

        // Teams below the round boundary get the full layout: three reserve slots, 13 attributes,
        // 8 stats, five result entries and squads of earlyLimit.
        if (id < league.roundBoundary) {
            reserveSlots = new short[3];
            reserveSlots[0] = -1;
            reserveSlots[1] = -1;
            reserveSlots[2] = -1;
            attributes = new byte[13];
            // Potential starts at -100, the same value resetSeason restores, so overallRating
            // starts from 3 times talent.
            attributes[11] = -100;
            playerIds = new short[league.earlyLimit];
            squadValues = new short[league.earlyLimit];
            squadRatings = new short[league.earlyLimit];
            stats = new int[8];
            for (int i = 0; i < league.earlyLimit; ++i) {
                playerIds[i] = 0;
                squadRatings[i] = 0;
                // Lineup slots are cleared only for indexes below squadSize, because this loop
                // runs to earlyLimit.
                if (i < league.rules.squadSize) lineup[i] = -1;
            }
            recentResults = new byte[5];
            for (int i = 0; i < 5; ++i) recentResults[i] = -1;
        } else {
            // Later teams get no attributes, reserve slots or result history, and stats has one
            // entry. Methods that read those fields or stats[1..7] therefore need a team from the
            // first branch.
            stats = new int[1];
            playerIds = new short[league.lateLimit];
            squadValues = new short[league.earlyLimit];
            squadRatings = new short[league.lateLimit];
            for (int i = 0; i < league.lateLimit; ++i) {
                playerIds[i] = 0;
                squadRatings[i] = 0;
            }
        }
    }

    /**
     * Walks from index 4 down to 0, so the oldest result comes first. For example, {3,1,0,-1,-1}
     * gives "--LDW".
     */
    public final String formString() {
        String form = "";
        for (int i = 4; i >= 0; --i) {
            if (recentResults[i] == 3) {
                form += "W";
            } else if (recentResults[i] == 1) {
                form += "D";
            } else if (recentResults[i] == 0) {
                form += "L";
            } else {
                form += "-";
            }
        }
        return form;
    }

    /**
     * Adds all five raw entries, so unplayed -1 entries lower the sum, and divides by
     * league.countOf(matchStats, 0). If that count is 0 the method returns 0. For example,
     * {3,3,1,0,-1} sums to 6, and a count of 3 gives 2.
     */
    public final int averageForm() {
        int sum = 0;
        for (int i = 0; i < 5; ++i) sum += recentResults[i];
        int ng;
        if ((ng = league.countOf(league.matchStats, 0)) != 0) {
            sum /= ng;
        } else sum = 0;
        return sum;
    }

    /**
     * Potential is shifted by 100 and talent is weighted three times. For example, potential 20
     * and talent 5 give 120 + 15 = 135.
     */
    public final int overallRating() {
        return (getPotential() + 100) + getTalent() * 3;
    }

    public final int averageRevenue() {
        // Returns 0 when the league total is zero, before the division is reached.
        if (league.totalOf(league.matchStats, 0) == 0) {
            return 0;
        }
        return revenue / league.totalOf(league.matchStats, 0);
    }

    public final byte getAttribute(int pos) {
        // Indexes at or past the array end return 0 instead of throwing. Negative indexes are not
        // guarded.
        if (pos >= attributes.length || pos > 13) return 0;
        return attributes[pos];
    }

    public final void setAttribute(int pos, int value) {
        if (pos >= attributes.length || pos > 13) return;
        attributes[pos] = (byte) value;
    }

    public final int getStat(int index) {
        // Returns -1 for indexes outside 0..7. Within that range it reads the array directly.
        if (index < 0 || index > 7) return -1;
        return stats[index];
    }

    public final void clampLineup() {
        for (int x = 0; x < lineup.length; ++x) {
            // Maps any value below -1 to -1. Valid ids and -1 itself are left as they are.
            if (lineup[x] <= -1) lineup[x] = -1;
        }
    }

    public final int skillSum(int team) {
        int score = 0;
        for (int x = 0; x < playerCount; ++x) {
            // Empty slots (id 0) are skipped. The team argument is passed through to
            // league.scoreFor unchanged.
            if (getPlayerId(x) != 0) score += league.scoreFor(getPlayerId(x), 32, team, -1);
        }
        return score;
    }

    public final int salary() {
        // The looked-up code must parse as a decimal integer, or parseInt throws
        // NumberFormatException. For example, code "100" with facility level 2 gives 100 * 15 =
        // 1500. averageResult 3 then adds (3 - 5) / 10, which truncates to 0.
        return Integer.parseInt(league.lookupCode(teamId, 7)) * (12 + (5 - getFacilityLevel())) + (averageResult() - 5) / 10;
    }

    /**
     * computeMood is at most 7, so divisor stays in 7..14 and the division never hits zero.
     */
    public final void recalcRating() {
        // divisor is 14 minus the mood, and skillSum runs twice. For example, mood 4 gives divisor
        // 10, so a skill sum of 500 stores 500 + 50 = 550.
        int divisor = 10 - (computeMood() - 4);
        setStatTotal(skillSum(teamId) + skillSum(teamId) / divisor);
    }

    private void setStatTotal(int st) {
        // Needs the eight-entry stats array of an early team.
        stats[7] = st;
    }

    public final int getTotal() {
        return stats[7];
    }

    public final void updateBudget() {
        int share = 0;
        // Below 100000 the budget depends only on computeMood, which runs again in each test:
        // below 2 gives 300000, otherwise 500000.
        if (balance < 100000) {
            if (computeMood() < -1) {
                stats[0] = 0;
                return;
            } else if (computeMood() < 2) {
                stats[0] = 300000;
                return;
            } else {
                stats[0] = 500000;
                return;
            }
        } else {
            // In league stage 0 or 2, the main team triggers league.grantBonus(0) and gets four
            // fifths of its balance, with a floor of 1,000,000. Other teams get two thirds.
            // balance * 4 overflows int once balance exceeds 536,870,911.
            if ((league.stage == 0 || league.stage == 2) && teamId == league.mainTeamId) {
                league.grantBonus(0);
                if ((share = balance * 4 / 5) < 1000000) {
                    share = 1000000;
                }
            } else {
                share = balance * 2 / 3;
            }
        }
        // Rounds down to a multiple of 100000. For example, a non-main team with balance 2,000,000
        // gets 1,333,333, which stores 1,300,000.
        stats[0] = share / 100000 * 100000;
    }

    public final int attackTotal() {
        // Needs the eight-entry stats layout, like defenceTotal below.
        return stats[4] + stats[5] + stats[6];
    }

    public final int defenceTotal() {
        return stats[1] + stats[2] + stats[3];
    }

    /**
     * Stores player id in slot idx1, with an optional value ev and rating val, where -1 means
     * leave unchanged. playerCount grows by one on every call that passes the limit checks,
     * whatever idx1 is.
     */
    public final void addEvent(final short id, final int idx1, final int val, final int ev) {
        int round;
        // Same limits as setSlot: early teams stop at earlyLimit and later teams stop at
        // lateLimit.
        if ((round = league.roundOf(teamId)) < league.roundBoundary && idx1 >= league.earlyLimit) {
            return;
        }
        if (round >= league.roundBoundary) {
            if (idx1 >= league.lateLimit) return;
        }
        setSlot(idx1, id);

        if (ev != -1) {
            squadValues[idx1] = (short) ev;
        }
        if (league.roundOf(teamId) >= league.roundBoundary || teamId <= league.roundBoundary || ev == -1) {
            // An id above 460 on an early team claims the next league.extraPlayers entry. That
            // entry gets the id and an age parsed from lookupText(id, 5), and squadValues then
            // holds its index in place of ev. extraCount is not bounded here.
            if (id > 460 && league.roundOf(teamId) < league.roundBoundary) {
                league.extraPlayers[league.extraCount].reset();
                league.extraPlayers[league.extraCount].playerId = id;
                league.extraPlayers[league.extraCount].age = (byte) Integer.parseInt(league.lookupText(id, 5));
                squadValues[idx1] = (short) league.extraCount;
                ++league.extraCount;
            }
        }
        if (val != -1) {
            setRating(idx1, val);
        }
        playerCount += 1;
    }

    /**
     * Each squad player is released to the league, but playerIds and playerCount are left as they
     * are. Results, stats[0..5], talent and age are cleared and potential goes back to -100, while
     * stats[6] and stats[7] keep their values.
     */
    public final void resetSeason() {
        for (int x = 0; x < playerCount; ++x) league.releasePlayer(getPlayerId(x));
        for (int i = 0; i < 5; ++i) {
            recentResults[i] = -1;
            stats[i] = 0;
        }
        stats[5] = 0;
        attributes[1] = 0;
        attributes[10] = 0;
        attributes[11] = -100;
    }

    /**
     * The first matching slot is removed by shifting every later entry of the three arrays left by
     * one. The freed last slot is zeroed and playerCount drops by one. If no slot matches, nothing
     * changes.
     */
    public final void removePlayer(final short id) {
        for (int x = 0; x < playerIds.length - 1; ++x) {
            if (getPlayerId(x) == id) {
                for (int y = x; y < playerIds.length - 1; ++y) {
                    playerIds[y] = playerIds[y + 1];
                    squadValues[y] = squadValues[y + 1];
                    squadRatings[y] = squadRatings[y + 1];
                }
                playerIds[playerIds.length - 1] = 0;
                squadValues[squadValues.length - 1] = 0;
                squadRatings[playerIds.length - 1] = 0;
                playerCount -= 1;
                return;
            }
        }
    }

    /**
     * Draws random slots below playerCount until one holds a non-zero id. It returns -1 when the
     * squad is empty or when no filled slot is hit within 30 draws.
     */
    public final int pickRandomPlayer() {
        if (playerCount == 0) return -1;
        int searching = 1;
        int tries = 0;
        int x = 0;
        do {
            x = Math.abs((league.random.nextInt() % playerCount));
            if (getPlayerId(x) != 0) {
                searching = 0;
            }
            ++tries;
            if (tries > 30) return -1;
        } while (searching != 0);

        return getPlayerId(x);
    }

    // goalkeeper is 0, defender = 1-6, midfielder = 7-12, attacker = 13-15
    public final int pickPosition() {
        // lim holds target counts for rating bands 0..3, reduced by the players already in each
        // band. The band with the fewest remaining places wins, and ties keep the higher band
        // because the scan runs from 3 down with a strict comparison.
        int[] lim = {2, 7, 7, 4};
        for (int t = 0; t < 4; ++t) {
            lim[t] -= lineCount(t);
        }
        int cpos = 3;
        int cval = 999;
        for (int c = 3; c >= 0; --c) {
            if (lim[c] < cval) {
                cval = lim[c];
                cpos = c;
            }
        }
        // A negative count means some band is over its target, and any position 0..15 is returned
        // at random. Otherwise band 0 gives 0, band 1 gives 1..6, band 2 gives 7..12 and band 3
        // gives 14. For example, band counts 2,5,6,1 leave 0,2,1,3, so the result is 0.
        if (cval < 0) return Math.abs(league.random.nextInt() % 16);
        else {
            if (cpos == 0) {
                return 0;
            }
            if (cpos == 1) return Math.abs(league.random.nextInt() % 6) + 1;
            if (cpos == 2) return Math.abs(league.random.nextInt() % 6) + 7;
            if (cpos == 3) return 14;
            return 8;
        }
    }

    public final int countActive() {
        int num = 0;
        for (int x = 0; x < playerCount; ++x) {
            if (getPlayerId(x) != 0) num += 1;
        }
        return num;
    }

    // Counts the squad slots in rating band st; 2 and 4 both mean the middle band
    public final int lineCount(int st) {
        // Relies on squadRatings being sorted ascending, so each band boundary is a first index. A
        // finder that finds nothing returns -1, and that value enters the subtraction unchanged.
        if (st == 0) return findFirstTrained();
        if (st == 1) return findFirstGood() - findFirstTrained();
        if (st == 2 || st == 4) return findFirstElite() - findFirstGood();
        return playerCount - findFirstElite();
    }

    /**
     * Scans upward from the slot after from and returns the first index whose selection flag is
     * clear. It returns -1 when from is outside 0..14 or when every slot up to 15 is flagged. For
     * example, from 3 with flags 4 and 5 set and 6 clear gives 6.
     */
    public final int findFreeSlot(int from) {
        if (from < 0 || from > 14) return -1;
        int cur = from + 1;
        while (true) {
            if (cur >= 16) return -1;
            if (!isFlag(cur)) break;
            ++cur;
        }
        return cur;
    }

    public final void setFlag(int num, boolean to) {
        if (num < 0) return;
        if (num > 7) {
            // Flags 8..15 live in selectionBitsB at bit num - 8, and flags 0..7 in selectionBitsA.
            // Each change unpacks the byte with toBitArray, edits one entry and packs it back with
            // fromBitArray.
            int[] posc = League.toBitArray(selectionBitsB);
            if (to) posc[num - 8] = 1;
            else posc[num - 8] = 0;
            selectionBitsB = League.fromBitArray(posc, 0);
        } else {
            int[] posc = League.toBitArray(selectionBitsA);
            if (to) posc[num] = 1;
            else posc[num] = 0;
            selectionBitsA = League.fromBitArray(posc, 0);
        }
    }

    /**
     * Uses the same flag-to-mask mapping as setFlag. A negative n is not guarded here.
     */
    boolean isFlag(int n) {
        if (n > 7) {
            int[] arr = League.toBitArray(selectionBitsB);
            if (arr[n - 8] == 0) return false;
            return true;
        } else {
            int[] arr = League.toBitArray(selectionBitsA);
            if (arr[n] == 0) return false;
            return true;
        }
    }

    public final int countSquad() {
        int num = 0;
        for (int x = 0; x < orders.length; ++x) {
            // addOrder uses this count as the next row index, so it relies on the used rows
            // forming a prefix of the table.
            if (orders[x][0] != -1) ++num;
        }
        return num;
    }

    private int countSpecial() {
        int num = 0;
        for (int x = 0; x < orders.length; ++x) {
            // Rows whose kind is -5 are counted. addOrder uses this count as the target row when n
            // is 6.
            if (orders[x][0] == -5) ++num;
        }
        return num;
    }

    /**
     * Counts used order rows whose selection flag is clear. It checks the first min(count, 8) bits
     * of A, then count - 8 bits of B. For example, 10 used rows with bit 2 of A and bit 1 of B
     * clear give 2.
     */
    public final int countUnused() {
        int extra = 0;
        int bitsA[] = League.toBitArray(selectionBitsA);
        int countA = countSquad();
        int countB = 0;
        if (countA > 7) {
            countB = countA - 8;
            countA = 8;
        }
        for (int x = 0; x < countA; ++x) {
            if (bitsA[x] == 0) extra += 1;
        }
        if (countA > 7) {
            int[] bitsB = League.toBitArray(selectionBitsB);
            for (int b = 0; b < countB; ++b) {
                if (bitsB[b] == 0) ++extra;
            }
        }
        return extra;
    }

    public final void resetSelections() {
        selectionBitsA = 0;
        selectionBitsB = 0;
        // Rows whose entry [8] is -99 keep their contents with [8] reset to -1, and every other
        // row is wiped to -1.
        for (int c = 0; c < orders.length; ++c) {
            if (orders[c][8] == -99) {
                orders[c][8] = -1;
            } else {
                for (int b = 0; b < 9; ++b) orders[c][b] = -1;
            }
        }
        // Only the main team replays league.pendingOrders through addOrder. The pending table and
        // orderCursor are cleared afterwards whichever team calls, so the replay has to come
        // first.
        if (teamId == league.mainTeamId) {
            for (int x = 0; x < 16; ++x) {
                if (league.pendingOrders[x][0] != -1) addOrder(league.pendingOrders[x][0], league.pendingOrders[x][1], league.pendingOrders[x][2], league.pendingOrders[x][3], league.pendingOrders[x][4], league.pendingOrders[x][5]);
            }
        }
        for (int i = 0; i < 16; ++i) {
            for (int f = 0; f < 9; ++f) league.pendingOrders[i][f] = -1;
        }
        league.orderCursor = 0;
    }

    public final void addAttribute(int num, int amount) {
        // Codes 0..3 adjust salary, confidence, fitness and morale through setters that clamp to
        // 0..100. Any other code is ignored.
        if (num == 0) {
            setSalary(getSalary() + amount);
        } else if (num == 1) {
            setConfidence(getConfidence() + amount);
        } else if (num == 2) {
            setFitness(getFitness() + amount);
        } else if (num == 3) {
            setMorale(getMorale() + amount);
        }
    }

    /**
     * Each used order row whose slot league.isSlotActive reports is resolved once per call. Table
     * 6 gives a result code rcount, and codes 0..3 are flipped to 3..0. Three kind/type pairs have
     * fixed handling, and every other pair becomes a generic outcome that changes salary and may
     * add morale.
     */
    public final void processTraining() {
        int rcount = 0, res = 0, rval = 0, outcome = 0, event = 0;
        for (int x = 0; x < orders.length; ++x) {
            if (orders[x][0] != -1 && league.isSlotActive(teamId, x)) {
                // Level [6] is raised to at least 1, so the column [6] - 1 passed to the lookup is
                // never negative.
                if (orders[x][6] - 1 <= 0) orders[x][6] = 1;
                // The row is 5 plus the random [8], so 5..8. For example, a table entry of "1"
                // becomes rcount 2. Values outside 0..3 pass through unchanged.
                rcount = Integer.parseInt(league.lookupCode(6, 5 + orders[x][8], orders[x][6] - 1));
                if (rcount == 0) rcount = 3;
                else if (rcount == 1) rcount = 2;
                else if (rcount == 2) rcount = 1;
                else if (rcount == 3) rcount = 0;
                // For kind 5 type 25, rcount 3 queues event 35 and order (11, 19) for player [2]
                // and sets its injury flag. Any other rcount applies effect 14 with -1 and queues
                // order (11, 20).
                if (orders[x][0] == 5 && orders[x][1] == 25) {
                    if (rcount == 3) {
                        league.queueEvent(orders[x][2], 35, 3, 1);
                        league.queueOrder(11, 19, orders[x][2], -1, -1, -1);
                        league.setInjury(teamId, orders[x][2], true);
                    } else {
                        league.applyEffect(orders[x][2], 14, -1);
                        league.queueOrder(11, 20, orders[x][2], -1, -1, -1);
                    }
                } else if (orders[x][0] == 11 && orders[x][1] == 21) {
                    if (rcount == 3) {
                        league.resetPlayer(orders[x][2]);
                        league.queueEvent(orders[x][2], 35, 3, 0);
                    }
                } else if (orders[x][0] == 1 && orders[x][1] == 18) {
                    // The byte sum wraps past 127. For example, 50 becomes 55, but 120 becomes
                    // -124.
                    if (rcount == 3) attributes[3] += attributes[3] / 10;
                } else {
                    // rval is the row of table 6: random 0..4 when ratings[0] is -1, otherwise
                    // read from table 5.
                    event = League.attributeOf(orders[x][0], orders[x][1]);
                    if (ratings[0] == -1) rval = Math.abs(league.random.nextInt() % 5);
                    else rval = Integer.parseInt(league.lookupCode(5, ratings[0], event));
                    // Outcome 0 gives -3. Outcome 1 gives 0 two times in three, else -2. Outcome 2
                    // gives 0 one time in five, else 3. Any other outcome gives 5.
                    if ((outcome = Integer.parseInt(league.lookupCode(6, rval, rcount))) == 0) {
                        res = -3;
                    } else if (outcome == 1) {
                        if (Math.abs(league.random.nextInt() % 3) != 0) {
                            res = 0;
                        } else res = -2;
                    } else if (outcome == 2) {
                        if (Math.abs(league.random.nextInt() % 5) == 0) {
                            res = 0;
                        } else res = 3;
                    } else if (outcome == 0) {
                        if (Math.abs(league.random.nextInt() % 3) == 0) res = 4;
                        else res = 5;
                    } else res = 5;
                    // Only the main team gains morale: 2 for a result of 4 or more, 1 for a result
                    // of 3.
                    if (res >= 4 && teamId == league.mainTeamId) {
                        league.addMorale(1, 2);
                    } else if (res >= 3 && teamId == league.mainTeamId) league.addMorale(1, 1);
                    // The result shifts the salary attribute, clamped to 0..100. The outcome is
                    // then queued as order kind 6 with 24 - outcome and the result.
                    addAttribute(0, res);

                    league.queueOrder(6, event, 0, 24 - outcome, 0, res);
                }
            }
        }
    }

    /**
     * Returns 0 when the order was stored in the table and -1 otherwise. A rejected duplicate and
     * an order forwarded to league.queueOrder both give -1, so callers cannot tell them apart.
     */
    public final int addOrder(int n, int t, int pl, int i1, int i2, int i3) {
        int count = 0;
        if (n != 6) {
            count = countSquad();
        } else count = countSpecial();

        // Kinds above 14 only print a message; the order is still stored or queued.
        if (n > 14) System.out.println("POTENTIAL DODGY CODE " + n + " " + t);
        if (n == 7 && t == 8) {
            for (int x = 0; x < orders.length; ++x) {
                // An order (7, 8) is rejected if a row already has kind 7 with the same [4] and
                // type 8, 1 or 2.
                if (orders[x][0] == 7 && orders[x][1] == 8 && orders[x][4] == i2) return -1;
                else if (orders[x][0] == 7 && orders[x][4] == i2 && (orders[x][1] == 1 || orders[x][1] == 2)) return -1;
            }
        }
        // The main team may hold 16 rows and every other team 4. Once the count reaches that cap,
        // the order goes to league.queueOrder instead of the table.
        if ((teamId == league.mainTeamId && count < 16) || (teamId != league.mainTeamId && count < 4)) {
            orders[count][0] = (short) n;
            orders[count][1] = (short) t;
            orders[count][2] = (short) pl;
            orders[count][3] = (short) i1;
            orders[count][4] = (short) i2;
            orders[count][5] = (short) i3;
            // Entry [8] gets a random 0..3, which later picks the row of table 6 in
            // processTraining. Entries [6] and [7] keep their previous values.
            orders[count][8] = (short) Math.abs(league.random.nextInt() % 4);
            league.markOrderSet(teamId, count);
            return 0;
        } else {
            league.queueOrder(n, t, pl, i1, i2, i3);
        }
        return -1;
    }

    public final void pushResult(int n) {
        // Shifts entries 0..3 up by one, dropping the oldest. For example, {3,1,0,-1,-1} after
        // pushing 0 becomes {0,3,1,0,-1}.
        for (int x = 3; x >= 0; --x) recentResults[x + 1] = recentResults[x];
        recentResults[0] = (byte) n;
    }

    /**
     * Unlike averageForm, this skips -1 entries before dividing by the league's match count. For
     * example, {3,3,-1,-1,-1} with a count of 2 gives 3.
     */
    public final int averageResult() {
        int ng = league.countOf(league.matchStats, 0);
        if (ng == 0) return 0;
        int total = 0;
        for (int x = 0; x < 5; ++x) {
            if (recentResults[x] != -1) {
                total += recentResults[x];
            }
        }
        total /= ng;
        return total;
    }

    public final int sumRecent() {
        // Returns 0 while the league count is zero, even if results are stored. Otherwise it
        // returns the raw total of recorded results, which autoSelect compares with 5 and 8.
        int count = league.countOf(league.matchStats, 0);
        int total = 0;
        if (count == 0) return 0;
        for (int x = 0; x < 5; ++x) {

            if (recentResults[x] != -1) total += recentResults[x];
        }
        return total;
    }

    public final int getMorale() {
        return getAttribute(5);
    }

    public final int getFitness() {
        return getAttribute(0);
    }

    public final void setMorale(final int n) {
        // Setters for morale, fitness, confidence and salary clamp their input to 0..100 before
        // storing it.
        int m = n;
        if (n > 100) m = 100;
        if (n < 0) m = 0;
        setAttribute(5, m);
    }

    public final void setFitness(final int n) {
        int m = n;
        if (n > 100) m = 100;
        if (n < 0) m = 0;
        setAttribute(0, m);
    }

    public final int getConfidence() {
        return getAttribute(6);
    }

    public final int getSalary() {
        return getAttribute(12);
    }

    public final void setConfidence(final int n) {
        int m = n;
        if (n > 100) m = 100;
        if (n < 0) m = 0;
        setAttribute(6, m);
    }

    public final void setSalary(final int n) {
        int m = n;
        if (n > 100) m = 100;
        if (n < 0) m = 0;
        setAttribute(12, m);
    }

    public final int getAge() {
        return getAttribute(10);
    }

    public final void setAge(final int n) {
        // Unlike the other setters, age is stored without a clamp and narrowed to a byte.
        setAttribute(10, n);
    }

    public final int getPotential() {
        return getAttribute(11);
    }

    public final int getTalent() {
        return getAttribute(1);
    }

    public final void setPotential(final int n) {
        // Only values above 128 are rejected. A value of 128 narrows to -128, and negative values
        // are stored unchanged.
        if (n > 128) return;
        setAttribute(11, n);
    }

    public final void setTalent(final int n) {
        if (n > 128) return;
        setAttribute(1, n);
    }

    public final int getFacilityLevel() {
        // The level sits in a 4-bit field, so reads give 0..15.
        return League.readBits(4, facilityBits, true);
    }

    public final void setFacilityLevel(final int n) {
        // Values above 16 are ignored and negatives become 0 before the write.
        if (n > 16) return;
        int m = n;
        if (n < 0) m = 0;
        facilityBits = League.writeBits(4, facilityBits, true, (byte) m);
    }

    public final int readCodeA(final int pn) {

        // The code from lookup (pn, 4), minus 1, picks a column of table (1, 13), and that entry
        // is parsed as hexadecimal. For example, code "3" picks column 2, and an entry "1f" gives
        // 31.
        return Integer.parseInt(league.lookupCode(1, 13, Integer.parseInt(league.lookupCode(pn, 4)) - 1), 16);
    }

    public final int readCodeB(final int pn) {

        // Same as readCodeA, but the column comes from lookup (pn, 3).
        return Integer.parseInt(league.lookupCode(1, 13, Integer.parseInt(league.lookupCode(pn, 3)) - 1), 16);
    }

    /**
     * Clears every lineup slot, bench included.
     */
    public final void clearLineup() {
        // squadSize is also the length the constructor gave lineup, so every slot is cleared.
        for (int x = 0; x < league.rules.squadSize; ++x) {
            lineup[x] = -1;
        }
    }

    /**
     * With set true, the lineup is filled from a fixed rating template. Otherwise a non-main team
     * may first change tactic, and then every slot goes greedily to the best-scoring available
     * player.
     */
    public final void autoSelect(boolean set) {
        if (set) {
            int[][] template = new int[2][];
            // Row 0 gives the exact rating wanted for each of the first 11 slots. Row 1 gives the
            // League.groupOf group used when no exact match is found. Entries past index 10 are
            // not read by the template passes.
            template[0] = new int[]{0, 1, 2, 2, 3, 7, 8, 8, 9, 14, 14, 0, 1, 2, 5, 8, 11, 14};
            template[1] = new int[]{0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 0, 1, 1, 2, 2, 3, 3};
            int[][] ps = new int[playerCount][2];
            for (int c = 0; c < league.rules.squadSize; ++c) lineup[c] = -1;
            for (int p = 0; p < playerCount; ++p) {
                ps[p][0] = getRating(p);
                ps[p][1] = League.groupOf(getRating(p));
            }
            boolean[] notused = new boolean[playerCount];
            boolean[] empty = new boolean[league.rules.squadSize];
            for (int i = 0; i < league.rules.squadSize; ++i) empty[i] = true;
            for (int i = 0; i < playerCount; ++i) {
                // A player is available only when both suspensionOf and injuryOf return a negative
                // value.
                if (league.suspensionOf(getPlayerId(i)) < 0 && league.injuryOf(getPlayerId(i)) < 0) notused[i] = true;
                else notused[i] = false;
            }
            // Pass 1 takes, for each starting slot, the first available player in squad order with
            // the exact template rating. Setting x past playerCount ends the inner loop.
            for (int c = 0; c < 11; ++c) {
                for (int x = 0; x < playerCount; ++x) {
                    if (template[0][c] == ps[x][0]) {
                        if (notused[x]) {
                            lineup[c] = getPlayerId(x);

                            notused[x] = false;
                            x = playerCount + 1;
                            empty[c] = false;
                        }
                    }
                }
            }
            // Pass 2 fills the starting slots still empty with the first available player of the
            // template group.
            for (int c = 0; c < 11; ++c) {
                if (empty[c]) {
                    for (int x = 0; x < playerCount; ++x) {
                        if (template[1][c] == ps[x][1]) {
                            if (notused[x]) {
                                lineup[c] = getPlayerId(x);

                                notused[x] = false;
                                x = playerCount + 1;
                                empty[c] = false;
                            }
                        }
                    }
                }
            }
            // Pass 3 puts the remaining available players, in squad order, into any slot still
            // marked empty, bench included. For example, with ratings 0,0,1 the first rating-0
            // player starts and the second can land on slot 11.
            for (int c = 0; c < league.rules.squadSize; ++c) {
                if (empty[c]) {
                    for (int x = 0; x < playerCount; ++x) {
                        if (notused[x]) {
                            lineup[c] = getPlayerId(x);

                            notused[x] = false;
                            x = playerCount + 1;
                        }
                    }
                }
            }
            return;
        }
        // After more than four league matches, a non-main team with sumRecent below 5 changes
        // tactic half the time. From 5 to 7 it changes one time in three, and from 8 up it never
        // changes.
        if (league.countOf(league.matchStats, 0) > 4 && teamId != league.mainTeamId) {
            int change = 0;
            byte roll = 0;
            byte chance = 0;
            int average = 0;
            if ((average = sumRecent()) < 5) {
                chance = (byte) Math.abs(league.random.nextInt() % 2);
                if (chance == 0) change = 1;
            } else if (average >= 5 && average < 8) {
                chance = (byte) Math.abs(league.random.nextInt() % 3);
                if (chance == 0) {
                    change = 1;
                }
            }
            if (change != 0) {
                // Rolls 0 and 1 lower tactic by 0..2, which can make it negative; scorePosition
                // then resets it to 0. Other rolls reload the tactic from table (1, 9) at the team
                // id.
                if ((roll = (byte) Math.abs(league.random.nextInt() % 5)) < 2) tactic -= Math.abs(league.random.nextInt() % 3);
                else if (roll < 2) tactic += Math.abs(league.random.nextInt() % 3);
                else tactic = (byte) Integer.parseInt(league.lookupCode(1, 9, teamId));
            }
        }
        boolean[] eligible = new boolean[playerCount];
        boolean[] selected = new boolean[league.rules.squadSize];
        byte[][] pps = new byte[playerCount][3];
        for (int i = 0; i < playerCount; ++i) {
            // Empty slots, players whose lookupText field 0 is empty, and suspended or injured
            // players are not eligible. pps still holds the scoring inputs for every filled slot:
            // [0] a value, [1] the squad rating and [2] a second entry from field 4.
            if (getPlayerId(i) == 0) eligible[i] = false;
            else if (league.lookupText(getPlayerId(i), 0).length() == 0) eligible[i] = false;
            else {
                if (league.suspensionOf(getPlayerId(i)) < 0 && league.injuryOf(getPlayerId(i)) < 0) eligible[i] = true;
                else eligible[i] = false;
                // Teams with ids below 20 take the value from playerValue(id, 11). Others parse
                // lookupText(id, 5).
                if (teamId < 20) pps[i][0] = (byte) league.playerValue(getPlayerId(i), 11);
                else pps[i][0] = (byte) Integer.parseInt(league.lookupText(getPlayerId(i), 5));
                pps[i][1] = (byte) getRating(i);
                pps[i][2] = (byte) Integer.parseInt(league.lookupText(getPlayerId(i), 4));

            }
        }
        for (int c = 0; c < league.rules.squadSize; ++c) {
            lineup[c] = -1;
            selected[c] = false;
        }
        int best = 0;
        int score = 0;
        int bestScore = 0;
        for (int q = 0; q < 2; ++q) {
            int slotsToFill = 0;
            // Pass 0 covers the 11 starting slots only, and pass 1 covers every slot, bench
            // included.
            if (q == 0) slotsToFill = 11;
            else slotsToFill = league.rules.squadSize;
            for (int b = 0; b < slotsToFill; ++b) {
                bestScore = -999;
                best = -1;
                if (!selected[b]) {
                    for (int x = 0; x < playerCount; ++x) {
                        if (eligible[x]) {
                            if ((score = scorePosition(pps[x], b, q)) > bestScore) {
                                bestScore = score;
                                best = x;
                            }
                        }
                    }
                    // The && binds first, so pass 0 keeps a pick only above 10 while pass 1 keeps
                    // any pick. For example, a best score of 8 in pass 0 leaves the slot open for
                    // pass 1.
                    if (bestScore > 10 && q == 0 || q == 1) {
                        // A score of -789 in pass 1 closes the slot empty. A best index of -1
                        // leaves the slot unselected.
                        if (q == 1 && bestScore == -789) {
                            lineup[b] = -1;
                            selected[b] = true;
                        } else if (best != -1) {
                            eligible[best] = false;
                            lineup[b] = getPlayerId(best);
                            selected[b] = true;
                        }
                    } else selected[b] = false;
                }
            }
        }
    }

    /**
     * Scores a player for lineup slot pos. Slots 0..10 take their position from the tactic table,
     * and bench slots 11..17 use the fixed list benchPositions. The lower table weight gets the
     * larger penalty, and the better of the two entries in arr is returned.
     */
    private int scorePosition(final byte[] arr, final int pos, final int scope) {
        int[] benchPositions = {0, 2, 5, 6, 7, 8, 14};
        int position = 0;
        // The reset is written back to the tactic field, so it persists after the call.
        if (tactic < 0 || tactic > 23) tactic = 0;
        if (pos < 11) position = Integer.parseInt(league.lookupCode(3, tactic, pos));
        else position = benchPositions[pos - 11];
        int score = 0;
        // The clamp writes into the caller's array, so the pps row keeps the clamped rating.
        if (arr[1] > 15) arr[1] = 15;
        else if (arr[1] < 0) arr[1] = 0;
        // The table-4 weight for this rating and position sets the penalty: 80 costs 10, 60 costs
        // 25, 50 costs 35 and 40 costs 50. A weight of 1 costs 40 in pass 1 and 80 otherwise, 0
        // costs 120, and other weights cost nothing. For example, value 70 at weight 60 scores 45.
        int style = Integer.parseInt(league.lookupCode(4, arr[1], position));
        score = arr[0];
        if (style == 80) score -= 10;
        else if (style == 60) score -= 25;
        else if (style == 50) score -= 35;
        else if (style == 40) score -= 50;
        else if (style == 1 && scope == 1) score -= 40;
        else if (style == 1) score -= 80;
        else if (style == 0) score -= 120;
        // A rating of 0 at any position other than 0 scores -999.
        if (arr[1] == 0 && position > 0) score = -999;
        int score2 = 0;
        if (arr[2] > 15) arr[2] = 15;
        else if (arr[2] < -1) arr[2] = -1;

        // When entry [2] is -1, score2 stays 0. A negative first score then loses to 0, so for
        // example -20 returns 0.
        if (arr[2] != -1) {
            int style2 = Integer.parseInt(league.lookupCode(4, arr[2], position));
            score2 = arr[0];
            if (style2 == 80) score2 -= 10;
            else if (style2 == 60) score2 -= 25;
            else if (style2 == 50) score2 -= 35;
            else if (style2 == 40) score2 -= 50;
            else if (style2 == 1 && scope == 1) score2 -= 40;
            else if (style2 == 1) score2 -= 80;
            else if (style2 == 0) score2 -= 120;
            if (arr[2] == 0 && position > 0) score2 = -999;
        }
        // This check comes before the comparison, so -789 is returned even when the second entry
        // scored higher.
        if (position != 0 && arr[1] == 0) return -789;
        // Ties go to the first score.
        if (score >= score2) return score;
        return score2;
    }

    /**
     * The slot range runs from w.offsetOf(round) up to w.offsetOf(round + 1). When that end is -1
     * the loop is empty, except in round 0, where it runs to the end of the slots.
     */
    public final short winPoints(final GameSchedule w, int round) {
        short points = 0;
        int thisround = league.roundOf(teamId);
        int to = 0;
        int off = 0;
        off = w.offsetOf(round);
        to = w.offsetOf(round + 1);
        if (to == -1 && round == 0) to = w.slots.length;

        for (int n = off; n < to; ++n) {
            for (int o = 0; o < w.slots[n].length; ++o) {
                // Each slot entry holds the two sides' keys in [0] and [1] and their goals in [2]
                // and [3]. A -1 in [2] marks an unplayed match, which is skipped. The team is
                // matched by league.roundOf(teamId), and a win gives 3 points and a draw 1. For
                // example, 1-2 with the team in [1] gives 3.
                if (w.slots[n][o][0] == thisround) {

                    if (w.slots[n][o][2] == -1) continue;
                    if (w.slots[n][o][2] > w.slots[n][o][3]) points += 3;
                    else if (w.slots[n][o][2] == w.slots[n][o][3]) points += 1;


                } else if (w.slots[n][o][1] == thisround) {

                    if (w.slots[n][o][2] == -1) continue;
                    if (w.slots[n][o][3] > w.slots[n][o][2]) points += 3;
                    else if (w.slots[n][o][3] == w.slots[n][o][2]) points += 1;
                }
            }
        }
        return points;
    }

    /**
     * Uses the same range and matching as winPoints, adding the goals of the team's own side. The
     * total is kept in a short.
     */
    public final int goalsFor(final GameSchedule w, int round) {
        short score = 0;
        int thisround = league.roundOf(teamId);
        int off = 0;
        int to = 0;
        off = w.offsetOf(round);
        to = w.offsetOf(round + 1);
        if (to == -1 && round == 0) to = w.slots.length;
        for (int n = off; n < to; ++n) {
            for (int o = 0; o < w.slots[n].length; ++o) {
                if (w.slots[n][o][0] == thisround) {

                    if (w.slots[n][o][2] == -1) continue;
                    score += w.slots[n][o][2];


                } else if (w.slots[n][o][1] == thisround) {

                    if (w.slots[n][o][2] == -1) continue;
                    score += w.slots[n][o][3];
                }
            }
        }
        return score;
    }

    /**
     * Mirror of goalsFor: adds the opposing side's goals.
     */
    public final int goalsAgainst(final GameSchedule w, int round) {
        short score = 0;
        int thisround = league.roundOf(teamId);
        int off = 0;
        int to = 0;
        off = w.offsetOf(round);
        to = w.offsetOf(round + 1);
        if (to == -1 && round == 0) to = w.slots.length;
        for (int n = off; n < to; ++n) {
            for (int o = 0; o < w.slots[n].length; ++o) {
                if (w.slots[n][o][0] == thisround) {

                    if (w.slots[n][o][2] == -1) continue;
                    score += w.slots[n][o][3];


                } else if (w.slots[n][o][1] == thisround) {

                    if (w.slots[n][o][2] == -1) continue;
                    score += w.slots[n][o][2];
                }
            }
        }
        return score;
    }

    public final int goalDifference(final GameSchedule w, int round) {
        return goalsFor(w, round) - goalsAgainst(w, round);
    }

    /**
     * An n of 2 or more returns wins, 1 returns draws and anything lower returns losses. All three
     * counts come from one pass over the range.
     */
    public final short countResults(final int n, final GameSchedule w, int round) {
        int thisround = league.roundOf(teamId);
        int off = 0;
        int to = 0;
        off = w.offsetOf(round);
        to = w.offsetOf(round + 1);
        if (to == -1 && round == 0) to = w.slots.length;
        short wins = 0;
        short draws = 0;
        short losses = 0;
        for (int i = off; i < to; ++i) {
            for (int x = 0; x < w.slots[i].length; ++x) {
                if (w.slots[i][x][0] == thisround) {

                    if (w.slots[i][x][2] == -1) continue;
                    if (w.slots[i][x][2] > w.slots[i][x][3]) ++wins;
                    else if (w.slots[i][x][2] == w.slots[i][x][3]) ++draws;
                    else ++losses;

                } else if (w.slots[i][x][1] == thisround) {

                    if (w.slots[i][x][2] == -1) continue;
                    if (w.slots[i][x][3] > w.slots[i][x][2]) ++wins;
                    else if (w.slots[i][x][3] == w.slots[i][x][2]) ++draws;
                    else ++losses;
                }
            }
        }
        if (n >= 2) return wins;
        if (n == 1) return draws;
        return losses;
    }

    /**
     * Counts only played matches where the team appears in [0].
     */
    private int countMatches(final GameSchedule w, int round) {
        int thisround = league.roundOf(teamId);
        int off = 0;
        int to = 0;
        off = w.offsetOf(round);
        to = w.offsetOf(round + 1);
        if (to == -1 && round == 0) to = w.slots.length;
        int num = 0;
        for (int n = off; n < to; ++n) {
            for (int o = 0; o < w.slots[n].length; ++o) {
                if (w.slots[n][o][0] == thisround) {

                    if (w.slots[n][o][2] == -1) continue;
                    ++num;


                }
            }
        }
        return num;
    }

    /**
     * Counts played matches where the team appears on either side.
     */
    public final int countPlayed(final GameSchedule w, int round) {
        int thisround = league.roundOf(teamId);
        int off = 0;
        int to = 0;
        off = w.offsetOf(round);
        to = w.offsetOf(round + 1);
        if (to == -1 && round == 0) to = w.slots.length;
        int num = 0;
        for (int n = off; n < to; ++n) {
            for (int o = 0; o < w.slots[n].length; ++o) {
                if (w.slots[n][o][0] == thisround || w.slots[n][o][1] == thisround) {

                    if (w.slots[n][o][2] == -1) continue;
                    ++num;


                }
            }
        }
        return num;
    }


    /**
     * Integer average of playerValue field 11 over filled slots. It returns 0 when no slot is
     * filled.
     */
    public final int averageRating() {
        int ave = 0;
        int count = 0;
        for (int i = 0; i < playerCount; ++i) {
            if (getPlayerId(i) == 0) continue;
            ave += league.playerValue(getPlayerId(i), 11);
            count += 1;
        }
        if (count == 0) return 0;
        else ave /= count;
        return ave;
    }

    /**
     * Same scheme as averageRating, using playerValue field 2.
     */
    public final int averageFitnessValue() {
        int sum = 0;
        int count = 0;
        for (int i = 0; i < playerCount; ++i) {
            if (getPlayerId(i) == 0) continue;
            sum += league.playerValue(getPlayerId(i), 2);
            count += 1;
        }
        if (count == 0) return 0;
        else sum /= count;
        return sum;
    }

    /**
     * Counts other squad members in the same rating band with exactly the same rating whose
     * field-11 number is larger. An empty field counts as 0. The method returns 0 when id is 0,
     * when league.findPlayerRow returns -1, or when a band boundary is -1.
     */
    public final int countHigherRated(int id) {
        int found = league.findPlayerRow(teamId, id);
        if (id == 0 || found == -1) return 0;
        int countn = 0;
        int statc = 0;
        int start = 0;
        int end = 0;
        int r = 0;
        String stri = league.lookupText(id, 11);
        if (stri.length() == 0) r = 0;
        else r = Integer.parseInt(stri);
        short ra = getRating(found);
        // The band limits come from the finders, so the squad must already be sorted by
        // sortByRating. For example, a rating of 5 scans from findFirstGood up to findFirstElite.
        if (ra == 0) end = findFirstTrained();
        else if (ra >= 1 && ra <= 3) {
            start = findFirstTrained();
            end = findFirstGood();
        } else if (ra >= 4 && ra <= 12) {
            start = findFirstGood();
            end = findFirstElite();
        } else {
            start = findFirstElite();
            end = playerCount;
        }

        if (start == -1 || end == -1) return 0;
        for (int i = start; i < end; ++i) {
            if (getPlayerId(i) == 0 || found == i || getRating(i) != ra) continue;
            stri = league.lookupText(getPlayerId(i), 11);
            if (stri.length() == 0) statc = 0;
            else statc = Integer.parseInt(stri);
            if (statc > r) ++countn;
        }
        return countn;
    }

    /**
     * Starts at 4 and clamps the result to 0..7. Teams with ids below 20 are adjusted by salary()
     * minus skillSum in four tiers each way, and every team by its balance, down 2..4 or up 1..9.
     * For example, pay -300000 gives -2 and balance 6,000,000 gives +2, so 4.
     */
    public final int computeMood() {
        int moodi = 4;
        int pay = 0;
        if (teamId < 20) {
            pay = salary() - skillSum(teamId);
        } else pay = 0;
        if (pay < -1000000) moodi -= 4;
        else if (pay < -500000) moodi -= 3;
        else if (pay < -250000) moodi -= 2;
        else if (pay < -100000) moodi -= 1;
        else if (pay > 1000000) moodi += 4;
        else if (pay > 500000) moodi += 3;
        else if (pay > 250000) moodi += 2;
        else if (pay > 100000) moodi += 1;
        if (balance < -25000000) moodi -= 4;
        else if (balance < -10000000) moodi -= 3;
        else if (balance < 0) moodi -= 2;
        else if (balance > 50000000) moodi += 9;
        else if (balance > 20000000) moodi += 6;
        else if (balance > 10000000) moodi += 3;
        else if (balance > 5000000) moodi += 2;
        else if (balance > 2000000) moodi += 1;
        if (moodi > 7) moodi = 7;
        if (moodi < 0) moodi = 0;
        return moodi;
    }

    private void setSlot(final int pos, final int value) {
        int round;
        // At exactly the round boundary both checks apply, so the smaller of the two limits is
        // used. Writes past the limit are dropped.
        if ((round = league.roundOf(teamId)) <= league.roundBoundary && pos >= league.earlyLimit)
            return;
        if (round >= league.roundBoundary && pos >= league.lateLimit) return;
        playerIds[pos] = (short) value;
    }

    public final short getPlayerId(final int pos) {
        int round;
        // Slots past the team's limit read as 0, the same as an empty slot.
        if ((round = league.roundOf(teamId)) <= league.roundBoundary && pos >= league.earlyLimit)
            return 0;
        if (round >= league.roundBoundary && pos >= league.lateLimit) return 0;
        return playerIds[pos];
    }

    public final void setRating(final int index, final int value) {
        squadRatings[index] = (short) value;
    }

    public final short getRating(final int index) {
        // An index of -1 reads as rating 0. No other index is guarded.
        if (index == -1) return 0;
        else return squadRatings[index];
    }

    /**
     * Sorts the first playerCount slots by ascending rating with a gapped insertion sort, using
     * gaps 3 then 1. Ties may change order. The finders and lineCount depend on this order.
     */
    public final void sortByRating() {
        int h = 3;
        int i = 0;
        int j = 0;
        do {
            for (i = 0; i < playerCount; ++i) {
                j = i;
                short rating = getRating(i);
                while (j >= h && getRating(j - h) > rating) {
                    swapSlots(j, j - h);
                    j -= h;
                }
                setRating(j, rating);
            }
            if (h / 2 != 0) h /= 2;
            else if (h == 1) h = 0;
            else h = 1;
        } while (h != 0);
    }

    /**
     * Moves player id, value and rating together so the three arrays stay aligned.
     */
    private void swapSlots(int id1, int id2) {
        short val = 0;
        val = playerIds[id1];
        playerIds[id1] = playerIds[id2];
        playerIds[id2] = val;
        val = squadValues[id1];
        squadValues[id1] = squadValues[id2];
        squadValues[id2] = val;
        val = squadRatings[id1];
        squadRatings[id1] = squadRatings[id2];
        squadRatings[id2] = val;
    }

    /**
     * Returns the first slot rated 1 or more, or -1 if there is none. On a sorted squad this
     * equals the number of rating-0 players.
     */
    public final int findFirstTrained() {
        for (int i = 0; i < playerCount; ++i) {
            if (getRating(i) < 1) continue;
            return i;
        }
        return -1;
    }

    /**
     * Returns the first slot rated 4 or more, or -1 if there is none.
     */
    public final int findFirstGood() {
        for (int i = 0; i < playerCount; ++i) {
            if (getRating(i) < 4) continue;
            return i;
        }
        return -1;
    }

    /**
     * Returns the first slot rated 13 or more, or -1 if there is none.
     */
    public final int findFirstElite() {
        for (int i = 0; i < playerCount; ++i) {
            if (getRating(i) < 13) continue;
            return i;
        }
        return -1;
    }

    public final int sumSkillAll() {
        int total = 0;
        // Unlike skillSum, this also passes empty slots (id 0) to league.scoreFor, and it uses 31
        // in place of 32.
        for (int x = 0; x < playerCount; ++x) total += league.scoreFor(getPlayerId(x), 31, teamId, -1);
        return total;
    }
}
