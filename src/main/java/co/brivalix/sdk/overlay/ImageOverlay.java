/*
 * Draws a caller-supplied texture on the shared quad with the videoOverlay shader at full alpha
 * and a white colour. setImage swaps the texture in the material's u_tex binding. draw writes the
 * current hitArea into the scale uniform every frame, so moving or resizing the hit area takes
 * effect on the next draw.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.Vector4Uniform;

public class ImageOverlay extends SceneObject
{
	private Mesh quad;
	private ShaderProgram material;
	
	private TextureBinding imageTexture;
	private Vector4Uniform scaleUniform;
	
	public ImageOverlay(){
		
		// Constructed with a null scene.
		super(null);
		
		ShaderProgram2 program = ShaderProgram2.getOrLoad("videoOverlay");
		quad = getSharedLayer();

		material = ShaderProgram.create(program, "Image", null);
		material.renderState = null;
		
		scaleUniform = (Vector4Uniform) material.findUniform("u_xyPos_zw_Scale");
		imageTexture = material.findTextureBinding("u_tex");
		
		((FloatUniform)material.findUniform("u_alpha")).value = 1;
		((Vector4Uniform) material.findUniform("u_color")).values = new float[] { 1, 1, 1, 1 };
		
		active = true;
	}

	@Override
	public void draw() {
		if (active){
			hitArea.writeTo(scaleUniform);
			material.apply();
			quad.draw();
		}
	}
	
	public void setImage(Texture image){
		imageTexture.texture = image;
	}
	
	@Override
	public void update(float dt)  {
		
	}

}
