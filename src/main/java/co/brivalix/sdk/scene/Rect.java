/*
 * Holds a rectangle given in pixels of the 1024x512 sphere texture, converted to the -1..1 range,
 * and tests points against it or passes it to shaders as four floats.
 */
package co.brivalix.sdk.scene;

import android.opengl.GLES20;

import math.Vector2;

import co.brivalix.sdk.uniform.Vector4Uniform;

public class Rect {
    public float x;
    public float y;
    public float width;
    public float height;

    public Rect(int x, int y, int w, int h) {
        // Example: x=256 and w=512 give x = 256/1024*2-1 = -0.5 and width = 512/1024*2 = 1.0, so
        // the rectangle spans -0.5 to 0.5.
        this.x = x / (float) SphereScene.TEXTURE_WIDTH * 2 - 1;
        this.y = y / (float) SphereScene.TEXTURE_HEIGHT * 2 - 1;
        this.width = w / (float) SphereScene.TEXTURE_WIDTH * 2;
        this.height = h / (float) SphereScene.TEXTURE_HEIGHT * 2;
    }

    public void setUniform(int uniform) {
        GLES20.glUniform4f(uniform, x, y, width, height);
    }

    public void writeTo(Vector4Uniform uniform) {
        uniform.values[0] = x;
        uniform.values[1] = y;
        uniform.values[2] = width;
        uniform.values[3] = height;
    }

    /**
     * Edges are inclusive: a point is inside when x <= point.x <= x + width, and the same holds
     * for y.
     */
    public boolean contains(Vector2 point) {
        if (point.x < x || point.y < y) {
            return false;
        }

        if (point.x - width > x || point.y - height > y) {
            return false;
        }

        return true;
    }
}
