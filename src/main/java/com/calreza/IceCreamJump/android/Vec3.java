/*
 * A mutable three-float vector; the copy constructor takes a snapshot, so later changes to either
 * vector leave the other alone.
 */
package com.calreza.IceCreamJump.android;

/**
 * An accelerometer sample in game units.
 */
public class Vec3 {
    public float x;
    public float y;
    public float z;

    public Vec3() {
    }

    public Vec3(Vec3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }
}
