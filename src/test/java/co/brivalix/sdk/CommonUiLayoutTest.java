/*
 * Inflates R.layout.common_ui from the Robolectric application with no parent and checks that the
 * view under R.id.gvr_view is a GvrView.
 */
package co.brivalix.sdk;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.google.vr.sdk.base.GvrView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
/**
 * The layout BrivalixActivity shows is packed and holds its GvrView under R.id.gvr_view.
 */
public class CommonUiLayoutTest {

    @Test
    public void commonUiHoldsTheGvrView() {
        // With a null root, inflate returns the layout's own top view, which findViewById then
        // searches.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.common_ui, null);

        assertTrue(root.findViewById(R.id.gvr_view) instanceof GvrView);
    }
}
