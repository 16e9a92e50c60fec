package expressions;

/**
 * Bounding box in pattern coordinates; fields are public and mutable, as loaders move boxes in
 * place.
 */
public class Rectangle {

    public int top;
    public int left;
    public int width;
    public int height;

    public Rectangle(int top, int left, int width, int height) {
	this.top = top;
	this.left = left;
	this.width = width;
	this.height = height;
    }

    public String toString() {
	return "[top=" + top + ", left=" + left + ", width=" + width + ", height=" + height + "]";
    }
}
