/*
 * Stand-in for an ad request and its builder a. Ads are not rebuilt: a request carries nothing.
 */
package d.b.b.a.a;

public class e_2 {
    public e_2(a builder) {
    }

    public static class a {
    }
}
