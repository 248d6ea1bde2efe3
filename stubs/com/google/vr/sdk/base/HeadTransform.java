// STAND-IN for com.google.vr.sdk.base.HeadTransform of the Google VR SDK (com.google.vr:sdk-base).
// The project only passes it through; no member is called.
package com.google.vr.sdk.base;

/**
 * Stand-in: the head pose of a frame (no head tracking here).
 */
public class HeadTransform {
}
