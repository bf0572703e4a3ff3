/*
 * Declares a single query, hasDestroyed, for objects that can report their destruction.
 */
package ir.brabetix.madyar.Base;

public interface Destroyable {
    boolean hasDestroyed();
}
