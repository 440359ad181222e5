/*
 * Declares an empty class with no fields or methods.
 */
package com.evrafen.parents.activity;

public class CallBackActivity {
}
