/*
 * Integer ids for the bindable properties; DataBinderMapperImpl maps these same numbers back to
 * their names.
 */
package com.zaldanix.app;

public class BR {
  public static final int _all = 0;

  public static final int shouldShowLoading = 1;

  public static final int vm = 2;
}
