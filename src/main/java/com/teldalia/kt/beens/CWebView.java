/*
 * Declares an empty class with no fields or behavior.
 */
package com.teldalia.kt.beens;

public class CWebView {
}
