/**
 * Runs a multi-stage tournament draw for a League. A stage list (a negative entry -n is a stage of
 * n entries spread over several slots, a positive entry n is n/2 pairs) and one flag byte per
 * stage are expanded into a table of slots. Each slot holds pairs of entries: columns 0-1 are the
 * sides, columns 2-3 are compared to choose a side, and columns 4-5, under flag 3, break ties.
 * cursor walks the stages: shuffleResults first calls advance, which collects the side chosen from
 * each pair of the finished stage into results, then randomly draws those entries into the new
 * stage's pairings. offsetOf maps a stage to its first slot by the same size rules as buildSlots,
 * so the two must stay in step.
 */
public final class GameSchedule
{
    /**
     * Supplies currentId, random, choose and pick, mainTeamId, views and lookupCode to the methods
     * below.
     */
    League game;
    
    /**
     * Copy of the stage list; the magnitude of entry 0 also sizes results.
     */
    byte[] gameTypes;
    /**
     * Decoded by League.decodeFlags; flags 0, 2 and 3 change slot counts and column widths as in
     * buildSlots.
     */
    byte[] stageFlags;
    
    /**
     * Indexed [slot][pair][column]; -1 marks an unset side or score and -99 an unset tiebreak.
     */
    byte[][][] slots;
    /**
     * Parallel to slots; each id is compared against game.currentId.
     */
    short[] slotIds;
    /**
     * Entries carried from the finished stage into the next draw, -1 where no side was decided.
     */
    byte[] results;
    
    /**
     * Added to a stage's first slot index in matchesCurrent; advance resets it to 0.
     */
    byte offset;
    /**
     * Starts before the first stage; the first shuffleResults advances it to 0.
     */
    byte cursor = -1;
    
    byte resultCount;
    byte slotCount;
    
    /**
     * Passed to game.register and decides the value d sent with pair-stage draws.
     */
    byte mode;
    
    /**
     * buildSlots must run first because it allocates slots; columns 0-3 then start at -1 and
     * tiebreak columns at -99, which advance and nextPair read as unset.
     */
    GameSchedule(League gref, byte[] s, byte[] t, int m)
    {
        game = gref;
        
        mode = (byte)m;
        
        buildSlots(s, t);
        
        int i = 0;
        int j = 0;
        
        for (i = 0; i < slotCount; i++)
        {
            for (j = 0; j < slots[i].length; j++)
            {
                for (int k = 0; k < slots[i][j].length; k++)
                {
                    if (k < 4)
                        slots[i][j][k] = -1;
                    else
                        slots[i][j][k] = -99;
                }
            }
        }
        
        offset = 0;
    }
    
    /**
     * Sets no arrays, so every method that reads gameTypes, stageFlags or slots finds them null on
     * an instance built this way.
     */
    GameSchedule()
    {
        offset = 0;
    }
    
