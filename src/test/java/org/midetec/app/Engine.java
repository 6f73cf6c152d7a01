/*
 * Native queries: the last button mask and the last pose for one board.
 */
package org.midetec.app;

/** Reads back what the engine stand-in (stubs/engine.c, loaded by GameActivity) was last handed. */
final class Engine {
    static native int buttons();
    static native float[] layout(int id);
}
