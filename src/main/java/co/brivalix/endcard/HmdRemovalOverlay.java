/*
 * Draws a textured quad showing HMDRemoval.png with the videoOverlay shader on the scene's shared
 * layer mesh, fully opaque and untinted. The constructor sets the uniforms once. Each draw writes
 * the hit rectangle into the position-and-scale uniform, applies the program and draws the mesh.
 * The overlay starts active and does nothing per update.
 */
package co.brivalix.endcard;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.Rect;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.Uniform;
import co.brivalix.sdk.uniform.Vector4Uniform;

public class HmdRemovalOverlay extends SceneObject
{
	private Mesh mesh;
	private ShaderProgram program;
	private Vector4Uniform scaleUniform;
	
	public HmdRemovalOverlay(Scene scene)
	{
		super(scene);
		
		mesh = this.getSharedLayer();
		
		program = ShaderProgram.create(ShaderProgram2.getOrLoad("videoOverlay"), "HMD Removal", null);
		
		for(Uniform u  : program.uniforms)
		{
			BrivalixSDK.Log.debug("Found uniform:"+u.name + "::" + u.getClass().toString());
		}
		
		// These casts require the uniforms to have exactly these types; any other type throws
		// ClassCastException.
		FloatUniform alpha = (FloatUniform) program.findUniform("u_alpha");
		alpha.value = 1.0f;
		
		Vector4Uniform color = (Vector4Uniform) program.findUniform("u_color");
		
		color.setValues(1, 1, 1, 1);
		
		program.findTextureBinding("u_tex").texture = Texture.loadFromFile(BrivalixSDK.GetAdContext(),"HMDRemoval.png");
	
		scaleUniform = (Vector4Uniform) program.findUniform("u_xyPos_zw_Scale");
		
		// The hit rectangle also decides where and how large the quad is drawn, since draw writes
		// it into scaleUniform.
		hitArea = new Rect(312,206,400,100);
		
		active = true;
		
	}

	@Override
	public void update(float dt)
	{
		
	}

	@Override
	public void draw()
	{
		//Write the hit area position and scale into the program.
		this.hitArea.writeTo(this.scaleUniform);
		
		program.apply();
		
		mesh.draw();
	}

}
