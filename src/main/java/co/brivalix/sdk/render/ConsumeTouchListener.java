package co.brivalix.sdk.render;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch except ones carrying the synthetic meta state.
 */
class ConsumeTouchListener implements View.OnTouchListener {
    final AttachViewTask owner;

    ConsumeTouchListener(AttachViewTask owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int meta = e.getMetaState();
        // synthetic touches from DispatchTouchTask carry this meta state and pass through
        if(meta != WebViewSurface.SENTINEL_META) {
            return true;
        }
        return false;
    }
}
