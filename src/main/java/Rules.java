/**
 * The match rules a team reads: the lineup's length.
 */
public final class Rules {
    int squadSize = 18;
}
