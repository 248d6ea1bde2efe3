/*
 * Declares no constants, so values() returns an empty array.
 */
package co.brivalix.input;

public enum InputEventType {
}
