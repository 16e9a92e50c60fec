package expressions.tester.ui;

import expressions.Pattern;
import expressions.Rectangle;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Collections;

import javax.swing.JComponent;

/** 
 * contains the component which displays a preview of the pattern 
 */
public class PatternPreview extends JComponent
{
	private double ZOOM = 0.2;
 private int SX = 1, SY = 1;
 private Pattern pattern;

 PatternPreview()
 {
  // init this component
  setPreferredSize(new Dimension(100, 100));
  setSize(new Dimension(100, 100)); 
 }

 /** method which takes the pattern object and repaints the component */
 public void setPattern(Pattern pattern)
 {
  this.pattern = pattern;
  computeZoom();
  repaint();
 }

 public void computeZoom()
 {
  if (pattern == null) return;   

  Dimension dim = getSize();
  Rectangle rect = pattern.getBoundingBox();

  // compute zoom
  double zoomX = (dim.width * 0.9) / rect.width;
  double zoomY = (dim.height * 0.9) / rect.height;
  // The smaller factor lets the whole bounding box fit with a 10% margin. For a 100x100 panel and
  // a 200x50 box, zoomX 0.45 and zoomY 1.8 give 0.45.
  ZOOM = Math.min(zoomX, zoomY);
 }

 /** paints '*this* component */
 public void paint(Graphics g)
 {
  super.paint(g);
  if (pattern == null) return;
  // Recomputed on every paint because the component may have been resized since setPattern.
  computeZoom();

  // These offsets centre the scaled pattern in the component.
  SX = (int) ((getWidth() - pattern.getBoundingBox().width * ZOOM ) / 2.0);
  SY = (int) ((getHeight() - pattern.getBoundingBox().height * ZOOM ) / 2.0);

  pattern.paint(g, SX, SY, ZOOM, -1, Collections.EMPTY_SET);
 }

}
