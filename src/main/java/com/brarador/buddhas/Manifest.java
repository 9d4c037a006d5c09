/*
 * Holds three custom permission names as string constants in a nested permission class, each
 * prefixed with the application ID.
 */
package com.brarador.buddhas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.brarador.buddhas.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE="com.brarador.buddhas.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.brarador.buddhas.permission.MIPUSH_RECEIVE";
  }
}
