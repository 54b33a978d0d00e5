/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.dalverex.andriod.bubble;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalverex.andriod.bubble.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
