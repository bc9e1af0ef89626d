/*
 * Holds string constants naming two custom permissions scoped to this package.
 */
package vn.lanbevan.gameonlinemanhthu;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="vn.lanbevan.gameonlinemanhthu.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="vn.lanbevan.gameonlinemanhthu.permission.JPUSH_MESSAGE";
    }
}
