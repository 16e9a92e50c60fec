/*
 * Edits a dictionary of handwritten symbol samples: a tree holds category nodes whose children
 * carry Item objects, and a grid of EtalonWindow panels shows and lets the user draw the patterns
 * of the selected item. Selecting a tree node hands that item's patterns to the panels, and popup
 * menus on categories and symbols insert, rename or remove items. Train walks the tree, gathers
 * every non-empty pattern tagged with its item's id, builds an ElasticWizard from them and writes
 * the samples to disk. Recognize then matches each panel's pattern against that wizard, so it is
 * enabled only after Train has run. Open and Save read and write ".dct" files and remember the
 * chosen file, which Train uses to name a second output file.
 */
package ocr.dict;

import expressions.Pattern;
import expressions.Utilities;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import merlin.util.MPattern;
import merlin.util.SamplesProvider;
import merlin.wizard.ElasticWizard;
import merlin.wizard.Wizard;
import ocr.dict.Dictionary.Item;

public class DictFrame extends JFrame implements TreeSelectionListener, ActionListener {

	/**
	 * One panel per pattern slot: panel x shows item.patterns[x] of the selected item and is
	 * labelled with the 1-based number x + 1.
	 */
	public EtalonWindow[] etalonWindow = new EtalonWindow[Dictionary.PATTERNS_COUNT];
	/**
	 * Built once in initPopups; categoryPopup offers insert, symbolPopup offers remove and rename,
	 * and all three items report back to actionPerformed.
	 */
	private JPopupMenu categoryPopup, symbolPopup;
	/**
	 * Null until Train runs; Recognize starts disabled and is enabled only after Train has set
	 * this, so recognizeButtonActionPerformed can rely on it.
	 */
	private ElasticWizard wizard;
	/**
	 * Last file picked in Open or Save, always ending in ".dct" because both force that suffix;
	 * null until then. Train derives the name of its second output file from it.
	 */
	private File lastOpenFile;

