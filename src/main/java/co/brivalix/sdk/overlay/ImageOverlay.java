package co.brivalix.sdk.overlay;

import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.Vector4Uniform;

/**
 * Full-opacity image drawn at hitArea, with the texture set through setImage.
 */
public class ImageOverlay extends SceneObject
{
	private Mesh overlay;
	private ShaderProgram imageOverlay;
	
	private TextureBinding imageTexture;
	private Vector4Uniform scaleUniform;
	
	public ImageOverlay(){
		
		// Created without a scene.
		super(null);
		
		ShaderProgram2 overlay2 = ShaderProgram2.getOrLoad("videoOverlay");
		overlay = getSharedLayer();

		imageOverlay = ShaderProgram.create(overlay2, "Image", null);
		// Render state is cleared for this program, as TimedButton does for its buttons.
		imageOverlay.renderState = null;
		
		scaleUniform = (Vector4Uniform) imageOverlay.findUniform("u_xyPos_zw_Scale");
		imageTexture = imageOverlay.findTextureBinding("u_tex");
		
		((FloatUniform)imageOverlay.findUniform("u_alpha")).value = 1;
		((Vector4Uniform) imageOverlay.findUniform("u_color")).values = new float[] { 1, 1, 1, 1 };
		
		active = true;
	}

	@Override
	public void draw() {
		if (active){
			// Position is rewritten every frame, so moving hitArea takes effect on the next draw.
			hitArea.writeTo(scaleUniform);
			imageOverlay.apply();
			overlay.draw();
		}
	}
	
	public void setImage(Texture image){
		imageTexture.texture = image;
	}
	
	@Override
	public void update(float dt)  {
		
	}

}
