/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallatra;

public class MockupLauncher {

}
