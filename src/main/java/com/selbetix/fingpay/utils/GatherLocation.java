/*
 * Declares an empty public class in the utils package, with no fields or methods.
 */
package com.selbetix.fingpay.utils;

public class GatherLocation {
}
