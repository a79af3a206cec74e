package sequences;

/**
 * Declares no members of its own; all behaviour is inherited.
 */
public class BaseSequenceScope extends a0.j_2 {
}
