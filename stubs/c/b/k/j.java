/*
 * Stand-in for the obfuscated support-library activity base. Its constructor does no context
 * work, since AlarmSupervisor creates one with new.
 */
package c.b.k;

public class j extends c.l.d.p {
}
