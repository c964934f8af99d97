/*
 * Declares an empty public class Test with no fields or methods.
 */
package com.mobile.hyt.activity;

public class Test {

}
