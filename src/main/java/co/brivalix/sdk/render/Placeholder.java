/*
 * Declares an empty public class with no members.
 */
package co.brivalix.sdk.render;

public class Placeholder {
}
