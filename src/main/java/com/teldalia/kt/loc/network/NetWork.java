/*
 * Declares an empty public class with no fields or methods.
 */
package com.teldalia.kt.loc.network;

public class NetWork {

}
