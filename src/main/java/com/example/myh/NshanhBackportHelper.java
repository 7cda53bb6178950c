/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.example.myh;

public final class NshanhBackportHelper {
}
