/*
 * Base for shader uniforms that hold a name, a GL location and a value read from a byte stream;
 * subclasses decode the value and upload it in apply.
 */
package co.brivalix.sdk.uniform;

import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class Uniform {
    public static List<String> builtinNames = new ArrayList<String>();

    static {
        builtinNames.add("u_MVP");
    }

    public ShaderProgram program;
    public String name;
    protected int location;

    public int getLocation() {
        return location;
    }

    public void init(String name, int location) {
        this.name = name;
        this.location = location;
    }

    /**
     * Sets only the name and the value; the location comes from init or resolveLocation, and one
     * of them must run before apply.
     */
    public void load(String name, ByteBuffer r) {
        this.name = name;

        this.readValue(r);
    }

    protected abstract void readValue(ByteBuffer r);

    public boolean resolveLocation(ShaderProgram2 shader) {
        location = shader.getUniformLocation(this.name);
        if (location == -1) {
            return false;
        }

        return true;
    }

    public abstract void apply();
}
