/*
 * Exposes one permission name string as a constant, grouped under a nested class.
 */
package com.sylavik.ensenyamentmasies;


public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sylavik.ensenyamentmasies.permission.C2D_MESSAGE";
    }

}
