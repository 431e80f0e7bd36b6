package com.zendetor.auth;

/**
 * Ids of the bindable variables of the layouts in this module.
 */
public class BR {
  public static final int _all = 0;

  public static final int imageURI = 1;
}
