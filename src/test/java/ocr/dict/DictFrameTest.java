package ocr.dict;

import static expressions.Components.button;
import static expressions.Components.find;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.Stroke;

import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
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
            java.awt.Rectangle row = tree.getRowBounds(0);
            java.awt.Point at = tree.getLocationOnScreen();
            robot.mouseMove(at.x + row.x + row.width / 2, at.y + row.y + row.height / 2);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            robot.waitForIdle();
            JMenuItem insert = null;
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
        byte[] shipped = Files.readAllBytes(ocr);
        DictFrame frame = new DictFrame();
        // Train reports in a modal dialog: close it once it shows.
        Thread closer = new Thread(() -> {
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
            for (Object o : etalons.subList(0, 4)) {
                Item item = select(tree, ((Pattern) o).getId());
                Pattern pane = frame.etalonWindow[etalons.indexOf(o) % 2].getPattern();
                assertSame(item.patterns[etalons.indexOf(o) % 2], pane);
                for (Stroke s : ((Pattern) o).getStrokes()) {
                    pane.addStroke(s);
                }
            }
            closer.start();
            button(frame, "Train").doClick();
            closer.join();
            assertTrue(Files.size(ocr) > 0);

            select(tree, "1");
            button(frame, "Recognize").doClick();
            for (int x = 0; x < 2; x++) {
                String status = find(frame.etalonWindow[x], JLabel.class).getText();
                assertTrue(status.startsWith("1:") && status.contains(" 0:"), status);
            }
        } finally {
            Files.write(ocr, shipped);
            frame.dispose();
        }
    }
}
