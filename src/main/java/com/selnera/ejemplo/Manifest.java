/*
 * Holds one custom permission name as a constant, reached as Manifest.permission.C2D_MESSAGE.
 */
package com.selnera.ejemplo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selnera.sagradafamilia.permission.C2D_MESSAGE";
    }
}
