/*
 * Holds an empty main method that performs no work.
 */
package com.evrafen.parents.sqlite;

public class Test {
    public static void main(String[] arg){
    }
}
