/*
 * An empty marker class with no members and no behaviour.
 */
package com.zaldanix.app;

public class DataBindingInfo {}
