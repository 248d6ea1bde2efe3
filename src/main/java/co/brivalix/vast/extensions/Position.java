/*
 * Holds a rectangle read from the integer x, y, width and height attributes of a Position element.
 * The fields are final and set once in the constructor.
 */
package co.brivalix.vast.extensions;

import co.brivalix.vast.DurationParser;
import co.brivalix.vast.VASTException;

import org.w3c.dom.Node;

public class Position {
    public static final String ELEMENT_NAME = "Position";
    public final int xPosition;
    public final int yPosition;
    public final int width;
    public final int height;

    /**
     * A VASTException from reading any attribute propagates, so no Position is created.
     */
    public Position(Node positionNode) throws VASTException {
        xPosition = DurationParser.getIntAttr(positionNode, "x");
        yPosition = DurationParser.getIntAttr(positionNode, "y");
        width = DurationParser.getIntAttr(positionNode, "width");
        height = DurationParser.getIntAttr(positionNode, "height");
    }
}