    /**
     * Returns both sides of the first pair in the last slot, the chosen side first, or {-1, -1}
     * when game.currentId lies outside the range from that slot's id to the id plus 6. A tie on
     * columns 2 and 3 puts column 1 first.
     */
    public final byte[] nextPair()
    {
        byte[] r = {-1, -1};
        
        if (game.currentId < slotIds[slotIds.length - 1] || game.currentId > slotIds[slotIds.length - 1] + 6)
            return r;
        
        // A last stage of zero or negative size has no single pair to read, so its pair comes from
        // game.choose(0, 0) through game.pick.
        if (gameTypes[gameTypes.length - 1] > 0)
        {
            if (hasFlag(gameTypes.length - 1, 3))
            {
                // An unset tiebreak (column 4 at -99) falls back to comparing columns 2 and 3.
                if (slots[(slotIds.length - 1)][0][4] == -99)
                {
                    if (slots[(slotIds.length - 1)][0][2] > slots[(slotIds.length - 1)][0][3])
                    {
                        r[0] = slots[(slotIds.length - 1)][0][0];
                        r[1] = slots[(slotIds.length - 1)][0][1];
                    }
                    else
                    {
                        r[0] = slots[(slotIds.length - 1)][0][1];
                        r[1] = slots[(slotIds.length - 1)][0][0];
                    }
                }
                else if (slots[(slotIds.length - 1)][0][4] < 0 || slots[(slotIds.length - 1)][0][5] < 0)
                {
                    if (slots[(slotIds.length - 1)][0][4] < slots[(slotIds.length - 1)][0][5])
                    {
                        r[0] = slots[(slotIds.length - 1)][0][0];
                        r[1] = slots[(slotIds.length - 1)][0][1];
                    }
                    else
                    {
                        r[0] = slots[(slotIds.length - 1)][0][1];
                        r[1] = slots[(slotIds.length - 1)][0][0];
                    }
                }
                else
                {
                    if (slots[(slotIds.length - 1)][0][4] > slots[(slotIds.length - 1)][0][5])
                    {
                        r[0] = slots[(slotIds.length - 1)][0][0];
                        r[1] = slots[(slotIds.length - 1)][0][1];
                    }
                    else
                    {
                        r[0] = slots[(slotIds.length - 1)][0][1];
                        r[1] = slots[(slotIds.length - 1)][0][0];
                    }
                }
            }
            else
            {
                if (slots[(slotIds.length - 1)][0][2] > slots[(slotIds.length - 1)][0][3])
                {
                    r[0] = slots[(slotIds.length - 1)][0][0];
                    r[1] = slots[(slotIds.length - 1)][0][1];
                }
                else
                {
                    r[0] = slots[(slotIds.length - 1)][0][1];
                    r[1] = slots[(slotIds.length - 1)][0][0];
                }
            }
        }
        else
        {
            game.choose(0, 0);
            
            r[0] = ((byte)game.pick[0]);
            r[1] = ((byte)game.pick[1]);
        }
        
        return r;
    }
    
    public final boolean hasFlag(int s, int x)
    {
        // Returns false for a flag index outside 0-8 or a stage index past stageFlags, so callers
        // can probe any index without a bounds check.
        if (x < 0 || x > 8 || s >= stageFlags.length)
            return false;
        
        // A flag counts as set only when its decoded slot equals 1.
        return League.decodeFlags(stageFlags[s])[x] == 1;
    }
    
    /**
     * Makes two passes over s: the first totals the slots each stage needs, and the second
     * allocates them. A stage -n gets 6 slots under flag 0, else (n-1)*2; a stage n gets 2 slots
     * under flag 2, else 1. Each slot has |s[i]|/2 pairs of 6 columns under flag 3, else 4.
     * Example: s = {-8, 4, 2} with no flags gives 14 + 1 + 1 = 16 slots of 4, 2 and 1 pairs.
     */
    private void buildSlots(byte[] s, byte[] c)
    {
        // Filled before the loops because every hasFlag call below reads it.
        stageFlags = new byte[c.length];
        
        short i = 0;
        short q = 0;
        
        for (i = 0; i < c.length; i++)
            stageFlags[i] = c[i];
        
        // Example: s[0] = -8 gives eight result entries.
        resultCount = (byte)Math.abs(s[0]);
        results = new byte[resultCount];
        
        q = 0;
        
        gameTypes = new byte[s.length];
        
        for (i = 0; i < s.length; i++)
        {
            gameTypes[i] = s[i];
            
            if (s[i] < 0)
            {
                if (hasFlag(i, 0))
                    q += 6;
                else
                    q += (-(s[i]) - 1) * 2;
            }
            else
            {
                if (hasFlag(i, 2))
                    q += 2;
                else
                    q++;
            }
        }
        
        // Runs before slots and slotIds are allocated.
        game.register(mode, this);
        
        slots = new byte[q][][];
        slotIds = new short[q];
        
        // Stored as a byte; the constructor's fill loop iterates up to it.
        slotCount = (byte)q;
        
        int si = 0;
        int j = 0;
        
        for (i = 0; i < s.length; i++)
        {
            if (s[i] < 0)
            {
                int m = 0;
                
                if (hasFlag(i, 0))
                    m = 6;
                else
                    m = (-(s[i]) - 1) * 2;
                
                for (j = 0; j < m; j++)
                {
                    if (hasFlag(i, 3))
                        slots[si] = new byte[Math.abs(s[i]) / 2][6];
                    else
                        slots[si] = new byte[Math.abs(s[i]) / 2][4];
                    
                    si++;
                }
            }
            else
            {
                int m = 0;
                
                if (hasFlag(i, 2))
                    m = 2;
                else
                    m = 1;
                
                for (j = 0; j < m; j++)
                {
                    if (hasFlag(i, 3))
                        slots[si] = new byte[Math.abs(s[i]) / 2][6];
                    else
                        slots[si] = new byte[Math.abs(s[i]) / 2][4];
                    
                    si++;
                }
            }
        }
    }
    
