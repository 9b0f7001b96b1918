/*
 * Holds one permission name as a constant string for code.
 */
package com.zennevia.slowmotionvideo20;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zennevia.slowmotionvideo.permission.C2D_MESSAGE";
    }
}
