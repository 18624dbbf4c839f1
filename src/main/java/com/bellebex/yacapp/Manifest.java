package com.bellebex.yacapp;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * The permission name ends with the application ID, so it changes with the package.
     */
    public static final String yacapp = "getui.permission.GetuiService.com.yac.yacapp";
  }
}
