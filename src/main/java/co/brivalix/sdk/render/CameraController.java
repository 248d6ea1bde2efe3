package co.brivalix.sdk.render;

import co.brivalix.sdk.DebugConfig;
import math.Matrix4x4;
import math.Vector3;

/**
 * Camera node whose direction follows the global view matrix; debug mode allows stick-driven
 * movement.
 */
public class CameraController extends SceneNode {
	private static final float MOVE_SPEED = 5.0f;
	public Vector3 lookAtTarget;
    private Vector3 direction = new Vector3();
    private Matrix4x4 viewMatrix = new Matrix4x4();

	private void updateRotation() {
        // Inverting the view matrix gives camera space in world terms, so transforming back yields
        // the viewing direction.
        Matrix4x4 inverted = Matrix4x4.inverse(TransformState.viewMatrix);
        direction = Vector3.transformDirection(Vector3.back(), inverted);
	}
	
	@Override
	public void update(float dt) {
		if(DebugConfig.isDebugEnabled()) {
			// Move position
			Vector3 move = new Vector3();
			move.x = MOVE_SPEED * dt * scene.navigationInput.getAxisValue(0);
			move.y = 0;
			move.z = MOVE_SPEED * dt * scene.navigationInput.getAxisValue(1);
			// position and lookAtTarget move by the same amount, so lookAt keeps the same heading.
			lookAtTarget = Vector3.add(lookAtTarget, move);
			position = Vector3.add(position, move);
		}
		
		// Update internals
		updateRotation();
	}
	
	@Override
	public void setScene(Scene scene) {
		super.setScene(scene);
	
	}

    public void updateView() {
        // Build view matrix and store
        Vector3 up = new Vector3(0, 1, 0);
        // lookAtTarget must be set before this runs.
        viewMatrix = Matrix4x4.lookAt(position, lookAtTarget, up);
    }

    public Vector3 getDirection() {
        return direction;
    }

    public Matrix4x4 getViewMatrix() {
        return viewMatrix;
    }

}
