/*
 * Groups mesh nodes that share one render layer number.
 */
package co.brivalix.sdk.render;

import java.util.List;

public class RenderBatch {
    public List<MeshNode> nodes;
    public int layer;
}