    /**
     * Sums the slot counts of the stages before s by the rules buildSlots uses, giving the index
     * of stage s's first slot, or -1 for s past the last stage. With s = {-8, 4, 2}, offsetOf(1)
     * is 14 and offsetOf(2) is 15.
     */
    public final int offsetOf(int s)
    {
        int i = 0;
        
        int m = 0;
        
        if (s >= gameTypes.length)
            return -1;
        
        for (i = 0; i < s; i++)
        {
            if (gameTypes[i] < 0)
            {
                if (hasFlag(i, 0))
                    m += 6;
                else
                    m += (-(gameTypes[i]) - 1) * 2;
            }
            else
            {
                if (hasFlag(i, 2))
                    m += 2;
                else
                    m++;
            }
        }
        
        return m;
    }
    
    /**
     * True only when cursor names a real stage and the slot at its first index plus offset carries
     * game.currentId.
     */
    public final boolean matchesCurrent()
    {
        if (cursor == -1 || cursor >= gameTypes.length)
            return false;
        
        int s = 0;
        
        if ((s = offsetOf(cursor)) == -1 || s + offset >= slotIds.length)
            return false;
        
        if (slotIds[s + offset] == game.currentId)
            return true;
        return false;
    }
    
    /**
     * Checks every slot whose id equals s, so duplicate ids are all searched; v matches only the
     * side columns 0 and 1.
     */
    public final boolean hasValueAt(int s, int v)
    {
        int i = 0;
        int j = 0;
        
        for (i = 0; i < slotIds.length; i++)
        {
            if (slotIds[i] == s)
            {
                for (j = 0; j < slots[i].length; j++)
                {
                    if (slots[i][j][0] == v || slots[i][j][1] == v)
                        return true;
                }
            }
        }
        
        return false;
    }
    
    public final boolean containsId(int i)
    {
        int j = 0;
        
        for (j = 0; j < slotIds.length; j++)
        {
            if (slotIds[j] == i)
                return true;
        }
        
        return false;
    }
    
