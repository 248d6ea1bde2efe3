package co.brivalix.sdk.render;

import math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;

public class IcoSphereBuilder
{
    /**
     * Golden ratio. The vertex table holds the 12 corners of a regular icosahedron, (±1, ±PHI, 0)
     * and their cyclic permutations.
     */
    private static final float PHI = 1.618033988749894f;
    private ArrayList<Vector3> vertexList;

    private static final float[][] VERTICES =
            {{-1, PHI, 0}, {1, PHI, 0}, {-1, -PHI, 0}, {1, -PHI, 0},
                    {0, -1, PHI}, {0, 1, PHI}, {0, -1, -PHI}, {0, 1, -PHI},
                    {PHI, 0, -1}, {PHI, 0,  1}, {-PHI, 0, -1}, {-PHI, 0,  1}};

    private static final int[][] FACES =
            {
                    {0,11,5}, {0,5,1}, {0,1,7}, {0,7,10}, {0,10,11},
                    {1,5,9}, {5,11,4}, {11,10,2}, {10,7,6}, {7,1,8},
                    {3,9,4}, {3,4,2}, {3,2,6}, {3,6,8}, {3,8,9},
                    {4,9,5}, {2,4,11}, {6,2,10}, {8,6,7}, {9,8,1}
            };

    /**
     * Maps an ordered vertex pair to its midpoint index so that triangles sharing an edge reuse
     * one vertex.
     */
    private HashMap<Long, Integer> midpointCache;
    /**
     * Static, so meshes are shared by all builders and keyed by the clamped subdivision count.
     */
    private static HashMap<Integer, Mesh> cache = new HashMap<>();

    public IcoSphereBuilder()
    {
        midpointCache = new HashMap<>();
        vertexList = new ArrayList<>();
    }

    /**
     * Gets or calculations the index for the midpoint between two other vertices.
     * Both (5,6) and (6,5) will return the same index.
     *
     * @param a index of the first point.
     * @param b index of the second point.
     */
    private int getMidpoint(int a, int b)
    {
        // Figure out the lower index. This helps us check whether the midpoint has already been added to the list.
        boolean firstIsSmaller = a < b;
        long smallerIndex = firstIsSmaller ? a : b;
        long largerIndex = firstIsSmaller ? b : a;
        long key;

        // Move the smaller index left 32 places.
        key = smallerIndex << 32;
        // Append the larger index. Now we have a consistently repeatable key for these two indices.
        key += largerIndex;

        // Have we calculated this one already?
        Integer ret = midpointCache.get(key);
        if (ret != null)
        {
            // We already have this one, so don't calculate it again.
            return ret;
        }

        // Add the new vertex to the list.
        Vector3 v1 = vertexList.get(a);
        Vector3 v2 = vertexList.get(b);
        Vector3 mid = new Vector3((v1.x + v2.x) / 2f, (v1.y + v2.y) / 2f, (v1.z + v2.z) / 2f);
        int idx = addPoint(mid);

        // Store the key and vertex index.
        midpointCache.put(key, idx);
        return idx;
    }

    private int addPoint(Vector3 point)
    {
        // Normalise reduces this point to be a unit vector.
        float length = (float) Math.sqrt(point.x * point.x + point.y * point.y + point.z * point.z);
        // Projects the point onto the unit sphere.
        point = new Vector3(point.x / length, point.y / length, point.z / length);
        vertexList.add(point);
        return vertexList.size() - 1;
    }

    /**
     * The count is clamped to 0..6. Each level multiplies the triangles by 4, starting from 20, so
     * level 6 has 81,920 triangles and 40,962 vertices.
     */
    public Mesh getSphere(int unclampedSubdivisions){
        int subdivisions = 0;
        if(unclampedSubdivisions < 0){
            subdivisions = 0;
        } else if(unclampedSubdivisions > 6){
            subdivisions = 6;
        } else {
            subdivisions = unclampedSubdivisions;
        }

        Mesh mesh = cache.get(subdivisions);
        if(mesh != null){
            return mesh;
        }

        // Midpoints are added to vertexList, so the base vertices must live there too.
        vertexList.clear();
        midpointCache.clear();
        ArrayList<Vector3> vertices = vertexList;
        ArrayList<int[]> faces = new ArrayList<>();


        for(int i = 0; i < VERTICES.length; ++i){
            float[] p = VERTICES[i];
            addPoint(new Vector3(p[0], p[1], p[2]));
        }

        for(int i = 0; i < FACES.length; ++i){
            faces.add(FACES[i]);
        }

        // Repeatedly subdivide to give greater resolution to the model.
        for(int i = 0; i < subdivisions; ++i){
            ArrayList<int[]> ns = new ArrayList<>();
            for(int[] tri : faces){

                int a = getMidpoint(tri[0], tri[1]);
                int b = getMidpoint(tri[1], tri[2]);
                int c = getMidpoint(tri[2], tri[0]);

                // Splits each triangle into three corner triangles and one centre triangle,
                // keeping the original winding.
                ns.add(new int[]{tri[0], a, c});
                ns.add(new int[]{tri[1], b, a});
                ns.add(new int[]{tri[2], c, b});
                ns.add(new int[]{a, b, c});
            }

            faces = ns;
        }

        float[] verts = new float[vertices.size() * 3];
        for(int i = 0; i < vertices.size(); ++i){
            Vector3 v = vertices.get(i);
            verts[i* 3 + 0 ] = v.x;
            verts[i* 3 + 1 ] = v.y;
            verts[i* 3 + 2 ] = v.z;
        }

        int[] tris = new int[faces.size() * 3];
        for(int i = 0; i < faces.size(); ++i){
            int[] f = faces.get(i);
            tris[i* 3 + 0 ] = f[0];
            tris[i* 3 + 1 ] = f[1];
            tris[i* 3 + 2 ] = f[2];
        }

        // Only positions and indices are passed; the other three attributes are null.
        mesh = Mesh.create(verts, null,null,null, tris);
        cache.put(subdivisions, mesh);
        return mesh;
    }


}
