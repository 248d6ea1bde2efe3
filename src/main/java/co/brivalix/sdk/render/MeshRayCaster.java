/*
 * Casts the camera's view ray at a mesh's triangles and reports the first hit, as a world-space
 * point or as the interpolated texture coordinate there. The ray is moved into the mesh's local
 * space with the inverse world matrix, so vertices are tested as stored. The matrix is either
 * fixed at construction or, when a target node is given, re-read from target.transform on every
 * cast so the node can move. Triangles are tested in index order and the first hit returns, which
 * need not be the nearest.
 */
package co.brivalix.sdk.render;

import math.Matrix4x4;
import math.Vector2;
import math.Vector3;

public class MeshRayCaster {
	private Matrix4x4 worldMatrix;
	private Matrix4x4 inverseMatrix;
	private Vector3[] vertices;
	private Vector2[] uvs;
	private static final float EPSILON = 1e-6f;
	private int[] indices;
	private SceneNode target;
	
	
	public MeshRayCaster(Mesh mesh, Matrix4x4 matrix) {
		worldMatrix = matrix;
		inverseMatrix = Matrix4x4.inverse(matrix);
		vertices = mesh.getVertices();
		uvs = mesh.getUvs();
		indices = mesh.getIndices();
	}
    /**
     * Stores no matrix here; both raycast methods read target.transform on each call.
     */
    public MeshRayCaster(Mesh mesh, SceneNode target) {
        this.target = target;

        vertices = mesh.getVertices();
        uvs = mesh.getUvs();
        indices = mesh.getIndices();
    }

	/**
	 * Möller–Trumbore test that solves for barycentric u, v and ray distance t. It returns null
	 * when the ray is parallel to the plane (|det| below EPSILON), when the hit lies outside the
	 * triangle, or when t is not ahead of the origin.
	 */
	private Vector3 intersectTriangle(Vector3 origin, Vector3 ray, Vector3 v0, Vector3 v1, Vector3 v2) {
		Vector3 edge1 = Vector3.subtract(v1, v0);
		Vector3 edge2 = Vector3.subtract(v2, v0);
		
		Vector3 pvec = Vector3.cross(ray, edge2);
		
		float det = Vector3.dot(pvec, edge1);
		
		// A determinant near zero means the ray runs in the triangle's plane, and 1 / det would
		// blow up.
		if(det > -EPSILON && det < EPSILON) 
			return null;
		
		float invDet = 1 / det;
		
		Vector3 tvec = Vector3.subtract(origin, v0);
		float u = Vector3.dot(tvec, pvec) * invDet;
		if(u < 0 || u > 1)
			return null;
		
		Vector3 qvec = Vector3.cross(tvec, edge1);
		float v = Vector3.dot(ray, qvec) * invDet;
		if(v < 0 || u + v > 1)
			return null;
		
		float t = Vector3.dot(edge2, qvec) * invDet;
		
		if(t > EPSILON) {
			return Vector3.scale(ray, t).add(origin);
		} 
		return null;	
	}

	public Vector2 raycastUv(CameraController camera) {
        if(target != null) {
            inverseMatrix = Matrix4x4.inverse(target.transform);
        }

		Vector3 origin = Vector3.transform(camera.position, inverseMatrix);
		// The direction is the one the camera computed in its last update, from
		// TransformState.viewMatrix.
		Vector3 ray = Vector3.transformDirection(camera.getDirection(), inverseMatrix);
		
		// indices holds three entries per triangle; a remainder of one or two entries is dropped
		// by the integer division.
		for(int i = 0, l = indices.length/3; i < l; i++) {
			Vector3 v1 = vertices[indices[i * 3 + 0]];
			Vector3 v2 = vertices[indices[i * 3 + 1]];
			Vector3 v3 = vertices[indices[i * 3 + 2]];
			
			Vector3 intersection = intersectTriangle(origin, ray, v1, v2, v3);
			
			if(intersection != null) {
				// Get barycentric coords
				Vector3 v0 = Vector3.subtract(v2, v1);
				Vector3 v1e = Vector3.subtract(v3, v1);
				Vector3 v2e = Vector3.subtract(intersection, v1);
				float d00 = Vector3.dot(v0, v0);
				float d01 = Vector3.dot(v0, v1e);
				float d11 = Vector3.dot(v1e, v1e);
				float d20 = Vector3.dot(v2e, v0);
				float d21 = Vector3.dot(v2e, v1e);
				// v_ weights the second corner, w the third and u the first. E.g. a hit exactly at
				// the second corner gives v_ 1, w 0 and u 0, returning that corner's uv.
				float denom = d00 * d11 - d01 * d01;
				float v_ = (d11 * d20 - d01 * d21) / denom;
				float w = (d00 * d21 - d01 * d20) / denom;
				float u = 1.0f - v_ - w;
				
				Vector2 u1 = uvs[indices[i * 3 + 0]];
				Vector2 u2 = uvs[indices[i * 3 + 1]];
				Vector2 u3 = uvs[indices[i * 3 + 2]];
				return Vector2.added(u1.scale(u),u2.scale(v_)).add(u3.scale(w));
			}
		}		
		
		return null;
	}
	
	public Vector3 raycastPoint(CameraController camera) {		
		if(target != null) {
			// Reloads both matrices so the inverse used for the ray and the forward matrix used
			// for the result come from the same transform.
			inverseMatrix = Matrix4x4.inverse(target.transform);
			worldMatrix = target.transform;
		}
		
		Vector3 origin = Vector3.transform(camera.position, inverseMatrix);
		Vector3 ray = Vector3.transformDirection(camera.getDirection(), inverseMatrix);
	
		for(int i = 0, l = indices.length/3; i < l; i++) {
			Vector3 v1 = vertices[indices[i * 3 + 0]];
			Vector3 v2 = vertices[indices[i * 3 + 1]];
			Vector3 v3 = vertices[indices[i * 3 + 2]];
			
			Vector3 intersection = intersectTriangle(origin, ray, v1, v2, v3);
			if(intersection != null) {
				// Maps the local hit back to world space with the matrix whose inverse moved the
				// ray.
				return Vector3.transform(intersection, worldMatrix);
			}
		}
		
		return null;
	}
	
	
	
	
}
