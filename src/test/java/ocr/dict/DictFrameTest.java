/*
 * Exercises the dictionary window through real Swing components. A Robot right-click on the first
 * tree row must show a menu item starting with "Insert". Drawing four etalons into the two editing
 * panes, then pressing Train and Recognize, must write a non-empty ocr_data.ocr and show "1:"
 * first in both panes. Synthetic mouse events show that right-button drags add no points. The
 * shipped data file is restored and each frame disposed in finally blocks.
 */
package ocr.dict;

import static expressions.Components.button;
import static expressions.Components.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expressions.Components;
import expressions.DHWLoader;
import expressions.Pattern;
import expressions.Stroke;

import java.awt.Component;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import ocr.dict.Dictionary.Item;

import org.junit.jupiter.api.Test;

class DictFrameTest {

    /**
     * Walks the tree depth first and selects the first node whose Item id matches, returning that
     * Item. When no Item has the id it returns null and leaves the selection as it was.
     */
    private static Item select(JTree tree, String id) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() instanceof Item && ((Item) node.getUserObject()).id.equals(id)) {
                tree.setSelectionPath(new TreePath(node.getPath()));
                return (Item) node.getUserObject();
            }
        }
        return null;
    }

    @Test
    void aRightClickOnTheSelectedCategoryOffersToInsertASymbol() throws Exception {
        DictFrame frame = new DictFrame();
        Robot robot = new Robot();
        try {
            frame.setVisible(true);
            robot.waitForIdle();
            JTree tree = find(frame, JTree.class);
            tree.setSelectionRow(0);
            // Row bounds are relative to the tree, so the tree's screen location is added to aim
            // the Robot at the centre of row 0.
            java.awt.Rectangle row = tree.getRowBounds(0);
            java.awt.Point at = tree.getLocationOnScreen();
            robot.mouseMove(at.x + row.x + row.width / 2, at.y + row.y + row.height / 2);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            robot.waitForIdle();
            JMenuItem insert = null;
            // The popup may sit in a window of its own, so all windows are searched; once an item
            // is found, later windows are skipped.
            for (Window w : Window.getWindows()) {
                insert = insert != null ? insert : find(w, JMenuItem.class, i -> i.isShowing() && i.getText().startsWith("Insert"));
            }
            assertNotNull(insert);
        } finally {
            frame.dispose();
        }
    }

    @Test
    void trainsOnTheDrawnPatternsAndRecognizesThem() throws Exception {
        Path ocr = Paths.get("data/ocr_data.ocr");
        // Train is expected to write this file, so its original bytes are kept here and written
        // back in finally.
        byte[] shipped = Files.readAllBytes(ocr);
        DictFrame frame = new DictFrame();
        // Train reports in a modal dialog: close it once it shows.
        Thread closer = new Thread(() -> {
            // Polls up to 200 times with 50 ms sleeps, roughly ten seconds, then gives up, so the
            // join below cannot wait forever.
            for (int x = 0; x < 200; x++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof InfoDialog && w.isShowing()) {
                        w.dispose();
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        try {
            JTree tree = find(frame, JTree.class);
            List<?> etalons = DHWLoader.loadPatterns("data", "Etalons");
            // Etalon indexes 0 to 3 go to panes 0, 1, 0, 1. assertSame shows each pane edits the
            // item's pattern in that slot directly, so strokes added to the pane land in the
            // dictionary item.
            for (Object o : etalons.subList(0, 4)) {
                Item item = select(tree, ((Pattern) o).getId());
                Pattern pane = frame.etalonWindow[etalons.indexOf(o) % 2].getPattern();
                assertSame(item.patterns[etalons.indexOf(o) % 2], pane);
                for (Stroke s : ((Pattern) o).getStrokes()) {
                    pane.addStroke(s);
                }
            }
            // The closer starts right before the click because the modal dialog shown by Train
            // holds doClick until the closer disposes it.
            closer.start();
            button(frame, "Train").doClick();
            closer.join();
            assertTrue(Files.size(ocr) > 0);

            select(tree, "1");
            button(frame, "Recognize").doClick();
            // Both panes are checked, since the selected symbol has a pattern in each and
            // Recognize reports in each pane's label.
            for (int x = 0; x < 2; x++) {
                String status = find(frame.etalonWindow[x], JLabel.class).getText();
                assertTrue(status.startsWith("1:") && status.contains(" 0:"), status);
            }
        } finally {
            Files.write(ocr, shipped);
            frame.dispose();
        }
    }

    @Test
    void aDragWithTheRightButtonDrawsNothing() {
        DictFrame frame = new DictFrame();
        try {
            select(find(frame, JTree.class), "1");
            EtalonWindow.DrawingArea area = find(frame.etalonWindow[0], EtalonWindow.DrawingArea.class);
            // A left press at 10 dragged to 20 draws one stroke, and the right-button press, drag
            // and release at 40 to 50 must add nothing. A left click at 30 draws a one-point
            // stroke, hence "10,10 20,20 |30,30 |".
            int left = InputEvent.BUTTON1_DOWN_MASK, right = InputEvent.BUTTON3_DOWN_MASK;
            mouse(area, MouseEvent.MOUSE_PRESSED, left, 10, MouseEvent.BUTTON1);
            mouse(area, MouseEvent.MOUSE_DRAGGED, left, 20, MouseEvent.NOBUTTON);
            // Release events carry no down mask because no button is held once it is released.
            mouse(area, MouseEvent.MOUSE_RELEASED, 0, 20, MouseEvent.BUTTON1);
            mouse(area, MouseEvent.MOUSE_PRESSED, right, 40, MouseEvent.BUTTON3);
            mouse(area, MouseEvent.MOUSE_DRAGGED, right, 50, MouseEvent.NOBUTTON);
            mouse(area, MouseEvent.MOUSE_RELEASED, 0, 50, MouseEvent.BUTTON3);
            mouse(area, MouseEvent.MOUSE_PRESSED, left, 30, MouseEvent.BUTTON1);
            mouse(area, MouseEvent.MOUSE_RELEASED, 0, 30, MouseEvent.BUTTON1);
            Pattern pattern = frame.etalonWindow[0].getPattern();
            assertEquals("10,10 20,20 |30,30 |", Components.describe(pattern));
        } finally {
            frame.dispose();
        }
    }

    private static void mouse(Component area, int id, int modifiers, int at, int button) {
        // Events go straight to the component with x and y both set to at, so every point lies on
        // the diagonal; click count 1, not a popup trigger.
        area.dispatchEvent(new MouseEvent(area, id, 0, modifiers, at, at, 1, false, button));
    }
}
