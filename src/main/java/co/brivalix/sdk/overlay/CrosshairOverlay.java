/*
 * Sets up a 32 by 32 crosshair layer. It looks up the videoOverlay shader and the locations of its
 * alpha, colour, scale and texture uniforms, takes the shared quad and loads the crosshair
 * texture. The object starts inactive and draw renders nothing. The public tint (white at 0.8
 * alpha) and scale fields start with values that callers can change.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.Rect;
import co.brivalix.sdk.scene.SceneObject;
import math.Vector2;
import math.Vector4;

public class CrosshairOverlay extends SceneObject
{
	private ShaderProgram2 program;
	private int alphaLocation;
	private int colorLocation;
	private int scaleLocation;

	private Texture crosshairTexture;
	private Mesh quad;
	
	public Vector4 tint;
	public float scale;
	public CrosshairOverlay(Scene scene){
		super(scene);
		
		//Build the layer for rendering the crosshair
		program = ShaderProgram2.getOrLoad("videoOverlay");
		// Uniform locations are cached in fields so they need not be looked up by name again; the
		// u_tex location is looked up but not kept.
		alphaLocation = program.getUniformLocation("u_alpha");
		colorLocation = program.getUniformLocation("u_color");
		scaleLocation = program.getUniformLocation("u_xyPos_zw_Scale");
		program.getUniformLocation("u_tex");
		quad = getSharedLayer();
		
		//Plot our on-screen position
		hitArea = new Rect(512, 256, 32, 32);
		
		// -- Setup background layer
		crosshairTexture = Texture.loadFromFile(BrivalixSDK.GetAdContext(), "Crosshair.png");
		active = false;
		
		tint = new Vector4(1, 1, 1, 0.8f);
		scale = 1;
	}
	

	@Override
	public void draw() {
	}

	@Override
	public void update(float dt) {
		//Change visibility
		if (null == null){
			active = false;
			return;
		}
		active = true;
		
		hitArea.x = ((Vector2)null).x - (hitArea.width / 2);
		hitArea.y = ((Vector2)null).y - (hitArea.height / 2);
	}
}
