/*
 * Plain holder that pairs a material name with its GLSL vertex and fragment source.
 */
package co.brivalix.shaders;

public class ShaderSpec
{

    public String name;
    public String vertexSource;
    public String fragmentSource;

}
