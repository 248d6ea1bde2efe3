/*
 * Base object placed in a Scene. It holds transform data, an optional MeshNode renderer and the
 * scene it was added to; update and onRemove are empty hooks for subclasses.
 */
package co.brivalix.sdk.render;

import math.Matrix4x4;
import math.Quaternion;
import math.Vector3;

public class SceneNode {
    public String name;
    public Vector3 position;
    public Quaternion orientation;
    public float scale;
    public boolean visible;
    public Scene scene;

    public MeshNode renderer;

    public Matrix4x4 transform;

    public void update(float deltaTime){

    }

    public SceneNode() {
        position = new Vector3();
        orientation = new Quaternion();
        scale = 1;
        transform = new Matrix4x4();
        visible = true;
    }

    public void attachRenderer(MeshNode renderer) {
        this.renderer = renderer;
        this.renderer.setOwner(this);
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void render() {
        if (!visible || renderer == null) {
            return;
        }

        // Final transform will be camera * eye * world.
        Matrix4x4 originalMatrix = TransformState.viewProjectionMatrix;
        // Draws with viewProjection * transform; position, orientation and scale are not read in
        // this class, so only transform decides where the node draws.
        Matrix4x4 finalMatrix = Matrix4x4.multiply(originalMatrix, transform);

        renderer.draw(finalMatrix);
    }



    /**
     * Reports visibility only.
     */
    public boolean isHovered() {
        return visible;
    }

    public Scene getScene() {
        return scene;
    }

    public void onRemove() {

    }

    public MeshNode getRenderer() {
        return renderer;
    }
}
