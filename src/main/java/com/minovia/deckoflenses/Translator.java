/*
 * Declares an empty public class with no fields or methods.
 */
package com.minovia.deckoflenses;

public class Translator {
}
