/*
 * Holds the app's custom permission name as a string constant.
 */
package com.zalnetec.yili;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.zalnetec.yili.permission.JPUSH_MESSAGE";
  }
}