	/**
	 * Creates new form DictFrame
	 */
	public DictFrame() {
		initComponents();

		// Panels are laid out four per row: x = 5 gives sx = 1, sy = 1, the second column of the
		// second row.
		for (int x = 0; x < Dictionary.PATTERNS_COUNT; x++) {
			// Panels start with no pattern and no name, so each shows the "no symbol selected"
			// state until a symbol is selected.
			etalonWindow[x] = new EtalonWindow(x + 1, null);
			int sx = x % 4, sy = x / 4;
			GridBagConstraints constr = new GridBagConstraints();
			constr.gridx = sx;
			constr.gridy = sy;
			constr.insets = new Insets(5, 5, 0, 0);
			patternsPanel.add(etalonWindow[x], constr);
		}

		// add horizontal resizer
		GridBagConstraints constr = new GridBagConstraints();
		// An empty panel in column 4 with weightx 1 takes the spare width, so the pattern panels
		// are not spread apart when the frame is wide.
		constr.gridx = 4;
		constr.gridy = 0;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.weightx = 1.0;
		constr.gridheight = 1;
		patternsPanel.add(new JPanel(), constr);

		// add vertical resizer
		constr = new GridBagConstraints();
		constr.gridx = 0;
		// An empty panel with weighty 1 takes the spare height in the same way.
		constr.gridy = 2;
		constr.fill = GridBagConstraints.VERTICAL;
		constr.weighty = 1.0;
		constr.gridwidth = 1;
		patternsPanel.add(new JPanel(), constr);

		// Popup menus are built before the tree listener that shows them is installed.
		initPopups();

		// With asksAllowsChildren set, a node counts as a leaf only when it does not allow
		// children, so Item nodes created with allowsChildren false show as leaves while empty
		// categories still show as folders.
		dictTree.setModel(new DefaultTreeModel(Dictionary.createDefaultTree(), true));
		dictTree.addMouseListener(new MouseAdapter() {

			// Some systems report the popup trigger on the press, others on the release.
			@Override
			public void mousePressed(MouseEvent e) {
				mouseReleased(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// The menu follows the current selection, not the node under the pointer: an Item
				// node gets the symbol menu, a String node other than "root" gets the category
				// menu, and anything else gets none.
				if (e.isPopupTrigger())
				{
					TreePath selPath = dictTree.getSelectionPath();
					if (selPath == null) {
						return;
					}
					Object obj = ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
					JPopupMenu popup = null;
					if (obj instanceof Item) {
						popup = symbolPopup;
					} else if (obj instanceof String && !"root".equals(obj)) {
						popup = categoryPopup;
					}
					if (popup != null) {
						JComponent comp = (JComponent) e.getSource();
						popup.show(comp, e.getX(), e.getY());
					}
				}
			}
		});

		dictTree.addTreeSelectionListener(this);
	}

	/**
	 * Handles the three popup commands on the selected node, which is a category for "insert" and
	 * a symbol node for "rename" and "remove"; the popup only opens with a selection present.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {

		TreePath path = dictTree.getSelectionPath();
		DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) path.getLastPathComponent();

		if (ae.getActionCommand().equals("insert")) {
			// insert new item

			String name;
			// A null or empty name adds nothing.
			NameDialog dialog = new NameDialog(this, "Insert New Symbol");
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			name = dialog.getText();
			if (name != null && name.length() > 0) {
				Item item = new Item(name);
				// allowsChildren false makes the new symbol node a leaf under the tree model's
				// asksAllowsChildren rule.
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(item, false);
				dmtn.add(node);
				((DefaultTreeModel) dictTree.getModel()).nodeStructureChanged(dmtn);
			}

		} else if (ae.getActionCommand().equals("rename")) {
			//rename item

			Item item = (Item) dmtn.getUserObject();
			// The dialog starts with the current id so the user edits the existing name.
			NameDialog dialog = new NameDialog(this, "Rename Symbol", item.id);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			String name = dialog.getText();
			// An unchanged name is ignored, so no redraw or relabel happens.
			if (name != null && name.length() > 0 && !name.equals(item.id)) {
				item.id = name;
				dmtn.setUserObject(item);
				((DefaultTreeModel) dictTree.getModel()).nodeChanged(dmtn);
				// The panels always show the selected item, which is the one just renamed, so
				// every label takes the new name.
				for (int x = 0; x < Dictionary.PATTERNS_COUNT; x++) {
					etalonWindow[x].setEtalonName(name);
				}
			}

		} else if (ae.getActionCommand().equals("remove")) {
			// remove item
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) dmtn.getParent();
			// The symbol is removed by its index in the parent category.
			int nodeIndex = node.getIndex(dmtn);
			node.remove(nodeIndex);
			((DefaultTreeModel) dictTree.getModel()).nodeStructureChanged(dmtn);
			// The parent category is expanded again so its remaining symbols stay visible.
			if (node.getChildCount() > 0) {
				int row = dictTree.getRowForPath(path.getParentPath());
				dictTree.expandRow(row);
			}
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Clearing the selection or selecting a category passes nulls, which puts every panel into
		// its "no symbol selected" state.
		TreePath path = dictTree.getSelectionPath();
		DefaultMutableTreeNode node = path != null? (DefaultMutableTreeNode) path.getLastPathComponent() : null;
		Object elem = node != null? node.getUserObject() : null;
		if (elem instanceof Item) {
			Item item = (Item) elem;
			for (int x = 0; x < Dictionary.PATTERNS_COUNT; x++) {
				// item.patterns needs at least PATTERNS_COUNT entries; the panels receive the
				// item's own Pattern objects, so drawing in a panel changes the item in place.
				etalonWindow[x].setPattern(item.patterns[x], item.id);
			}
		} else {
			for (int x = 0; x < Dictionary.PATTERNS_COUNT; x++) {
				etalonWindow[x].setPattern(null, null);
			}
		}
	}

	/**
	 * Both menus dispatch through this frame's actionPerformed using the action commands "insert",
	 * "remove" and "rename".
	 */
	private void initPopups() {
		categoryPopup = new JPopupMenu();
		JMenuItem mi = new JMenuItem("Insert new symbol...");
		mi.addActionListener(this);
		mi.setActionCommand("insert");
		categoryPopup.add(mi);
		categoryPopup.setOpaque(true);
		categoryPopup.setLightWeightPopupEnabled(true);
		
		symbolPopup = new JPopupMenu();
		mi = new JMenuItem("Remove");
		mi.addActionListener(this);
		mi.setActionCommand("remove");
		symbolPopup.add(mi);
		mi = new JMenuItem("Rename...");
		mi.addActionListener(this);
		mi.setActionCommand("rename");
		symbolPopup.add(mi);
		symbolPopup.setOpaque(true);
		symbolPopup.setLightWeightPopupEnabled(true);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        buttonsPanel = new javax.swing.JPanel();
        recognizeButton = new javax.swing.JButton();
        trainButton = new javax.swing.JButton();
        emptySpaceLabel = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        eraseAllButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        dictTreeScrollPane = new javax.swing.JScrollPane();
        dictTree = new javax.swing.JTree();
        patternsScrollPane = new javax.swing.JScrollPane();
        patternsPanel = new javax.swing.JPanel();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        loadMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        createDefaultMenuItem = new javax.swing.JMenuItem();
        fileMenuSeparator = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();

        // Closing the window ends the whole process, the same as the Exit button and menu item.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Etalons Dictionary");

        mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3, 3));
        mainPanel.setLayout(new java.awt.BorderLayout());

        buttonsPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        buttonsPanel.setPreferredSize(new java.awt.Dimension(501, 37));
        buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        recognizeButton.setText("Recognize");
        // Disabled until Train has built the wizard that recognition uses.
        recognizeButton.setEnabled(false);
        recognizeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                recognizeButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(recognizeButton);

        trainButton.setText("Train");
        trainButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trainButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(trainButton);

        emptySpaceLabel.setText("           ");
        buttonsPanel.add(emptySpaceLabel);

        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(saveButton);

        eraseAllButton.setText("Erase All");
        eraseAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eraseAllButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(eraseAllButton);

        closeButton.setText("Exit");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(closeButton);

        mainPanel.add(buttonsPanel, java.awt.BorderLayout.PAGE_END);

        dictTreeScrollPane.setPreferredSize(new java.awt.Dimension(107, 322));

        // The root is hidden, so the top visible rows are the categories.
        dictTree.setRootVisible(false);
        dictTreeScrollPane.setViewportView(dictTree);

        mainPanel.add(dictTreeScrollPane, java.awt.BorderLayout.WEST);

        patternsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3, 3));
        patternsPanel.setLayout(new java.awt.GridBagLayout());
        patternsScrollPane.setViewportView(patternsPanel);

        mainPanel.add(patternsScrollPane, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        fileMenu.setText("File");

        loadMenuItem.setText("Open...");
        loadMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(loadMenuItem);

        saveMenuItem.setText("Save...");
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveMenuItem);

        createDefaultMenuItem.setText("Reset to Default");
        createDefaultMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createDefaultMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(createDefaultMenuItem);
        fileMenu.add(fileMenuSeparator);

        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setJMenuBar(menuBar);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        System.exit(0);
    }//GEN-LAST:event_exitMenuItemActionPerformed

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        System.exit(0);
    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * Appends ".dct" when the chosen name lacks it: "digits" becomes "digits.dct" and "a.txt"
     * becomes "a.txt.dct".
     */
    private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveMenuItemActionPerformed
        JFileChooser chooser = new JFileChooser();
    	FileNameExtensionFilter filter = new FileNameExtensionFilter("Etalons Dictionary Files", "dct");
    	chooser.setFileFilter(filter);
    	int returnVal = chooser.showSaveDialog(this);
    	if(returnVal == JFileChooser.APPROVE_OPTION) {
    		File file = chooser.getSelectedFile();
    		if (!file.getName().endsWith(".dct")) {
    			file = new File(file.getAbsolutePath() + '.' + "dct");
    		}
    		// Remembered before saving, so Train uses this name even for a dictionary that has
    		// only been saved.
    		lastOpenFile = file; 
			Dictionary.save(file, (DefaultMutableTreeNode) dictTree.getModel().getRoot());
    	}
    }//GEN-LAST:event_saveMenuItemActionPerformed

    private void loadMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadMenuItemActionPerformed
        JFileChooser chooser = new JFileChooser();
    	FileNameExtensionFilter filter = new FileNameExtensionFilter("Etalons Dictionary Files", "dct");
    	chooser.setFileFilter(filter);
    	int returnVal = chooser.showOpenDialog(this);
    	if(returnVal == JFileChooser.APPROVE_OPTION) {
    		File file = chooser.getSelectedFile();
    		// The same suffix rule as Save, so typing "digits" opens "digits.dct".
    		if (!file.getName().endsWith(".dct")) {
    			file = new File(file.getAbsolutePath() + '.' + "dct");
    		}
    		lastOpenFile = file;
    		TreeNode root = Dictionary.load(file);
    		dictTree.setModel(new DefaultTreeModel(root, true));
    		// Row 0 is the first category since the root is hidden; expanding it makes row 1 its
    		// first symbol when it has any, and selecting that row fires valueChanged, which fills
    		// the panels.
    		dictTree.expandRow(0);
    		dictTree.setSelectionRow(1);
    	}
    }//GEN-LAST:event_loadMenuItemActionPerformed

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
    	// The Save button runs the same file dialog and save as the menu item.
    	saveMenuItemActionPerformed(evt);
    }//GEN-LAST:event_saveButtonActionPerformed

    private void createDefaultMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createDefaultMenuItemActionPerformed
    	// Replaces the whole tree with the default one; lastOpenFile is kept, so a later Train
    	// still writes under the last dictionary name.
    	dictTree.setModel(new DefaultTreeModel(Dictionary.createDefaultTree(), true));
    }//GEN-LAST:event_createDefaultMenuItemActionPerformed

	/**
	 * Trains on the tree as it is now, so patterns drawn since the last Train are included.
	 */
	private void trainButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_trainButtonActionPerformed
		// collect data from tree
		List<Pattern> patterns = new ArrayList<Pattern>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) dictTree.getModel().getRoot();
		int size = root.getChildCount();
		// The walk covers exactly two levels: root children are categories and their children must
		// hold Item objects, otherwise the cast fails.
		for (int x = 0; x < size; x++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(x);
			int size2 = node.getChildCount();
			for (int y = 0; y < size2; y++) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) node.getChildAt(y);
				Item item = (Item) n.getUserObject();
				for (int z = 0; z < item.patterns.length; z++) {
					// Empty patterns are skipped, and each kept pattern is stamped with its item's
					// id, so every sample carries the name of its symbol.
					if (!item.patterns[z].isEmpty()) {
						item.patterns[z].setId(item.id);
						patterns.add(item.patterns[z]);
					}
				}
			}
		}

		// convert patterns to MPatterns, create wizard
		Vector<MPattern> mpatterns = new Vector<MPattern>();
		for (Pattern pat : patterns) {
			mpatterns.add(Utilities.toMPattern(pat));
		}
		// The wizard is built from the same provider that is written to disk, so the saved data
		// matches what Recognize uses.
		SamplesProvider provider = new SamplesProvider.FromList(mpatterns);
		wizard = new ElasticWizard(provider);
		
		// save data in default file
		File file = new File("data/ocr_data.ocr");
		// A relative path, resolved against the process working directory; it is written on every
		// Train.
		SamplesProvider.FromFile.write(provider, file);

		// save data in file with same name as dict, if a dict file was opened or saved
		if (lastOpenFile != null) {
			String name = lastOpenFile.getName();
			int index = name.lastIndexOf('.');
			// Because open and save force a ".dct" suffix, the dot is always found; for example
			// "digits.dct" gives "data/digits.ocr".
			name = name.substring(0, index) + ".ocr";
			// The second copy also goes under "data/".
			file = new File("data/" + name);
			SamplesProvider.FromFile.write(provider, file);
		}
		
		recognizeButton.setEnabled(true);
		
		// The message names only the last file written: the dictionary-named one when lastOpenFile
		// is set, otherwise the default file.
		String msg = "OCR data saved to: " + file.getAbsolutePath();
		JDialog dialog = new InfoDialog(this, msg);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}//GEN-LAST:event_trainButtonActionPerformed

	private void recognizeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_recognizeButtonActionPerformed
		// Only panels holding a non-empty pattern are matched; the others keep their status text.
		for (int x = 0; x < etalonWindow.length; x++) {
			Pattern pat = etalonWindow[x].getPattern();
			if (pat != null && !pat.isEmpty()) {
				MPattern mpat = Utilities.toMPattern(pat);
				Wizard.Result[] result = wizard.recognize(mpat);
				StringBuffer buf = new StringBuffer();
				// Lists at most the first three results as "id:distance " pairs, fewer when the
				// wizard returns fewer; two results give, for example, "a:0.5 b:1.2 ".
				for (int y = 0; y < Math.min(3, result.length); ++y) {
					buf.append(result[y].id);
					buf.append(':');
					buf.append(result[y].distance);
					buf.append(' ');
				}
				etalonWindow[x].setStatusText(buf.toString());
			}
		}
	}//GEN-LAST:event_recognizeButtonActionPerformed

	private void eraseAllButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eraseAllButtonActionPerformed
		// Erasing clears the patterns shown, which are the selected item's own objects, so its
		// samples are emptied in the dictionary too.
		for (int x = 0; x < etalonWindow.length; x++) {
			etalonWindow[x].eraseContent();
		}
	}//GEN-LAST:event_eraseAllButtonActionPerformed

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Runs on the event thread because invokeLater queues it there, as Swing
				// components require.
				DictFrame frame = new DictFrame();
				// OR-ing keeps the other state bits while adding the maximized state in both
				// directions.
				frame.setExtendedState(frame.getExtendedState() | DictFrame.MAXIMIZED_BOTH);
				frame.setVisible(true);
			}
		});
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton closeButton;
    private javax.swing.JMenuItem createDefaultMenuItem;
    private javax.swing.JTree dictTree;
    private javax.swing.JScrollPane dictTreeScrollPane;
    private javax.swing.JLabel emptySpaceLabel;
    private javax.swing.JButton eraseAllButton;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JSeparator fileMenuSeparator;
    private javax.swing.JMenuItem loadMenuItem;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JPanel patternsPanel;
    private javax.swing.JScrollPane patternsScrollPane;
    private javax.swing.JButton recognizeButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JButton trainButton;
    // End of variables declaration//GEN-END:variables
}
