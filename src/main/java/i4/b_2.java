/*
 * Holds one a_2 instance shared by every caller through b_2.a.
 */
package i4;

public final class b_2 {

    public static final a_2 a = new a_2();
}
