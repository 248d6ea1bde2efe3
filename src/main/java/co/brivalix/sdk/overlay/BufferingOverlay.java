/*
 * Draws a fixed 64 by 64 textured quad at (512, 256) with the videoOverlay shader, but only on
 * frames where the ad playlist reports it is finishing. The constructor builds a material from the
 * shared shader and writes the position into its u_xyPos_zw_Scale uniform once. It also sets the
 * texture, full alpha and a white colour, and update does nothing.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.ads.AdPlaylist;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.Rect;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.Vector4Uniform;

public class BufferingOverlay extends SceneObject
{
	private Mesh quad;
	private ShaderProgram bufferingLabel;
	private AdPlaylist adStatus;
	
	public BufferingOverlay(Scene scene, AdPlaylist status){
		super(scene);
		
		//Build the layer for rendering the buffering label
		quad = getSharedLayer();
		ShaderProgram2 program = ShaderProgram2.getOrLoad("videoOverlay");
		bufferingLabel = ShaderProgram.create(program, "Buffering", null);
		
		//Plot our on-screen position
		hitArea = new Rect(512, 256, 64, 64);
		hitArea.writeTo((Vector4Uniform) bufferingLabel.findUniform("u_xyPos_zw_Scale"));

		this.adStatus = status;
		
		// -- Setup buffering layer
		Texture skipTexture = Texture.loadFromFile(BrivalixSDK.GetAdContext(), "SkipButton.png");
		bufferingLabel.findTextureBinding("u_tex").texture = skipTexture;
		((FloatUniform)bufferingLabel.findUniform("u_alpha")).value = 1;
		((Vector4Uniform) bufferingLabel.findUniform("u_color")).setValues(1, 1, 1, 1);
		
		active = true;
	}
	
	@Override
	public void draw() {
		// Any Throwable from the playlist check or the render calls is printed and swallowed, so a
		// failed frame does not propagate out of draw to the caller.
		try{
			if (adStatus.isFinishing()){
				bufferingLabel.apply();
				quad.draw();
			}
		} catch (Throwable ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void update(float dt)  {
		
	}
}
