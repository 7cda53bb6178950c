/*
 * Declares an empty public class with no fields or methods to call.
 */
package com.example.myh;

public class PersianDateFormat {
}
