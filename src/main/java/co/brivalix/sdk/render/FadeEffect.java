/*
 * Draws a full-screen black quad whose alpha is animated, to fade to or from black. fadeIn or
 * fadeOut arms a timed transition, update advances it each frame and fires the callback once at
 * the end, and draw renders the quad with the overlay render state. Both constructors load the
 * shared quad and the screen_fade shader, so they need a current GL context.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

import co.brivalix.sdk.SdkCallback;

public class FadeEffect {
    private Mesh mesh;
    private ShaderProgram2 shader;
    private int colorUniform;

    private SdkCallback onComplete;
    private Boolean running = false;
    private Boolean fadingIn = false;
    private RenderState renderState;
    private float duration;
    private float elapsed;
    private float alpha;

    public FadeEffect() {
        super();

        init();
        alpha = 0;
    }

    public FadeEffect(float alpha) {
        super();

        init();
        this.alpha = alpha;
    }

    private void init() {
        mesh = GlCache.getQuad();
        shader  = ShaderProgram2.getOrLoad("screen_fade");
        colorUniform = shader.getUniformLocation("u_color");
        renderState = RenderStates.getOverlay();
    }

    public void draw() {
        // A fully transparent overlay changes no GL state.
        if(alpha <= 0) return;
        renderState.bind();
        shader.use();
        GLES20.glUniform4f(colorUniform, 0f, 0f, 0f, alpha);
        mesh.draw();
    }

    public void update(float dt) {
        if(running) {
           elapsed += dt;
           if(elapsed >= duration) {
               // Snaps to the end value so an overshooting dt leaves no partial alpha; fade-in
               // ends clear (0), fade-out black (1).
               alpha = fadingIn ? 0f : 1f;
               // State is reset before the callback runs, so the callback can start another fade.
               SdkCallback callback = onComplete;
               onComplete = null;
               running = false;
               fadingIn = false;
               if(callback != null) {
                   callback.onComplete();
               }
           }
           else {
              // E.g. duration 2 and elapsed 0.5 give t 0.25: alpha 0.75 fading in, 0.25 fading
              // out.
              float t = elapsed/duration;
              alpha = fadingIn ? (1f - t) : t;
           }
        }
    }

    public void fadeIn(float duration, SdkCallback callback) {
        // A call during a running fade is ignored, along with its callback.
        if(!running) {
            onComplete = callback;
            running = true;
            fadingIn = true;
            alpha = 1f;
            elapsed = 0;
            this.duration = duration;
        }
    }

    public void fadeOut(float duration, SdkCallback callback) {
        if(!running) {
            onComplete = callback;
            running = true;
            fadingIn = false;
            alpha = 0f;
            elapsed = 0;
            this.duration = duration;
        }
    }
}