    /**
     * Moves cursor to the next stage and fills results from the stage just left, so it must run
     * before that stage is drawn. At cursor 0 there is no earlier stage, so it only resets offset.
     * Under flag 0, results gets sixteen picks, two from each game.choose(j, 3) call for j = 0..7;
     * otherwise each pair of the deciding slot yields one entry, and any unused tail is set to -1.
     */
    private void advance()
    {
        cursor++;
        offset = 0;
        
        int i = 0;
        int j = 0;
        int k = 0;
        
        int q = 0;
        
        if (cursor == 0)
            return;
        
        if (hasFlag(cursor - 1, 0))
        {
            for (j = 0; j < 8; j++)
            {
                game.choose(j, 3);
                
                results[i] = ((byte)game.pick[0]);
                results[(i + 1)] = ((byte)game.pick[1]);
                
                i += 2;
            }
        }
        else if (hasFlag(cursor - 1, 2))
        {
            j = 0;
            // Under flag 2 the stage has two slots, and the second, at q + 1, decides each pair.
            q = offsetOf(cursor - 1);
            
            for (k = 0; k < slots[q + 1].length; k++)
            {
                // A tie on columns 2 and 3 falls back to the tiebreak columns, which exist only
                // when flag 3 gave the group six columns; without them the tie is undecided.
                if (slots[q + 1][k][2] == slots[q + 1][k][3])
                {
                    if (!hasFlag(cursor - 1, 3) || slots[q + 1][k][4] == -99 || slots[q + 1][k][5] == -99)
                    {
                        // undecided: this result ends as -1
                        j = -1;
                    }
                    else
                    {
                        // Example: tiebreaks -1 and -2 give j = 1, because -1 is not less than -2.
                        if (slots[q + 1][k][4] < 0 || slots[q + 1][k][5] < 0)
                        {
                            if (slots[q + 1][k][4] < slots[q + 1][k][5])
                            {
                                j = 0;
                            }
                            else
                            {
                                j = 1;
                            }
                        }
                        else
                        {
                            if (slots[q + 1][k][4] > slots[q + 1][k][5])
                            {
                                j = 0;
                            }
                            else
                            {
                                j = 1;
                            }
                        }
                    }
                }
                else
                {
                    // Unequal columns always take one of these two branches, so j is always set
                    // here.
                    if (slots[q + 1][k][2] > slots[q + 1][k][3])
                    {
                        j = 0;
                    }
                    else if (slots[q + 1][k][2] < slots[q + 1][k][3])
                    {
                        j = 1;
                    }
                }
                
                // Example: pair {5, 9, 2, 2, 4, 3} under flag 3 ties at 2-2, and tiebreak 4 > 3
                // sets j = 0, so 5 is stored.
                if (j == 0)
                {
                    results[i] = slots[q + 1][k][0];
                }
                else if (j == 1)
                {
                    results[i] = slots[q + 1][k][1];
                }
                else
                {
                    results[i] = -1;
                }
                
                i++;
            }
        }
        else
        {
            j = 0;
            // Without flag 2 the stage's single slot at q decides each pair.
            q = offsetOf(cursor - 1);
            
            for (k = 0; k < slots[q].length; k++)
            {
                if (slots[q][k][2] == slots[q][k][3])
                {
                    if (!hasFlag(cursor - 1, 3) || slots[q][k][4] == -99 || slots[q][k][5] == -99)
                    {
                        // undecided: this result ends as -1
                        j = -1;
                    }
                    else
                    {
                        if (slots[q][k][4] < 0 || slots[q][k][5] < 0)
                        {
                            if (slots[q][k][4] < slots[q][k][5])
                            {
                                j = 0;
                            }
                            else
                            {
                                j = 1;
                            }
                        }
                        else
                        {
                            if (slots[q][k][4] > slots[q][k][5])
                            {
                                j = 0;
                            }
                            else
                            {
                                j = 1;
                            }
                        }
                    }
                }
                else
                {
                    if (slots[q][k][2] > slots[q][k][3])
                    {
                        j = 0;
                    }
                    else if (slots[q][k][2] < slots[q][k][3])
                    {
                        j = 1;
                    }
                }
                
                if (j == 0)
                {
                    results[i] = slots[q][k][0];
                }
                else if (j == 1)
                {
                    results[i] = slots[q][k][1];
                }
                else
                {
                    results[i] = -1;
                }
                
                i++;
            }
        }
        
        // Clears leftovers from earlier stages past the entries written here.
        for (k = i; k < results.length; k++)
            results[k] = -1;
    }
    
