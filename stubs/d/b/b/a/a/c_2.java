/*
 * Stand-in for the ad listener: e() is called when an interstitial closes.
 */
package d.b.b.a.a;

public class c_2 {
    public void e() {
    }
}
