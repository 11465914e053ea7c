/*
 * Holds the custom permission string constant used by the app.
 */
package com.telbeRa;

public final class Manifest {
  public static final class permission {
    public static final String telbeRa = "getui.permission.GetuiService.com.telbeRa";
  }
}
