/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaldanix.app;

public class Networking {}
