/*
 * One-method callback that fb2 calls after it stores a status, whether the check succeeded or
 * failed.
 */
package androidx;

/**
 * Told on the main thread once fb2 has an answer about the app's status, or has failed to get one.
 */
public interface sb2 {

    void f();
}
