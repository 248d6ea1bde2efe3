/*
 * Pairs a linked GL program with a material's render state and one Java-side object per active
 * uniform, so values set in Java are pushed on each draw. create reads the program's active
 * uniforms and skips names in Uniform.builtinNames. It makes a typed Uniform for each float,
 * vector, 4x4 matrix or sampler, and gives samplers consecutive texture units, each with an empty
 * TextureBinding. apply and applyMatrices then bind textures, the render state and all uniform
 * values, in that order. findUniform and findTextureBinding look entries up by name so values and
 * textures can be filled in.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import co.brivalix.sdk.BrivalixSDK;
import math.Matrix4x4;
import math.Vector4;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.IntUniform;
import co.brivalix.sdk.uniform.MatrixUniform;
import co.brivalix.sdk.uniform.Uniform;
import co.brivalix.sdk.uniform.Vector2Uniform;
import co.brivalix.sdk.uniform.Vector3Uniform;
import co.brivalix.sdk.uniform.Vector4Uniform;

import java.util.ArrayList;
import java.util.List;

public class ShaderProgram {
	public String name;
	public ShaderProgram2 program;
	/**
	 * create leaves textureAssetIds, mainTextureAssetId, slots and mainTextureTiling at their
	 * defaults (null or 0).
	 */
	public List<Integer> textureAssetIds;
	public int mainTextureAssetId;
	public int[] slots;
	public Uniform[] uniforms;
    public List<TextureBinding> textureBindings;
    public RenderState renderState;
	public Vector4 mainTextureTiling;
	
	public ShaderProgram() {
	}
	
	public static ShaderProgram create(final ShaderProgram2 shaderProgram, String materialName, RenderState renderState) {
        ShaderProgram shader = new ShaderProgram();
        shader.name = materialName;
        shader.renderState = renderState;
        shader.program = shaderProgram;

        int uniformCount;
        int progId = shaderProgram.getProgramId();
        int[] intsFound = new int[1];

        // GL_ACTIVE_UNIFORMS counts only uniforms the linker kept, so declared but unused uniforms
        // never get a Uniform.
        GLES20.glGetProgramiv(progId, GLES20.GL_ACTIVE_UNIFORMS, intsFound, 0);
        uniformCount = intsFound[0];

        // Create appropriate uniforms and set bindings
        int[] lengthFound = new int[1];
        int[] typeFound = new int[1];
        int textureUnit = 0;
        List<Uniform> uniforms = new ArrayList<Uniform>();
        List<TextureBinding> textureBindings = new ArrayList<TextureBinding>();
        for (int i = 0; i < uniformCount; i++) {
            // Writes the uniform's type into typeFound; i walks active-uniform indices, which are
            // not locations.
            String name = GLES20.glGetActiveUniform(progId, i, lengthFound, 0, typeFound, 0);
            if(Uniform.builtinNames.contains(name)) {
                continue;
            }
            Uniform u = null;
            // Types not listed here, such as int, bool, mat3 or cube samplers, leave u null, and
            // that uniform is dropped.
            switch (typeFound[0]) {
                case GLES20.GL_FLOAT:
                    FloatUniform f = new FloatUniform();
                    f.value = 0.0f;
                    u = f;
                    break;
                case GLES20.GL_FLOAT_VEC2:
                    Vector2Uniform v2 = new Vector2Uniform();
                    v2.values = new float[2];
                    u = v2;
                    break;
                case GLES20.GL_FLOAT_VEC3:
                    Vector3Uniform v3 = new Vector3Uniform();
                    v3.values = new float[3];
                    u = v3;
                    break;
                case GLES20.GL_FLOAT_VEC4:
                    Vector4Uniform v4 = new Vector4Uniform();
                    v4.values = new float[4];
                    u = v4;
                    break;
                case GLES20.GL_FLOAT_MAT4:
                    MatrixUniform m = new MatrixUniform();
                    m.values = new float[16];
                    u = m;
                    break;
                case GLES20.GL_SAMPLER_2D:
                // Samplers get units 0, 1, 2, ... in the order GL reports them. E.g. the second
                // sampler found gets IntUniform value 1 and a TextureBinding on unit 1 with no
                // texture yet.
                case GLES11Ext.GL_SAMPLER_EXTERNAL_OES:
                    IntUniform s = new IntUniform();
                    s.value = textureUnit;		
                    textureBindings.add(new TextureBinding(name, textureUnit, null));
                    textureUnit++;
                    u = s;
                    break;
            }
            if (u != null) {
                // The location is looked up by name, because index i need not equal the location.
                u.init(name, GLES20.glGetUniformLocation(progId, name));
                uniforms.add(u);
                // Each uniform records the ShaderProgram that owns it.
                u.program = shader;
            }
        }
        shader.uniforms = uniforms.toArray(new Uniform[uniforms.size()]);
        shader.textureBindings = textureBindings;
        return shader;
	}

    /**
     * Returns the first binding whose sampler name matches exactly, or null. Setting its public
     * texture field makes later binds use that texture.
     */
    public TextureBinding findTextureBinding(String samplerName) {
        for(TextureBinding tb : textureBindings) {
            if(tb.samplerName.equals(samplerName)) {
                return tb;
            }
        }
        return null;
    }

	public void apply() {
		program.use();

		// A binding with no texture unbinds GL_TEXTURE_2D on its unit instead.
		for(TextureBinding tb : textureBindings) {
            tb.bind();
        }
        // With a null renderState the current GL state is left unchanged.
        if(renderState != null) {
            renderState.bind();
        }
        for(Uniform u : uniforms) {
            u.apply();
        }
	}
	
	/**
	 * Unlike apply, this does not call program.use() itself; it sets the MVP matrix through
	 * ShaderProgram2 first.
	 */
	public void applyMatrices(Matrix4x4 mvpMatrix){
		program.setMvpMatrix(mvpMatrix.elements);

        for(TextureBinding tb : textureBindings) {
            tb.bind();
        }
        if(renderState != null) {
            renderState.bind();
        }
        for(Uniform u : uniforms) {
            u.apply();
        }
	}

    /**
     * Keeps only uniforms for which resolveLocation against program returns true, shrinking the
     * array that apply walks. textureBindings is not pruned.
     */
    public void pruneUniforms() {
        List<Uniform> usedUniforms = new ArrayList<Uniform>();
        for(Uniform u : uniforms) {
            if(u.resolveLocation(program)) {
                usedUniforms.add(u);
            }
        }
        uniforms = usedUniforms.toArray(new Uniform[0]);
    }

	/**
	 * Exact-name linear search; names skipped as builtins are never found. A miss logs a warning
	 * and returns null, so callers must check the result.
	 */
	public Uniform findUniform(String name){
		for(Uniform u : uniforms) {
			if(u.name.equals(name)) {
				return u;
			}
		}
        BrivalixSDK.Log.warn("Uniform not found:" + name);
		return null;
	}
}
