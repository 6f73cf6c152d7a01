package org.midetec.app;

public final class ControllerMap {
    /**
     * Each mapped key yields one bit, so results can be OR-ed into a mask. Several keys share a
     * bit, and unmapped keys give 0.
     */
    public static int keyBit(int keyCode) {
        if (keyCode == 19) return 16;                       // up
        if (keyCode == 20) return 32;                       // down
        if (keyCode == 21) return 64;                       // left
        if (keyCode == 22) return 128;                      // right
        if (keyCode == 23 || keyCode == 96 || keyCode == 54) return 1;   // center, A, Z
        if (keyCode == 99 || keyCode == 52) return 2;       // X button, X key
        if (keyCode == 109 || keyCode == 62) return 4;      // Select or Space
        if (keyCode == 108 || keyCode == 66) return 8;      // Start or Enter
        if (keyCode == 97 || keyCode == 31) return 256;     // B button, C key
        if (keyCode == 100) return 512;                     // Y button
        if (keyCode == 102 || keyCode == 104) return 1024;  // L1, L2
        if (keyCode == 105) return 2048;                    // R2
        if (keyCode == 103) return 4096;                    // R1
        return 0;
    }
}
