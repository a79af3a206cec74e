package sequences;

/**
 * Stands in for the parent of the stdlib's SequencesKt facade that Sequences copies.
 */
public class SequencesBase {
}
