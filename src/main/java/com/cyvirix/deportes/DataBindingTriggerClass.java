/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyvirix.deportes;

public class DataBindingTriggerClass {
}
