/*
 * Intent action strings for refresh and respawn requests.
 */
package ru.obrera.aura.shared;

public class AuraIntents {
  public static final String REFRESH_ACTION = "ru.obrera.aura.REFRESH_ACTION";
  public static final String RESPAWN_ACTION = "ru.obrera.aura.RESPAWN_ACTION";
}
