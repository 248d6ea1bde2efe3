/*
 * Reads a version 1 scene body and turns it into a Scene. The constructor reads a header,
 * optionally decompresses the rest, then reads an object list, an asset table and the data chunks
 * holding each asset's bytes. toScene first calls loadAssets, which decodes each chunk into a
 * mesh, texture or material keyed by asset id. It then builds nodes for render objects and a
 * camera for the theater description, looking up meshes and materials by id.
 */
package co.brivalix.sdk.scene2;

import android.util.Log;

import co.brivalix.sdk.render.CameraController;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.MeshNode;
import co.brivalix.sdk.render.RenderStates;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.scene.ScenePassMaterial;
import co.brivalix.sdk.scene.SphereScene;
import co.brivalix.vast.VASTException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SceneFileV1 extends SceneFile
{
    static final String TAG = "SceneFile";

    public short version;
    public String sceneName;
    public Boolean compressed;
    public int assetCount;
    public int objectCount;
    public TheaterDescription theater;
    public ArrayList <SceneObject> objects;
    public ArrayList <AssetEntry> assets;
    public ArrayList <DataChunk> chunks;


    public SceneFileV1(ByteBuffer buffer) throws VASTException
    {
        // SceneObject constructors pick their transform layout from this static, so it must be set
        // before readObjects runs.
        SceneObject.version = 1;

        sceneName = SceneReader.readString(buffer);
        // Only the byte 0x01 means compressed; any other value reads the body as it stands.
        compressed = buffer.get() == 0x01;
        assetCount = buffer.getInt();
        objectCount = buffer.getInt();

        if(compressed) {
            ByteArrayOutputStream output = decompress(buffer);
            // From here every read uses the decompressed bytes, wrapped little-endian like the
            // outer file so the same readers work on them.
            buffer = ByteBuffer.wrap(output.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(0);
        }

        objects = readObjects(buffer);
        // The header counts are replaced by the sizes actually read, which keeps the loadAssets
        // loop bound within the assets list.
        objectCount = objects.size();
        assets = readAssets(buffer);
        assetCount = assets.size();
        chunks = readChunks(buffer);
    }

    private Hashtable<Integer, Object> loadAssets()
    {
        ShaderProgram2 phong = ShaderProgram2.getOrLoad("ScreenLitBasic");
        ShaderProgram2 screenShader = ShaderProgram2.getOrLoad("ScreenShader");

        List<ShaderProgram> materials = new ArrayList<ShaderProgram>();

        Hashtable<Integer, Object> resources = new Hashtable<Integer, Object>();

        for(int i = 0; i < this.assetCount; i++) {
            AssetEntry ae = this.assets.get(i);

            DataChunk c = null;

            // Linear search for the chunk whose id equals the asset id; with duplicate ids the
            // first chunk wins.
            for (int tc = 0; tc < this.chunks.size(); tc++) {
                DataChunk candidate = this.chunks.get(tc);
                if (candidate.chunkId == ae.assetId) {
                    c = candidate;
                    break;
                }
            }

            // An asset with no chunk is logged and skipped, so it gets no entry in resources.
            if(c == null) {
                Log.e(TAG, "Could not find data chunk for asset");
            }
            else {
                // Rewinds so decoding starts at the chunk's first byte even if the chunk was read
                // before.
                c.data.position(0);

                // Codes follow AssetType: 3 material, 2 texture, 1 mesh; any other code, including
                // 4, is ignored here.
                switch (ae.type) {
                    case 3: // Material
                    {
                        String materialName = SceneReader.readString(c.data);
                        ShaderProgram material = null;

                        // A material named AdFrame3 gets the ScreenShader program, every other
                        // name the ScreenLitBasic program, both with opaque render states.
                        if(materialName.equals("AdFrame3"))
                        {
                            material = ShaderProgram.create(screenShader, materialName, RenderStates.getOpaque());
                        }
                        else
                        {
                            material = ShaderProgram.create(phong, materialName, RenderStates.getOpaque());
                        }

                        // A version 1 material chunk holds exactly one texture asset id after its
                        // name; it is kept until the binding pass below.
                        int texId = c.data.getInt();

                        material.textureAssetIds = new ArrayList<Integer>();
                        material.textureAssetIds.add(texId);

                        materials.add(material);
                        resources.put(ae.assetId, material);
                    }
                    break;
                    case 2: // Texture
                    {
                        Texture texture;

                        // Either decoder gets the chunk from position 0, whatever position
                        // isKtxHeader left behind.
                        if (Texture.isKtxHeader(c.data)) {
                            c.data.position(0);
                            texture = Texture.fromKtx(c.data);
                        } else {
                            c.data.position(0);
                            texture = Texture.fromImageStream(c.data);
                        }

                        resources.put(ae.assetId, texture);
                    }
                    break;
                    case 1: // Mesh
                    {
                        Mesh mesh = Mesh.fromBuffer(c.data);
                        resources.put(ae.assetId, mesh);
                    }
                    break;
                }
            }
        }

        // Textures are bound only after all assets are loaded, because a material may name a
        // texture whose asset comes later in the table.
        for(ShaderProgram p : materials)
        {
            if(p.textureAssetIds.size() > 0)
            {
                // Only the first texture id is used; an id with no loaded resource, or a program
                // without a u_tex binding, leaves the material unbound.
                Texture t = (Texture)resources.get(p.textureAssetIds.get(0));

                if(t != null) {
                    TextureBinding tu = p.findTextureBinding("u_tex");
                    if(tu != null)
                        tu.texture = t;
                }
            }

            p.textureAssetIds = null;
        }

        return resources;
    }


    private ArrayList<SceneObject> readObjects(ByteBuffer buffer)
    {
        int objectCount = buffer.getInt();
        ArrayList<SceneObject> objects = new ArrayList<SceneObject>();

        for(int i = 0; i < objectCount; i++)
        {
            SceneObject obj = SceneObject.read(buffer);
            objects.add(obj);
        }

        return objects;
    }


    private ArrayList<AssetEntry> readAssets(ByteBuffer buffer)
    {
        int assetCount = buffer.getInt();
        ArrayList<AssetEntry> assets = new ArrayList<AssetEntry>();

        for(int i = 0; i < assetCount; i++)
        {
            AssetEntry entry = new AssetEntry(buffer);
            assets.add(entry);
        }

        return assets;
    }

    private ArrayList<DataChunk> readChunks(ByteBuffer buffer)
    {
        ArrayList<DataChunk> chunks = new ArrayList<DataChunk>();

        // Chunks fill the rest of the buffer: reading stops when position reaches capacity, and
        // fewer than eight leftover bytes make getInt throw.
        while(buffer.position() < buffer.capacity())
        {
            DataChunk dc = new DataChunk(buffer);
            chunks.add(dc);
        }

        return chunks;
    }


    @Override
    public Scene toScene()
    {
        Scene s = new Scene();
        // Assets must be loaded first, since every render object refers to its mesh and material
        // by asset id.
        Hashtable<Integer, Object> resources = loadAssets();

        for(int i = 0; i < this.objects.size(); i++)
        {
            SceneObject obj = this.objects.get(i);
            if(obj.typeName.equals(RenderObjectNode.RENDER_OBJECT_TYPE))
            {
                RenderObjectNode ro = (RenderObjectNode)obj;

                SceneNode node = new SceneNode();
                MeshNode renderContainer = new MeshNode();

                node.name = obj.name;
                renderContainer.mesh = (Mesh)resources.get(ro.meshId);

                ShaderProgram t = (ShaderProgram) resources.get(ro.materialId);

                // A material named AdFrame3 turns the object into a SphereScene whose renderer is
                // a ScenePassMaterial sharing the mesh and material, created disabled.
                if(t.name.equals("AdFrame3"))
                {
                    node = new SphereScene();
                    node.name = obj.name;

                    ScenePassMaterial pass = new ScenePassMaterial();
                    pass.mesh = renderContainer.mesh;
                    pass.setMaterial(t);
                    pass.setEnabled(false);

                    renderContainer = pass;
                }
                else {
                    renderContainer.setMaterial(t);
                }

                node.attachRenderer(renderContainer);
                // Position, scale and rotation are filled only for version 1 objects, where
                // SceneObject sets them beside the combined transform.
                node.position = ro.position;
                node.scale = ro.scale;
                node.orientation = ro.rotation;
                node.transform = ro.transform;
                s.addNode(node);
            }
            else if(obj.typeName.equals(TheaterDescription.THEATER_DESCRIPTION_TYPE))
            {
                TheaterDescription td = (TheaterDescription)obj;
                CameraController camera = new CameraController();

                s.addNode(camera);
                // The camera is added as a scene node and also set as the scene's camera.
                s.camera = camera;

                // Flip the z axis of both theater vectors
                camera.position = td.origin;
                camera.position.z *= -1.0f;
                camera.lookAtTarget = td.size;
                camera.lookAtTarget.z *= -1.0f;
            }
        }

        return s;
    }
}
