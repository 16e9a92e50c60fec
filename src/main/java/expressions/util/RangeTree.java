/*
 * Stores 2D points with attached objects and answers axis-aligned rectangle queries, using a
 * leaf-oriented binary search tree on x that is balanced with red-black recoloring and rotations.
 * Points live only in leaves. Each inner node keeps the smallest and largest key below it and, in
 * the x-tree, a secondary tree of the same class keyed by y that holds every point of its subtree.
 * add descends to a leaf, splits it into an inner node over two leaves, rebalances, then walks to
 * the root adding the point to each y-tree. rangeQuery follows both x-bounds down and hands each
 * subtree lying wholly between them to its y-tree, which collects the leaves whose y falls in
 * range.
 */
package expressions.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RangeTree {

  /**
   * Serves as both leaf and inner node: leaves come from the first constructor and carry
   * coordinates and data with no children, while inner nodes come from the second and get both
   * children set by insert.
   */
  private class Node {
    boolean isRed;
    int coord_x;
    int coord_y;

    /**
     * Smallest and largest key in an inner node's subtree; leaves leave these unset, so readers
     * use a leaf's key instead.
     */
    int hi;
    int low;
    /**
     * x in the main tree, y in a y-tree; an inner node takes the smaller key of the two leaves it
     * is created over.
     */
    int key;

    Object data;
    Node leftChild;
    Node rightChild;
    Node parent;

    /**
     * Set only on inner nodes of the x-tree.
     */
    RangeTree y_tree;

    Node(int cx, int cy, Node parent, Object data, boolean x_insertion) {
      this.key = x_insertion ? cx : cy;
      this.coord_x = cx;
      this.coord_y = cy;
      this.parent = parent;
      this.data = data;
      this.isRed = true;
    }

    Node(int low, int hi, int key, boolean x_insertion) {
      this.key = key;
      this.isRed = true;

      this.hi = hi;
      this.low = low;

      if (x_insertion)
        this.y_tree = new RangeTree();
    }

    /**
     * Fails with IllegalArgumentException when origNode is not a child of this node.
     */
    public void replace(Node origNode, Node newNode) {
      if (this.leftChild == origNode)
        this.leftChild = newNode;
      else
      if (this.rightChild == origNode)
        this.rightChild = newNode;
      else
        throw new IllegalArgumentException();

      newNode.parent = this;
    }

    public boolean isLeaf() {
      return leftChild == null && rightChild == null;
    }
  }

  private Node root;


  public RangeTree()
  {
    this.root = null;
  }


  /**
   * Passing true makes node keys x-coordinates and gives inner nodes y-trees; the nested y-trees
   * receive points with false.
   */
  public void add(int cx, int cy, Object obj) {
    insert(cx, cy, obj, true);
  }


  public int depth()
  {
    return this.root == null ? 0 : depth(this.root);
  }


  public int nodesNumber()
  {
    return this.root == null ? 0 : nodesNumber(this.root);
  }


  public String toString() {
    if (this.root == null)
      return "[empty]";

    StringBuffer buf = new StringBuffer();
    toString(this.root, buf);

    return buf.toString();
  }


  public boolean isConsistent()
  {
    Set visitedNodes = new HashSet();

    return isConsistent(this.root, visitedNodes);
  }


  public void clear() {
    this.root = null;
  }


  public List rangeQuery(int top, int left, int bottom, int right) {
    List result = new LinkedList();
    
    // Handle special cases
    if (this.root == null)
      return result;
    
    // A lone leaf has no children for moveLowBound and moveHiBound to read, so it is tested
    // directly.
    if (this.root.isLeaf()) {
      if (	left <= this.root.coord_x &&
          		this.root.coord_x <= right &&
              top <= this.root.coord_y &&
              this.root.coord_y <= bottom)
        result.add(this.root.data);
  
      return result;
    }

    // ---------------------------------------------------
    // Find the node where the search paths split

    Node leftNode = this.root;
    Node rightNode = this.root;

    // Both bounds descend in step from the same node until they branch apart or reach one leaf, so
    // at the split they share a parent, which the next check relies on.
    while (true) {
      leftNode = moveLowBound(leftNode, left);
      rightNode = moveHiBound(rightNode, right);
      if (leftNode != rightNode || leftNode.isLeaf())
        break;
    }

    // Parted with the low path in the right child and the high path in the left one: the x-range
    // falls between two neighbouring keys, so no point lies in it.
    if (leftNode != rightNode && leftNode.parent.leftChild == rightNode)
      return result;

    // ---------------------------------------------------
    // Process path from the split down to the left bound
  	
    while (!leftNode.isLeaf()) {

    	// When the path turns left, the right subtree lies within
    	// [Xleft, Xright]: query its y-tree, otherwise skip it.
    	Node lowNextNode = moveLowBound(leftNode, left);
    	if (lowNextNode != leftNode.leftChild) {
    		leftNode = lowNextNode;
        continue;
    	}

      rangeQuery(result, top, bottom, leftNode.rightChild);

      leftNode = lowNextNode;
    }

    // The low path ends on a leaf that may still lie below left, so its x is checked before its y.
    if (	left <= leftNode.key && leftNode.key <= right)
    	rangeQuery(result, top, bottom, leftNode);


    // ---------------------------------------------------
    // Process path from the split down to the right bound

    while (!rightNode.isLeaf()) {

    	// When the path turns right, the left subtree lies within
    	// [Xleft, Xright]: query its y-tree, otherwise skip it.
    	Node hiNextNode = moveHiBound(rightNode, right);
    	if (hiNextNode != rightNode.rightChild) {
    		rightNode = hiNextNode;
        continue;
    	}

      rangeQuery(result, top, bottom, rightNode.leftChild);

      rightNode = hiNextNode;
    }

    // Paths that never parted end on the leaf the low path already checked.
    if (	rightNode != leftNode && left <= rightNode.key && rightNode.key <= right)
    	rangeQuery(result, top, bottom, rightNode);



    return result;
  }

	
	/**
	 * Goes left when bound does not exceed the largest key of the left subtree, since points at or
	 * above bound may still be there. Example: left hi 10 and bound 12 go right, while bound 10
	 * goes left.
	 */
	private Node moveLowBound(Node current, int bound) {
		int childBound = current.leftChild.isLeaf()? current.leftChild.key : current.leftChild.hi;
		return ( bound <= childBound ? current.leftChild : current.rightChild );
	}

	
	/**
	 * Mirror of moveLowBound: goes right only once bound reaches the smallest key of the right
	 * subtree. With right low 15 and query x-range 12..12, the high path goes left while the low
	 * path goes right, so the paths cross and the result is empty.
	 */
	private Node moveHiBound(Node current, int bound) {
		int childBound = current.rightChild.isLeaf()? current.rightChild.key : current.rightChild.low;
		return ( bound >= childBound ? current.rightChild : current.leftChild );
	}

	
  // Collects objects below node whose y-coordinate lies in [top, bottom]
  private void rangeQuery(List result, int top, int bottom, Node node) {
    
    if (node.isLeaf()) {

      // Apply y-coordinate check
      if (top <= node.coord_y && node.coord_y <= bottom )
        result.add(node.data);

      return;
    }

    // An inner node's y-tree already holds every point below it, so the y-range is searched there
    // rather than by walking leaves.
    node.y_tree.rangeQuery(result, top, bottom);
  }


  /**
   * Runs on a y-tree and adds each object whose y lies in [lowBound, hiBound]. It has no empty or
   * single-leaf guard, because it is reached only through an inner x-node, whose y-tree holds at
   * least two points.
   */
  private void rangeQuery(List list, int lowBound, int hiBound) {

    Node leftNode = this.root;
    Node rightNode = this.root;

    while (true) {
      leftNode = moveLowBound(leftNode, lowBound);
      rightNode = moveHiBound(rightNode, hiBound);
      if (leftNode != rightNode || leftNode.isLeaf())
        break;
    }

    // As in the x-query: the range falls between two neighbouring keys, nothing to collect.
    if (leftNode != rightNode && leftNode.parent.leftChild == rightNode)
      return;
    
    
    // ---------------------------------------------------
    // Process path from the split down to the low bound
  	
    while (!leftNode.isLeaf()) {

    	// When the path turns left, the right subtree lies within
    	// [lowBound, hiBound]: collect it, otherwise skip it.
    	Node lowNextNode = moveLowBound(leftNode, lowBound);
    	if (lowNextNode != leftNode.leftChild) {
    		leftNode = lowNextNode;
        continue;
    	}

      collectObjects(list, leftNode.rightChild);

      leftNode = lowNextNode;
    }

    if (	lowBound <= leftNode.key && leftNode.key <= hiBound)
    	collectObjects(list, leftNode);


    // ---------------------------------------------------
    // Process path from the split down to the high bound

    while (!rightNode.isLeaf()) {

    	// When the path turns right, the left subtree lies within
    	// [lowBound, hiBound]: collect it, otherwise skip it.
    	Node hiNextNode = moveHiBound(rightNode, hiBound);
    	if (hiNextNode != rightNode.rightChild) {
    		rightNode = hiNextNode;
        continue;
    	}

      collectObjects(list, rightNode.leftChild);

      rightNode = hiNextNode;
    }

    if (	rightNode != leftNode && lowBound <= rightNode.key && rightNode.key <= hiBound)
    	collectObjects(list, rightNode);
  }

  /**
   * Adds the data of every leaf below node, left to right; used once a whole subtree is known to
   * be in range.
   */
  private void collectObjects(Collection collection, Node node) {

    if (node.isLeaf()) {

      collection.add(node.data);
      return;
    }

    collectObjects(collection, node.leftChild);
    collectObjects(collection, node.rightChild);
  }


  private void insert(int cx, int cy, Object obj, boolean x_insertion) {

    int key = x_insertion ? cx : cy;

    if (this.root == null) {
      this.root = new Node(cx, cy, null, obj, x_insertion);
      return;
    }

    if (this.root.isLeaf()) {
      Node newNode = new Node(cx, cy, null, obj, x_insertion);
      Node left, right;

      // Equal keys keep the existing leaf on the left, matching descent that goes left on
      // less-or-equal.
      if (this.root.key <= key) {
        left = this.root;
        right = newNode;
      }
      else {
        left = newNode;
        right = this.root;
      }

      this.root = new Node(left.key, right.key, left.key, x_insertion);
      this.root.isRed = false;
      this.root.leftChild = left;
      this.root.rightChild = right;
      left.parent = this.root;
      right.parent = this.root;
      
      if (x_insertion) {
        this.root.y_tree.insert(left.coord_x, left.coord_y, left.data, false);
        this.root.y_tree.insert(right.coord_x, right.coord_y, right.data, false);
      }

      return;
    }

    // Find node for insertion
    Node last = this.root;
    Node n = this.root;

    // Inner nodes always have two children and leaves none, so the loop stops with last on a leaf.
    do {
      last = n;
      n = key <= last.key ? last.leftChild : last.rightChild;
    } while (n != null);

    // Now - insert a leaf
    n = new Node(cx, cy, last, obj, x_insertion);

    // Form a pair of leaves and put this pair into the tree
    Node innerNode;

    // Example: leaf key 8 and new key 5 give an inner node with key 5 and bounds 5:8, with the new
    // leaf on its left.
    if (key <= last.key) {
      innerNode = new Node(key, last.key, key, x_insertion);
      innerNode.leftChild = n;
      innerNode.rightChild = last;
    }
    else {
      innerNode = new Node(last.key, key, last.key, x_insertion);
      innerNode.leftChild = last;
      innerNode.rightChild = n;
    }

    if (last.parent != null)
      last.parent.replace(last, innerNode);
    else {
      this.root = innerNode;
    }

    n.parent = innerNode;
    last.parent = innerNode;
    // The inner node inherits the replaced leaf's color and both leaves are red, so balancing
    // starts with the inner node as the parent of a red node.
    innerNode.isRed = last.isRed;
    last.isRed = true;
    
    // Puts only the old leaf into the new y-tree; updateRangeTrees adds the new point there and in
    // every ancestor.
    if (x_insertion)
      buildRangeTree(innerNode, n);

    // Do balancing at the node n
    balance(n, x_insertion, n);

    // Runs after balancing so it follows the final parent links. Each ancestor gets the point
    // exactly once, since every y-tree rebuilt during rotation left it out.
    updateRangeTrees(n.parent, n, x_insertion);
  }


  /**
   * Red-black fix-up for red v: a black parent ends it, and a red uncle recolors and repeats two
   * levels up. Otherwise one or two rotations around the grandparent t restore the colors.
   */
  private void balance(Node v, boolean x_insertion, Node insertedNode) {

    // Parent of v
    Node w = v.parent;

    // w == null - red root
    if (w == null || !w.isRed)
      return;

    if (w == this.root) {
      // Make root black
      w.isRed = false;
      return;
    }

    boolean w_isLeftChild = (w.parent.leftChild == w);

    // u - uncle
    Node u = w_isLeftChild ? w.parent.rightChild :
                             w.parent.leftChild;

    if (u != null && u.isRed) {

      // RECOLOR: uncles u - black and w - black, parent t - red

      w.isRed = false;
      u.isRed = false;
      w.parent.isRed = true;

      balance(w.parent, x_insertion, insertedNode);

      return;
    }

    // ROTATION

    // Is v left or right child of w?
    boolean v_isLeftChild = (v.parent.leftChild == v);

    Node t = w.parent;

    // So, we have either left-left or right-right
    // case requiring just a rotation
    if (w_isLeftChild == v_isLeftChild)
      rotate(w, t, w_isLeftChild, x_insertion, insertedNode);
    else
      doubleRotate(w, t, v, w_isLeftChild, x_insertion, insertedNode);
  }

  /**
   * Lifts w over t and rebuilds both y-trees, since their subtrees changed. Bounds are refreshed
   * for t first, because t is now w's child and w reads t's bounds.
   */
  private void rotate(Node w, Node t, boolean w_isLeftChild,
                      boolean x_insertion, Node insertedNode) {

    w.isRed = false;
    t.isRed = true;

    if (w_isLeftChild) {
      t.leftChild = w.rightChild;
      if (w.rightChild != null)
        w.rightChild.parent = t;

      w.rightChild = t;
    }
    else {
      t.rightChild = w.leftChild;
      if (w.leftChild != null)
        w.leftChild.parent = t;

      w.leftChild = t;
    }

    if (t.parent != null)
      if (t.parent.leftChild == t)
        t.parent.leftChild = w;
      else
        t.parent.rightChild = w;
    else
      this.root = w;

    w.parent = t.parent;
    t.parent = w;

    if (x_insertion) {
      buildRangeTree(t, insertedNode);
      buildRangeTree(w, insertedNode);
    }

    updateBounds(t);
    updateBounds(w);
  }


  /**
   * Lifts v above both w and t, handing v's children to them. w and t are refreshed before v,
   * because v's bounds are read from theirs.
   */
  private void doubleRotate(Node w, Node t, Node v, boolean w_isLeftChild,
                            boolean x_insertion, Node insertedNode) {

    t.isRed = true;
    w.isRed = true;
    v.isRed = false;

    if (w_isLeftChild) {
      w.rightChild = v.leftChild;
      if (v.leftChild != null)
        v.leftChild.parent = w;

      t.leftChild = v.rightChild;
      if (v.rightChild != null)
        v.rightChild.parent = t;

      v.leftChild = w;
      v.rightChild = t;
    }
    else {
      w.leftChild = v.rightChild;
      if (v.rightChild != null)
        v.rightChild.parent = w;

      t.rightChild = v.leftChild;
      if (v.leftChild != null)
        v.leftChild.parent = t;

      v.rightChild = w;
      v.leftChild = t;
    }

    if (t.parent != null)
      if (t.parent.leftChild == t)
        t.parent.leftChild = v;
      else
        t.parent.rightChild = v;
    else
      this.root = v;

    v.parent = t.parent;
    t.parent = v;
    w.parent = v;

    if (x_insertion) {
      buildRangeTree(v, insertedNode);
      buildRangeTree(w, insertedNode);
      buildRangeTree(t, insertedNode);
    }

    updateBounds(w);
    updateBounds(t);
    updateBounds(v);
  }


  /**
   * Prints nodes in order, each in parentheses between its children, as key plus r or b; inner
   * nodes add low:hi and, in the x-tree, their y-tree in brackets.
   */
  private void toString(Node n, StringBuffer buf) {

    buf.append('(');

    if (n.leftChild != null) {
      toString(n.leftChild, buf);
      buf.append(", ");
    }

    buf.append(n.key + (n.isRed ? "r" : "b"));
    if (!n.isLeaf())
    	buf.append(n.low + ":" + n.hi);
    
    if (n.y_tree != null) {
      buf.append('[');
      buf.append(n.y_tree.toString());
      buf.append(']');
    }

    if (n.rightChild != null) {
      buf.append(", ");
      toString(n.rightChild, buf);
    }

    buf.append(')');
  }



  /**
   * Counts nodes on the longest root-to-leaf path, leaves included.
   */
  private int depth(Node node)
  {
      int left_d = (node.leftChild != null) ? depth(node.leftChild) : 0;
      int right_d = (node.rightChild != null) ? depth(node.rightChild) : 0;

      return Math.max(left_d, right_d) + 1;
  }


  private int nodesNumber(Node node)
  {
      int left_n = (node.leftChild != null) ? nodesNumber(node.leftChild) : 0;
      int right_n = (node.rightChild != null) ? nodesNumber(node.rightChild) : 0;

      return left_n + right_n + 1;
  }

  /**
   * Keeps only the nodes on the current descent path, since each is removed on return. It
   * therefore reports a link that leads back to an ancestor, not a node reached through two
   * branches, and prints the x and color up the parent chain.
   */
  private boolean isConsistent(Node node, Set visitedNodes)
  {
      if (node == null)
          return true;

      if (visitedNodes.contains(node))
      {
          StringBuffer buf = new StringBuffer();

          while (node != null)
          {
              buf.append(node.coord_x + (node.isRed ? "r" : "b") + ", ");
              node = node.parent;
          }

          System.out.println("INCONSISTENCY:");
          System.out.println(buf);

          return false;
      }

      boolean result;
      visitedNodes.add(node);
      result = isConsistent(node.leftChild, visitedNodes);
      result = result && isConsistent(node.rightChild, visitedNodes);
      visitedNodes.remove(node);

      return result;
  }


  private void collectNodes(List list, Node node) {

    if (node.isLeaf()) {
      list.add(node);
      return;
    }

    collectNodes(list, node.leftChild);
    collectNodes(list, node.rightChild);
  }


  /**
   * Rebuilds node's y-tree from the leaves below it except insertedNode, which updateRangeTrees
   * adds later; adding it here too would store it twice.
   */
  private void buildRangeTree(Node node, Node insertedNode) {

    List list = new LinkedList();
    collectNodes(list, node);

    node.y_tree.clear();

    for (Iterator iter = list.iterator(); iter.hasNext();) {
    	Node n = ( Node )iter.next();
    	
    	if (n != insertedNode)
        node.y_tree.insert(n.coord_x, n.coord_y, n.data, false);
    }
  }


  /**
   * Example: inserting x 5 under an ancestor with bounds 7:20 makes them 5:20.
   */
  private void updateRangeTrees(Node node, Node insertedNode, boolean x_insertion) {
    int currentKey = x_insertion ? insertedNode.coord_x : insertedNode.coord_y;

    while (node != null) {
      if (x_insertion)
        node.y_tree.insert(insertedNode.coord_x, insertedNode.coord_y, insertedNode.data, false);
  
      node.low = Math.min(node.low, currentKey);
      node.hi = Math.max(node.hi, currentKey);
      
      node = node.parent;
    }
  }


  /**
   * Trusts the children's own bounds to be current, so callers refresh lower nodes first.
   */
  private void updateBounds(Node node) {
  	if (node.isLeaf())
  		return;
  	
		node.low = node.leftChild.isLeaf()? node.leftChild.key : node.leftChild.low;
		node.hi = node.rightChild.isLeaf()? node.rightChild.key : node.rightChild.hi;
  }
  
  
  /**
   * Checks recursively that each inner node's low and hi match the extremes below it and that left
   * keys do not exceed right keys. It returns the stored bounds and only prints on a mismatch.
   */
  private int[] checkBounds(Node node, boolean isXTree) {
  	if (node.isLeaf())
  		return new int[] { node.key, node.key };
  	
  	int b1[] = checkBounds(node.leftChild, isXTree);
  	int b2[] = checkBounds(node.rightChild, isXTree);
  	
  	boolean ok = 
  		node.low == b1[0] && 
  		b1[0] <= b1[1] && 
  		b1[1] <= b2[0] && 
  		b2[0] <= b2[1] && 
  		node.hi == b2[1];
  	
  	if (!ok) {
  		System.out.println("BAD LOW:HI VALUE IN TREE");
  		System.out.println(isXTree);
  	}
  	
  	return new int[] { node.low, node.hi };
  }
}
