/*
 * Node of the stroke neighbourhood graph: a stroke, its index in the pattern, and nearby strokes.
 */
package expressions.formulae;

import expressions.Stroke;

import java.util.ArrayList;
import java.util.List;

public class Vertex {
    public Stroke stroke;
    public int index;
    public List<Vertex> neighbours = new ArrayList<Vertex>();
    
    public Vertex(Stroke stroke, int i) {
        this.stroke = stroke;
        index = i;
    }
}
