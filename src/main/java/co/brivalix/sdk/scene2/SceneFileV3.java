/*
 * Reads a version 2 or 3 scene body and turns it into a Scene. The header and the object, asset
 * and chunk sections are laid out as in version 1, but objects carry a full 4x4 transform and
 * materials are richer. Each material names its shader or carries shader source, lists any number
 * of named textures with tiling, and ends with a uniform list. loadAssets decodes all chunks into
 * a resources table keyed by asset id, then binds textures to materials by position. toScene adds
 * render objects and a theater camera from that table.
 */
package co.brivalix.sdk.scene2;

import android.util.Log;

import co.brivalix.sdk.BrivalixSDK;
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
import co.brivalix.sdk.uniform.Uniform;
import co.brivalix.sdk.uniform.UniformReader;
import co.brivalix.sdk.uniform.UniformReader.UnknownUniformException;
import co.brivalix.vast.VASTException;
import math.Vector4;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SceneFileV3 extends SceneFile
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


    public SceneFileV3(ByteBuffer buffer) throws VASTException
    {
        // Set before readObjects so SceneObject constructors read the 16-float matrix layout;
        // version 2 files reach here too and get the same layout.
        SceneObject.version = 3;
        sceneName = SceneReader.readString(buffer);
        compressed = buffer.get() == 0x01;
        assetCount = buffer.getInt();
        objectCount = buffer.getInt();

        // Only byte 0x01 means compressed; the decompressed bytes replace the buffer,
        // little-endian, for all later reads.
        if(compressed) {
            ByteArrayOutputStream output = decompress(buffer);
            buffer = ByteBuffer.wrap(output.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(0);
        }

        objects = readObjects(buffer);
        // Counts come from the lists actually read, which keeps the loadAssets loop bound within
        // the assets list.
        objectCount = objects.size();
        assets = readAssets(buffer);
        assetCount = assets.size();
        chunks = readChunks(buffer);
    }

    /**
     * Chunk layout: shader name, texture count, then per texture a name, an int asset id and four
     * tiling floats, then a uniform count and that many uniforms.
     */
    private ShaderProgram readMaterial(Hashtable<Integer, Object> resources, AssetEntry a, DataChunk c)
            throws UnknownUniformException {
        ShaderProgram p = new ShaderProgram();

        p.name = SceneReader.readString(c.data);
        p.program = ShaderProgram2.getOrLoad(p.name);

        // An unknown shader name falls back to the Diffuse program.
        if (p.program == null)
            p.program = ShaderProgram2.getOrLoad("Diffuse");

        List<Integer> texIds = new ArrayList<Integer>();
        List<TextureBinding> textureSamplers = new ArrayList<TextureBinding>();

        int texCount = c.data.getInt();

        for (int j = 0; j < texCount; j++) {
            String textureName = SceneReader.readString(c.data);
            int texId = c.data.getInt();

            // The four floats are always consumed, even for textures other than _MainTex whose
            // tiling is then dropped, so the next entry starts at the right byte.
            Vector4 tiling = new Vector4(
                    c.data.getFloat(), c.data.getFloat(),
                    c.data.getFloat(), c.data.getFloat());

            texIds.add(texId);

            if (textureName.equals("_MainTex")) {
                // Store the main texture's tiling and asset id in the material
                p.mainTextureTiling = tiling;
                p.mainTextureAssetId = texId;
            }

            // Binding j and texIds entry j come from the same texture entry, which the binding
            // pass in loadAssets relies on; the texture itself is filled in there.
            textureSamplers.add(new TextureBinding(textureName, j, null));
        }

        p.textureBindings = textureSamplers;
        p.textureAssetIds = texIds;

        List<Uniform> uniforms = new ArrayList<Uniform>();
        int uniformCount = c.data.getInt();

        for (int j = 0; j < uniformCount; j++) {
            // An UnknownUniformException from UniformReader propagates through loadAssets and out
            // of toScene.
            uniforms.add(UniformReader.read(c.data));
        }

        p.uniforms = uniforms.toArray(new Uniform[uniforms.size()]);
        p.pruneUniforms();

        // Registered under the asset id here, so loadAssets keeps the returned program only for
        // the binding pass.
        resources.put(a.assetId, p);

        return p;
    }

    /**
     * Like readMaterial, but the chunk first holds shader name, vertex source, fragment source and
     * render-state text before the same texture and uniform sections.
     */
    private ShaderProgram readMaterialWithSource(Hashtable<Integer, Object> resources, AssetEntry a, DataChunk c)
            throws UnknownUniformException {
        ShaderProgram p = new ShaderProgram();

        String shaderName = SceneReader.readString(c.data);
        p.name = shaderName;

        String vertexSource = SceneReader.readString(c.data);
        String fragmentSource = SceneReader.readString(c.data);
        String renderStates = SceneReader.readString(c.data);

        // Compiled source is preferred; if create returns null the named shader is loaded, then
        // Diffuse.
        ShaderProgram2 shader = ShaderProgram2.create(vertexSource, fragmentSource);

        if(shader == null) {
            shader = ShaderProgram2.getOrLoad(shaderName);
            if (shader == null)
                shader = ShaderProgram2.getOrLoad("Diffuse");
        }

        p.program = shader;
        // Render states come from the chunk's text rather than a fixed preset.
        p.renderState = RenderStates.parse(renderStates);

        List<Integer> texIds = new ArrayList<Integer>();
        List<TextureBinding> textureSamplers = new ArrayList<TextureBinding>();

        int texCount = c.data.getInt();

        for(int j = 0; j < texCount; j++)
        {
            String textureName = SceneReader.readString(c.data);
            int texId = c.data.getInt();

            Vector4 tiling = new Vector4(
                c.data.getFloat(), c.data.getFloat(),
                c.data.getFloat(), c.data.getFloat());

            texIds.add(texId);

            if(textureName.equals("_MainTex")) {
                // Store the main texture's tiling and asset id in the material
                p.mainTextureTiling = tiling;
                p.mainTextureAssetId = texId;
            }

            textureSamplers.add(new TextureBinding(textureName, j, null));
        }

        p.textureBindings = textureSamplers;
        p.textureAssetIds = texIds;

        List<Uniform> uniforms = new ArrayList<Uniform>();
        int uniformCount = c.data.getInt();

        for(int j = 0; j < uniformCount; j++)
        {
            uniforms.add(UniformReader.read(c.data));
        }

        p.uniforms = uniforms.toArray(new Uniform[uniforms.size()]);
        p.pruneUniforms();

        resources.put(a.assetId, p);

        return p;
    }

    private void addTheaterDescription(Scene s, SceneObject obj)
    {
        // The camera is added as a scene node and also set as the scene's camera.
        TheaterDescription td = (TheaterDescription)obj;
        CameraController camera = new CameraController();

        s.addNode(camera);
        s.camera = camera;

        // Flip the z axis of both theater vectors
        camera.position = td.origin;
        camera.position.z *= -1.0f;
        camera.lookAtTarget = td.size;
        camera.lookAtTarget.z *= -1.0f;
    }

    /**
     * Builds one node for a render object from the mesh and material already loaded under its ids.
     */
    private void addRenderObject(Scene s, Hashtable<Integer, Object> resources, SceneObject obj)
    {
        RenderObjectNode ro = (RenderObjectNode)obj;

        SceneNode node = new SceneNode();
        MeshNode renderContainer = new MeshNode();

        node.name = obj.name;
        renderContainer.mesh = (Mesh)resources.get(ro.meshId);

        ShaderProgram t = (ShaderProgram) resources.get(ro.materialId);

        BrivalixSDK.Log.info(String.format("Creating object %s with material %s", obj.name, t.name));

        // A material named ScreenShader makes the object a SphereScene with a disabled
        // ScenePassMaterial that keeps the mesh but uses a new material named Screen from the
        // ScreenShader program; any other material is set on a plain MeshNode.
        switch(t.name)
        {

            case "ScreenShader":
                BrivalixSDK.Log.info("Found video screen shader, replacing");
                node = new SphereScene();
                node.name = obj.name;

                ScenePassMaterial pass = new ScenePassMaterial();
                pass.mesh = renderContainer.mesh;
                ShaderProgram2 screenShader = ShaderProgram2.getOrLoad("ScreenShader");
                pass.setMaterial(ShaderProgram.create(screenShader, "Screen", RenderStates.getOpaque()));
                pass.setEnabled(false);

                renderContainer = pass;
                break;
            default:
                renderContainer.setMaterial(t);
                break;
        }

        // Apply the main texture's tiling to the renderer
        renderContainer.mainTextureTiling = t.mainTextureTiling;

        node.attachRenderer(renderContainer);
        // Only the transform is copied, since SceneObject leaves position, scale and rotation
        // unset for versions other than 1.
        node.transform = ro.transform;
        s.addNode(node);
    }

    private Hashtable<Integer, Object> loadAssets() throws UnknownUniformException
    {
        Hashtable<Integer, Object> resources = new Hashtable<Integer, Object>();

        // Temporary collection keep track of materials so we can bind textures afterwards
        List<ShaderProgram> materials = new ArrayList<ShaderProgram>();

        // Each asset uses the first chunk whose id equals its asset id; one without a chunk is
        // logged and left out of resources.
        for(int i = 0; i < this.assetCount; i++)
        {
            AssetEntry ae = this.assets.get(i);

            DataChunk c = null;

            for(int tc = 0; tc < this.chunks.size(); tc++)
            {
                DataChunk candidate = this.chunks.get(tc);
                if(candidate.chunkId == ae.assetId) {
                    c = candidate;
                    break;
                }
            }

            if(c == null) {
                Log.e(TAG, "Could not find data chunk for asset");
            }
            else {
                // Rewind so each decoder starts at the chunk's first byte.
                c.data.position(0);

                // InvalidType, from code 0 or any unknown code, has no case, so such assets are
                // skipped.
                switch (AssetType.fromValue(ae.type))
                {
                    case MaterialWithSource:
                    {
                        ShaderProgram p = readMaterialWithSource(resources, ae, c);
                        materials.add(p);
                    }
                    break;
                    case Material:
                    {
                        ShaderProgram p = readMaterial(resources, ae, c);
                        materials.add(p);
                    }
                    break;
                    case Texture2D: // Texture
                        {
                            Texture texture;

                            // Both decoders get the chunk from position 0, whatever position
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
                    case Mesh:
                    {
                        Mesh mesh = Mesh.fromBuffer(c.data);
                        resources.put(ae.assetId, mesh);
                    }
                    break;
                }
            }
        }

        // Runs after every asset is loaded, so a material can refer to a texture stored later in
        // the table. Any exception here is printed and stops binding for the remaining materials,
        // but loadAssets still returns the loaded resources.
        try {
            for (ShaderProgram p : materials) {
                List<Texture> texArray = new ArrayList<>();

                for (int j = 0; j < p.textureAssetIds.size(); j++) {
                    // Entry j of textureAssetIds fills binding j: for ids [5, 9] where only asset
                    // 9 was loaded, binding 0 stays empty and binding 1 gets texture 9.
                    Texture uTex = (Texture) resources.get(p.textureAssetIds.get(j));
                    if (uTex != null) {
                        texArray.add(uTex);
                        p.textureBindings.get(j).texture = uTex;
                    }
                }
                // Cleared once the material is bound; the ids are not needed after this pass.
                p.textureAssetIds = null;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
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

        // Chunks run to the end of the buffer; fewer than eight trailing bytes make getInt throw
        // BufferUnderflowException.
        while(buffer.position() < buffer.capacity())
        {
            DataChunk dc = new DataChunk(buffer);
            chunks.add(dc);
        }

        return chunks;
    }


    @Override
    public Scene toScene() throws UnknownUniformException
    {
        Scene s = new Scene();
        // Assets load first because render objects find their mesh and material by asset id.
        Hashtable<Integer, Object> resources = loadAssets();

        for(int i = 0; i < this.objects.size(); i++)
        {
            SceneObject obj = this.objects.get(i);
            // Dispatch on the type string read for each object; any other type adds nothing to the
            // scene.
            switch(obj.typeName)
            {
                case RenderObjectNode.RENDER_OBJECT_TYPE:
                    addRenderObject(s, resources, obj);
                    break;
                case TheaterDescription.THEATER_DESCRIPTION_TYPE:
                    addTheaterDescription(s, obj);
                    break;
            }
        }

        return s;
    }
}