    /**
     * Advances to the next stage, then draws the carried results into it at random. A stage -n is
     * permuted and laid out either as a rotating schedule over (n-1)*2 slots or, when stage 0 has
     * flag 0, as groups of four over six slots. A positive stage is drawn two entries per pair.
     * The main team's view is sent each new pairing it takes part in.
     */
    public final void shuffleResults()
    {
        advance();
        
        int i = 0;
        int j = 0;
        int k = 0;
        int m = 0;
        int q = 0;
        int n = 0;
        int d = 0;
        int p = 0;
        
        int[] a = null;
        int[] fa = null;
        int[] ra = null;
        // A working copy, so drawn entries can be removed without altering results before it is
        // rewritten.
        byte[] temp = new byte[results.length];
        
        for (i = 0; i < results.length; i++)
            temp[i] = results[i];
        
        if (gameTypes[cursor] < 0)
        {
            a = new int[-(gameTypes[cursor])];
            m = Math.abs(gameTypes[cursor]);
            q = offsetOf(cursor);
            
            i = 0;
            j = 0;
            
            // draw the entries in random order
            for (k = 0; k < Math.abs(gameTypes[cursor]); k++)
            {
                // Math.abs(nextInt() % m) falls in 0..m-1, an index among the m entries not yet
                // drawn; shifting the tail down and shrinking m removes the drawn one. Example: m
                // = 4 and index 1 turn [a, b, c, d] into [a, c, d, -1] with m = 3.
                i = Math.abs(game.random.nextInt() % m);
                
                a[k] = temp[i];
                
                for (n = i; n < m - 1; n++)
                    temp[n] = temp[(n + 1)];
                
                temp[(m - 1)] = -1;
                
                m--;
            }
            
            // The flag read here belongs to stage 0, not the current stage.
            if (!hasFlag(0, 0))
            {
                for (i = 0; i < a.length; i++)
                    results[i] = ((byte)a[i]);
                
                int count = -(gameTypes[cursor]);
                
                fa = new int[-(gameTypes[cursor])];
                ra = new int[-(gameTypes[cursor])];
                
                // Each entry meets every other twice, so the n - 1 distinct rotations are each
                // played twice.
                int rounds = (-(gameTypes[cursor]) - 1) * 2;
                
                for (i = 0; i < -(gameTypes[cursor]); i++)
                    fa[i] = results[i];
                
                for (j = 0; j < rounds; j++)
                {
                    for (i = 0; i < count; i++)
                        ra[i] = fa[i];
                    
                    // rotate every entry but the first to form the next round
                    fa[1] = ra[3];
                    // Example for four entries at positions [0, 1, 2, 3]: the rotations give [0,
                    // 3, 1, 2], then [0, 2, 3, 1], then [0, 1, 2, 3], pairing 0v3 and 1v2, 0v2 and
                    // 3v1, then 0v1 and 2v3, before repeating.
                    fa[2] = ra[1];
                    
                    for (i = 3; i < count - 2; i += 2)
                    {
                        fa[i] = ra[(i + 2)];
                        fa[(i + 1)] = ra[(i - 1)];
                    }
                    
                    fa[(count - 1)] = ra[(count - 2)];
                    
                    for (i = 0; i < count; i += 2)
                    {
                        // Odd rounds swap the sides, so across the six rounds of the four-entry
                        // example each pairing appears once with each side first.
                        if (j % 2 == 0)
                        {
                            slots[j][(i / 2)][0] = ((byte)fa[i]);
                            slots[j][(i / 2)][1] = ((byte)fa[(i + 1)]);
                        }
                        else
                        {
                            slots[j][(i / 2)][0] = ((byte)fa[(i + 1)]);
                            slots[j][(i / 2)][1] = ((byte)fa[i]);
                        }
                    }
                }
            }
            else
            {
                for (i = 0; i < Math.abs(gameTypes[cursor]) / 4; i++)
                {
                    for (j = 0; j < 4; j++)
                    {
                        // Members are checked one by one; a match sends all four members of that
                        // group to the main team's view.
                        if (a[(i * 4 + j)] == game.mainTeamId)
                            game.views[game.mainTeamId].send(11, 27, a[(i * 4)], a[(i * 4 + 1)], a[(i * 4 + 2)], a[(i * 4 + 3)]);
                    }
                }
                
                d = 0;
                j = 0;
                k = 0;
                m = 0;
                
                // The six (d,j)/(k,m) index sets give the six rounds in which each group of four
                // meets every other member twice, once at each home, two matches per round.
                // Example: round 0 is 0v1 and 2v3, and round 1 is 1v2 and 0v3.
                for (n = 0; n < 6; n++)
                {
                    if (n == 0)
                    {
                        d = 0;
                        j = 1;
                        k = 2;
                        m = 3;
                    }
                    else if (n == 1)
                    {
                        d = 1;
                        j = 2;
                        k = 0;
                        m = 3;
                    }
                    else if (n == 2)
                    {
                        d = 0;
                        j = 2;
                        k = 3;
                        m = 1;
                    }
                    else if (n == 3)
                    {
                        d = 1;
                        j = 3;
                        k = 2;
                        m = 0;
                    }
                    else if (n == 4)
                    {
                        d = 1;
                        j = 0;
                        k = 3;
                        m = 2;
                    }
                    else if (n == 5)
                    {
                        d = 3;
                        j = 0;
                        k = 2;
                        m = 1;
                    }
                    
                    i = 0;
                    
                    // Group p fills pairs 2p and 2p+1 of slot q + n, which is the layout
                    // getPairValues reads back.
                    for (p = 0; p < Math.abs(gameTypes[cursor] / 4); p++)
                    {
                        slots[(q + n)][i][0] = ((byte)a[(p * 4 + d)]);
                        slots[(q + n)][i][1] = ((byte)a[(p * 4 + j)]);
                        
                        i++;
                        
                        slots[(q + n)][i][0] = ((byte)a[(p * 4 + k)]);
                        slots[(q + n)][i][1] = ((byte)a[(p * 4 + m)]);
                        
                        i++;
                    }
                }
                
                // results keeps the drawn order, so each run of four matches one group.
                for (j = 0; j < a.length; j++)
                    results[j] = ((byte)a[j]);
            }
        }
        else
        {
            m = Math.abs(gameTypes[cursor]);
            q = offsetOf(cursor);
            
            i = 0;
            j = 0;
            
            // Pair k takes two entries drawn without replacement; results[k] is written on both
            // draws and ends with the second.
            for (k = 0; k < Math.abs(gameTypes[cursor] / 2); k++)
            {
                for (j = 0; j < 2; j++)
                {
                    i = Math.abs(game.random.nextInt() % m);
                    
                    slots[q][k][j] = temp[i];
                    results[k] = temp[i];
                    
                    for (n = i; n < m - 1; n++)
                        temp[n] = temp[(n + 1)];
                    
                    temp[(m - 1)] = -1;
                    
                    m--;
                }
                
                if (hasFlag(cursor, 2))
                {
                    // The second slot under flag 2 gets the same pair with the sides swapped.
                    slots[(q + 1)][k][0] = slots[q][k][1];
                    slots[(q + 1)][k][1] = slots[q][k][0];
                }
                
                if (hasFlag(cursor, 3))
                {
                    // Resets the tiebreaks to unset so advance and nextPair do not read stale
                    // values.
                    slots[q][k][4] = -99;
                    slots[q][k][5] = -99;
                }
                
                // d is 3, or 2 in mode 1 and 1 in mode 2, and goes in the message to the main
                // team's view.
                d = 3;
                
                if (mode == 1)
                    d = 2;
                else if (mode == 2)
                    d = 1;
                
                if (slots[q][k][0] == game.mainTeamId || slots[q][k][1] == game.mainTeamId)
                    game.views[game.mainTeamId].send(11, 12, slots[q][k][0], slots[q][k][1], d, -1);
            }
        }
    }
    
