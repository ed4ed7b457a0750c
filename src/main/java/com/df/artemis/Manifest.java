package com.df.artemis;

/**
 * Exposes one permission name string as a constant under Manifest.permission.
 */
public final class Manifest {
  public static final class permission {
    public static final String artemis="getui.permission.GetuiService.com.df.artemis";
  }
}
