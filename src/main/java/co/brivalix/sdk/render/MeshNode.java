/*
 * Pairs a mesh with a shader material and draws it under a model matrix, with two empty hooks for
 * subclasses.
 */
package co.brivalix.sdk.render;

import math.Matrix4x4;
import math.Vector4;

public class MeshNode {
    protected SceneNode owner;
    public Mesh mesh;
    protected ShaderProgram material;

    public Vector4 mainTextureTiling;

    public ShaderProgram getMaterial() {
        return material;
    }

    /**
     * Does nothing unless both mesh and material are set; beforeDraw runs before the material
     * receives the matrix.
     */
    public void draw(Matrix4x4 modelMatrix) {
        if (mesh != null && material != null) {
            beforeDraw();
            material.applyMatrices(modelMatrix);
            mesh.draw();
        }
    }

    /**
     * The hook runs after assignment, so getMaterial already returns the new material.
     */
    public void setMaterial(ShaderProgram material) {
        this.material = material;
        onMaterialSet(material);
    }

    public void setOwner(SceneNode owner) {
        this.owner = owner;
    }

    protected void beforeDraw() {

    }

    protected void onMaterialSet(ShaderProgram material) {

    }
}
