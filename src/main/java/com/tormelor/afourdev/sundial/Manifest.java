package com.tormelor.afourdev.sundial;

/**
 * Holds a permission name as a string constant for code use.
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.sundial.sundialtime.permission.C2D_MESSAGE";

    }

}
