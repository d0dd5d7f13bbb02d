/*
 * Exposes the application-specific C2D_MESSAGE permission name as a compile-time constant.
 */
package com.valdavio.replicapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.valdavio.replicapp.wradiopanama.permission.C2D_MESSAGE";
  }
}
