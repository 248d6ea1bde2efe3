/*
 * A mesh node whose shader reconstructs view rays: before each draw it passes the current GL
 * viewport, the inverse view-projection and the camera position. Uniform handles are looked up
 * when the material is set, so setMaterial must come before setTexture and before drawing.
 */
package co.brivalix.sdk.scene;

import android.opengl.GLES20;

import co.brivalix.sdk.render.MeshNode;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.render.TransformState;
import co.brivalix.sdk.uniform.MatrixUniform;
import co.brivalix.sdk.uniform.Vector3Uniform;
import co.brivalix.sdk.uniform.Vector4Uniform;

import math.Matrix4x4;
import math.Vector3;

public class ViewportLayer extends MeshNode {
    private MatrixUniform invViewProjUniform;
    private Vector3Uniform cameraPosUniform;
    private Vector4Uniform viewportUniform;
    private TextureBinding textureSampler;

    @Override
    public void setMaterial(ShaderProgram material) {
        cameraPosUniform = (Vector3Uniform) material.findUniform("u_camPos");
        textureSampler = material.findTextureBinding("u_tex1");
        invViewProjUniform = (MatrixUniform) material.findUniform("u_inverseViewProjection");
        viewportUniform = (Vector4Uniform) material.findUniform("u_viewport");

        super.setMaterial(material);
    }

    public void setTexture(Texture texture) {
        this.textureSampler.texture = texture;
    }

    @Override
    protected void beforeDraw() {
        int[] viewportRect = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewportRect, 0);

        // Only the x and y origin are doubled, while width and height pass through; for example,
        // viewport (960, 0, 960, 1080) becomes (1920, 0, 960, 1080).
        viewportRect[0] *= 2;
        viewportRect[1] *= 2;

        for (int i = 0; i<4; i++) {
            viewportUniform.values[i] = viewportRect[i];
        }

        Matrix4x4 invVP = Matrix4x4.inverse(TransformState.viewProjectionMatrix);
        Vector3 cameraPosition = this.owner.getScene().camera.position;

        // Both the camera write and the inverse view-projection write depend on the material
        // having u_camPos.
        if (cameraPosUniform != null) {
            cameraPosUniform.copyFrom(cameraPosition);
            invViewProjUniform.values = invVP.elements;
        }
    }
}