    /**
     * Reads pairs 2s and 2s+1 of stage p's first slot as {column 0, column 1, column 0, column 1};
     * p is reused as the loop index once offsetOf has read it. Example: s = 1 reads pairs 2 and 3.
     */
    public final int[] getPairValues(int p, int s)
    {
        int[] r = new int[4];
        
        int i = 0;
        int q = offsetOf(p);
        
        for (p = s * 2; p < s * 2 + 2; p++)
        {
            r[i] = slots[q][p][0];
            r[(i + 1)] = slots[q][p][1];
            
            i += 2;
        }
        
        return r;
    }
    
    /**
     * Flattens every pair of stage c's first slot into column 0 then column 1; for an even stage
     * size the length |gameTypes[c]| is exactly twice the pair count buildSlots gave.
     */
    public final int[] getGameValues(int c)
    {
        int[] r = new int[Math.abs(gameTypes[c])];
        
        int i = 0;
        int q = offsetOf(c);
        
        for (c = 0; c < slots[q].length; c++)
        {
            r[i] = slots[q][c][0];
            r[(i + 1)] = slots[q][c][1];
            
            i += 2;
        }
        
        return r;
    }
    
    /**
     * Builds a label from game.lookupCode strings. g = -1 appends c, and a negative stage appends
     * its index g. Sizes 2, 4 and 8 use fixed codes, the last two offset by c. Any other size gets
     * a generic label with its size and c + 1, and g past the last stage gives "No Game".
     */
    public final String describe(int g, int c)
    {
        if (g == -1)
            return game.lookupCode(2, 3, 6) + c;
        else if (g < gameTypes.length)
        {
            if (gameTypes[g] < 0)
                return game.lookupCode(2, 3, 4) + g;
            
            if (gameTypes[g] == 2)
                return game.lookupCode(2, 3, 2) + " " + game.lookupCode(2, 4, 12) + " vs " + game.lookupCode(2, 3, 2) + " " + game.lookupCode(2, 4, 13);
            
            if (gameTypes[g] == 4)
                return game.lookupCode(2, 4, 12 + c);
            
            if (gameTypes[g] == 8)
                return game.lookupCode(2, 4, 8 + c);
            
            return game.lookupCode(2, 3, 5) + " " + gameTypes[g] + " Game " + (c + 1);
        }
        else
            return "No Game";
    }
}
