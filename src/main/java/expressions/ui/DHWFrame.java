/*
 * Provides a Swing window for recognizing handwritten formulae, either from pattern files under
 * data/dhw or from strokes drawn with the mouse. Selecting a file loads its pattern, cached per
 * file, into the inner PatternArea. Recognize hands the current pattern to the shared Recognizer
 * on a background thread; the event thread then shows the derivation tree in ExprPanel and
 * flattens it into a list of AnnotationLine entries. The drawModeActive flag switches the view
 * between a loaded file and newly drawn strokes, and several handlers test it first. PatternArea
 * paints strokes, grid and result rectangles, and maps mouse positions back to strokes using the
 * scale and offsets from its latest paint.
 */
package expressions.ui;

import expressions.DHWLoader;
import expressions.Pattern;
import expressions.Rectangle;
import expressions.Stroke;
import expressions.Utilities;
import expressions.formulae.DerivationNode;
import expressions.formulae.NonTerminal;
import expressions.formulae.Production;
import expressions.formulae.Recognizer;
import expressions.formulae.Segment;
import expressions.formulae.SegmentsCollection;
import expressions.formulae.StrokesScanner;
import expressions.formulae.StrokesScannerTrainer;
import expressions.formulae.Terminal;
import expressions.trainer.AnnotationLine;
import expressions.trainer.Annotations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import merlin.util.SamplesProvider;
import merlin.wizard.ElasticWizard;
import merlin.wizard.Wizard;

/**
 * GUI frame for recognizing formulae from DHW files and drawn input.
 * 
 */
public class DHWFrame extends javax.swing.JFrame {
    
    /** Edit mode flag; always false. */
    private final boolean EDIT_MODE = false;
    
    /* common variables for the GUI */
    /** recognizer used in the GUI */
    private Recognizer recognizer;
    /** array of DHW files and the corresponding list index */
    private File dhwFiles[];
    /**
     * One wizard per OCR file shown in ocrFilesComboBox, in the same order, so a combo index
     * selects the wizard directly.
     */
    private Wizard wizards[];
    /** Store patterns corresponding to files for caching purposes */
    private Map fileToPattern = new WeakHashMap();
    /** data structure holding annotations for entire program */
    private Annotations annosMain;
    /** list of annotations for currently loaded DHW file */
    private List<AnnotationLine> annos;
    /** highest annotation id in use */
    private int annoCounter;
    /** annotation associated with the highlighted line in the UI */
    private AnnotationLine selectedAnno;
    /** name of file for current annotations */
    private String annoFileName;
    /** temporary annotation counter used when recognizing formulae */
    private int annoTempCounter;
    /* GUI specific stuff */
    private PatternArea patternArea;
    /**
     * Strokes collected in draw mode; replaced by a fresh Pattern on entering draw mode, on Clear,
     * and when a right-click removes a stroke.
     */
    private Pattern drawnPattern;
    /**
     * Shows the derivation tree of the latest result; setRoot with null empties it.
     */
    private ExprPanel exprPanel;
    /**
     * Wraps exprPanel and fills resultPanel; created in the constructor rather than in
     * initComponents.
     */
    private JScrollPane resultScrollPane;
    /** TRUE when draw mode is active */
    private boolean drawModeActive = false;
    /** thread used to search for the optimal expression */
    private Thread recognitionThread;
    private JButton addButton;
    private JTextField annoField;
    private JList annoList;
    private JButton clearButton;
    private JButton closeButton;
    private JPanel derivTreePanel;
    private JScrollPane derivTreeScrollPane;
    private JLabel derivationTreeLabel;
    private JToggleButton drawToggleButton;
    private JLabel filesLabel;
    private JList filesList;
    private JPanel filesListPanel;
    private JPanel filesPanel;
    private JScrollPane filesScrollPane;
    private JLabel inputLabel;
    private JLabel strokeLabel;
    private JLabel variableLabel;
    private JSplitPane resultSplitPane;
    private JSplitPane listsSplitPane;
    private JPanel leftButtonsPanel;
    private JButton maximizeResultButton;
    private JButton modifyButton;
    private JTextField nonterminalField;
    private JLabel ocrFileLabel;
    private JComboBox ocrFilesComboBox;
    private JPanel optionsPanel;
    private JPanel patternAreaPanel;
    private JButton recognizeButton;
    private JButton refreshButton;
    private JButton removeButton;
    private JPanel resultCompPanel;
    private JLabel resultLabel;
    private JPanel resultPanel;
    private JPanel rightButtonsPanel;
    private JButton saveButton;
    private JCheckBox showGridCheckBox;
    private JCheckBox showTerminalsCheckBox;
    private JTextField strokeNumberField;
    private JCheckBox thinPenCheckBox;
    private JCheckBox useGuideCheckBox;
    private JPanel viewPanel;

    /**
     * The steps run in a fixed order: initComponents creates every widget the rest of the
     * constructor touches, annosMain must exist before refreshDHWFiles, and the file list must be
     * filled before the first file is selected. Selecting index 0 fires filesListValueChanged
     * through the listener added in initComponents; with an empty list JList ignores that call and
     * the direct filesListValueChanged(null) below returns early because nothing is selected.
     */
    public DHWFrame(Recognizer recognizer) {
        this.recognizer = recognizer;
        initComponents();
        // Clear and Save apply only to drawn input, so they stay hidden until activateDrawMode
        // shows them.
        clearButton.setVisible(false);
        saveButton.setVisible(false);
        setPreferredSize(new Dimension(1200,800));
        
        // create inner panels
        patternArea = new PatternArea(recognizer);
        exprPanel   = new ExprPanel();

        // result scroll pane
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The result scroll pane takes the single cell of resultPanel's grid bag and, with both
        // weights at 1, all spare space in both directions.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        resultScrollPane = new javax.swing.JScrollPane(exprPanel);
        resultScrollPane.setPreferredSize(new Dimension(200, 100));
        resultScrollPane.setBorder(null);
        resultPanel.add(resultScrollPane, gridBagConstraints);
        
        // view area
        viewPanel.add(patternArea, BorderLayout.CENTER);

        // refresh the lists of files
        annosMain = new Annotations();
        // Nothing is selected yet at this point, so refreshDHWFiles does not read dhwFiles before
        // assigning it.
        refreshDHWFiles(); 
        
        // Init OCR classifiers
        initOCRClassifiers();

        // select the first file in the list
        filesList.setSelectedIndex(0);
        
        // add parameterless keypress listener for filesList
        filesList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                // In file mode, Enter starts recognition of the selected file.
                if (drawModeActive == false && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    recognizeButtonActionPerformed(null);
                }
                
                // Revalidating the list and both split panes makes them lay out again after the
                // key event.
                filesList.revalidate();
                resultSplitPane.revalidate();
                listsSplitPane.revalidate();
            }
        });
        
        // add parameterless mouse click listener for filesList
        filesList.addMouseListener(new MouseAdapter() {   
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // A double click in file mode starts recognition, as Enter does; in draw mode the
                // list is disabled and the flag check also blocks it.
                if (drawModeActive == false && e.getClickCount()>=2) {
                    recognizeButtonActionPerformed(null);
                }
            }
        });

        // update input fields
        filesListValueChanged(null);

        // hide annotation editing controls
        annoField.setVisible(false);
        addButton.setVisible(false);
        removeButton.setVisible(false);
        modifyButton.setVisible(false);
        useGuideCheckBox.setVisible(false);
        
        // pack must come before the divider fractions, since a proportional divider location is
        // computed from the split pane's current size.
        pack();

        // set original split locations manually
        resultSplitPane.setDividerLocation(0.67);
        listsSplitPane.setDividerLocation(0.5);
    }
    
    /**
     * Builds and lays out the widgets in a two-by-two grid: the pattern area panel top left,
     * taking all spare width and height; the right column with the files and derivation tree
     * lists, the result panel and the variable and stroke options; the bottom-left row with the
     * OCR choice, view options and action buttons; and the bottom-right row with Refresh, Draw and
     * Exit. Each listener only forwards to a handler method of the frame. annoField and the add,
     * remove and modify buttons and the guided recognition box are created and wired but not added
     * to any container here.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        refreshButton = new javax.swing.JButton();
        annoField = new javax.swing.JTextField();
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        useGuideCheckBox = new javax.swing.JCheckBox();
        patternAreaPanel = new javax.swing.JPanel();
        viewPanel = new javax.swing.JPanel();
        inputLabel = new javax.swing.JLabel();
        filesPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        nonterminalField = new javax.swing.JTextField();
        strokeNumberField = new javax.swing.JTextField();
        strokeLabel = new javax.swing.JLabel();
        variableLabel = new javax.swing.JLabel();
        showTerminalsCheckBox = new javax.swing.JCheckBox();
        resultSplitPane = new javax.swing.JSplitPane();
        listsSplitPane = new javax.swing.JSplitPane();
        filesListPanel = new javax.swing.JPanel();
        filesLabel = new javax.swing.JLabel();
        filesScrollPane = new javax.swing.JScrollPane();
        filesList = new javax.swing.JList();
        derivTreePanel = new javax.swing.JPanel();
        derivationTreeLabel = new javax.swing.JLabel();
        derivTreeScrollPane = new javax.swing.JScrollPane();
        annoList = new javax.swing.JList();
        resultCompPanel = new javax.swing.JPanel();
        resultPanel = new javax.swing.JPanel();
        resultLabel = new javax.swing.JLabel();
        maximizeResultButton = new javax.swing.JButton();
        leftButtonsPanel = new javax.swing.JPanel();
        recognizeButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        showGridCheckBox = new javax.swing.JCheckBox();
        thinPenCheckBox = new javax.swing.JCheckBox();
        ocrFilesComboBox = new javax.swing.JComboBox();
        ocrFileLabel = new javax.swing.JLabel();
        rightButtonsPanel = new javax.swing.JPanel();
        drawToggleButton = new javax.swing.JToggleButton();
        closeButton = new javax.swing.JButton();

        refreshButton.setText("Refresh");
        refreshButton.setToolTipText("Refreshes Files list");
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });

        addButton.setText("Add");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("Remove");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        modifyButton.setText("Modify");
        modifyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modifyButtonActionPerformed(evt);
            }
        });

        useGuideCheckBox.setText("Use Guided Recognition");

        // Closing the window ends the whole JVM, just as the Exit button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Formulae Recognizer");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        viewPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        viewPanel.setLayout(new java.awt.BorderLayout());

        inputLabel.setText("Input:");

        // The input label sits above viewPanel, which grows in both directions with the panel;
        // viewPanel later receives the PatternArea in its centre.
        GroupLayout patternAreaPanelLayout = new GroupLayout(patternAreaPanel);
        patternAreaPanel.setLayout(patternAreaPanelLayout);
        patternAreaPanelLayout.setHorizontalGroup(
            patternAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(patternAreaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(patternAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 776, Short.MAX_VALUE)
                    .addGroup(patternAreaPanelLayout.createSequentialGroup()
                        .addComponent(inputLabel)
                        .addContainerGap(742, Short.MAX_VALUE))))
        );
        patternAreaPanelLayout.setVerticalGroup(
            patternAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(patternAreaPanelLayout.createSequentialGroup()
                .addComponent(inputLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(viewPanel, GroupLayout.DEFAULT_SIZE, 1278, Short.MAX_VALUE))
        );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(patternAreaPanel, gridBagConstraints);

        // A preferred width of 250 keeps the right column narrow; its grid cell below has no
        // horizontal weight and fills only vertically, so the pattern area gets the extra width.
        filesPanel.setPreferredSize(new java.awt.Dimension(250, 1301));
        filesPanel.setLayout(new java.awt.GridBagLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        optionsPanel.setLayout(new java.awt.GridBagLayout());

        // Pressing Enter and leaving the field both apply the typed variable through
        // highlightInfo.
        nonterminalField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nonterminalFieldActionPerformed(evt);
            }
        });
        nonterminalField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                nonterminalFieldFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 1, 5);
        optionsPanel.add(nonterminalField, gridBagConstraints);

        strokeNumberField.setMinimumSize(new java.awt.Dimension(22, 22));
        strokeNumberField.setPreferredSize(new java.awt.Dimension(40, 22));
        // As with the variable field, Enter and focus loss both apply the typed stroke number
        // through highlightInfo.
        strokeNumberField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                strokeEntered(evt);
            }
        });
        strokeNumberField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                strokeNumberFieldFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        optionsPanel.add(strokeNumberField, gridBagConstraints);

        strokeLabel.setText("Stroke:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 5);
        optionsPanel.add(strokeLabel, gridBagConstraints);

        variableLabel.setText(" Variable:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 5);
        optionsPanel.add(variableLabel, gridBagConstraints);

        // Starts checked, so terminal rectangles are drawn after recognition until unchecked; each
        // change only repaints the pattern area, whose paint reads the box itself.
        showTerminalsCheckBox.setSelected(true);
        showTerminalsCheckBox.setText("Show Terminals");
        showTerminalsCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showTerminalsCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showTerminalsCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                showTerminalChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 5);
        optionsPanel.add(showTerminalsCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        filesPanel.add(optionsPanel, gridBagConstraints);

        resultSplitPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 3, 1, 3));
        // resizeWeight 0.66 gives about two thirds of any extra height to the lists above the
        // divider and the rest to the result panel.
        resultSplitPane.setDividerLocation(450);
        resultSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        resultSplitPane.setResizeWeight(0.66);
        listsSplitPane.setBorder(null);
        listsSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        listsSplitPane.setResizeWeight(0.5);
        filesLabel.setText("Files:");

        // Single selection keeps getSelectedIndex pointing at the one file the handlers load and
        // recognize.
        filesList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        filesList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                filesListValueChanged(evt);
            }
        });

        filesScrollPane.setViewportView(filesList);

        GroupLayout filesListPanelLayout = new GroupLayout(filesListPanel);
        filesListPanel.setLayout(filesListPanelLayout);
        filesListPanelLayout.setHorizontalGroup(
            filesListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filesListPanelLayout.createSequentialGroup()
                .addComponent(filesLabel)
                .addContainerGap(184, Short.MAX_VALUE))
            .addComponent(filesScrollPane, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
        );
        filesListPanelLayout.setVerticalGroup(
            filesListPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filesListPanelLayout.createSequentialGroup()
                .addComponent(filesLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filesScrollPane, GroupLayout.DEFAULT_SIZE, 199, Short.MAX_VALUE))
        );
        listsSplitPane.setLeftComponent(filesListPanel);

        derivationTreeLabel.setText("Derivation Tree:");
        derivationTreeLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        // Selecting an annotation line shows its text in annoField and focuses its strokes in the
        // pattern area.
        annoList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                annoListValueChanged(evt);
            }
        });

        derivTreeScrollPane.setViewportView(annoList);

        GroupLayout derivTreePanelLayout = new GroupLayout(derivTreePanel);
        derivTreePanel.setLayout(derivTreePanelLayout);
        derivTreePanelLayout.setHorizontalGroup(
            derivTreePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(derivTreePanelLayout.createSequentialGroup()
                .addComponent(derivationTreeLabel)
                .addContainerGap(122, Short.MAX_VALUE))
            .addGroup(derivTreePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(derivTreeScrollPane, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE))
        );
        derivTreePanelLayout.setVerticalGroup(
            derivTreePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(derivTreePanelLayout.createSequentialGroup()
                .addComponent(derivationTreeLabel)
                .addContainerGap(206, Short.MAX_VALUE))
            .addGroup(derivTreePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(derivTreePanelLayout.createSequentialGroup()
                    .addGap(21, 21, 21)
                    .addComponent(derivTreeScrollPane, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)))
        );
        listsSplitPane.setRightComponent(derivTreePanel);

        resultSplitPane.setTopComponent(listsSplitPane);

        resultPanel.setLayout(new java.awt.GridBagLayout());

        resultLabel.setText("Result:");

        maximizeResultButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
        maximizeResultButton.setText("^");
        maximizeResultButton.setPreferredSize(new java.awt.Dimension(24, 16));
        // Opens the current result in a separate, larger window; the button is shown only while a
        // result is displayed.
        maximizeResultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                maximizeResultButtonActionPerformed(evt);
            }
        });

        GroupLayout resultCompPanelLayout = new GroupLayout(resultCompPanel);
        resultCompPanel.setLayout(resultCompPanelLayout);
        resultCompPanelLayout.setHorizontalGroup(
            resultCompPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, resultCompPanelLayout.createSequentialGroup()
                .addComponent(resultLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 151, Short.MAX_VALUE)
                .addComponent(maximizeResultButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGroup(resultCompPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(resultPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE))
        );
        resultCompPanelLayout.setVerticalGroup(
            resultCompPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(resultCompPanelLayout.createSequentialGroup()
                .addGroup(resultCompPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(maximizeResultButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(resultLabel))
                .addContainerGap(772, Short.MAX_VALUE))
            .addGroup(resultCompPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(resultCompPanelLayout.createSequentialGroup()
                    .addGap(21, 21, 21)
                    .addComponent(resultPanel, GroupLayout.DEFAULT_SIZE, 768, Short.MAX_VALUE)))
        );
        resultSplitPane.setRightComponent(resultCompPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        filesPanel.add(resultSplitPane, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        getContentPane().add(filesPanel, gridBagConstraints);

        recognizeButton.setText("Recognize");
        recognizeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                recognizeButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        clearButton.setText("Clear");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        // Checked by default, matching PatternArea's initial gridVisible value of true.
        showGridCheckBox.setSelected(true);
        showGridCheckBox.setText("Show Grid");
        showGridCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showGridCheckBoxActionPerformed(evt);
            }
        });

        thinPenCheckBox.setText("Thin Pen");
        thinPenCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                thinPenCheckBoxActionPerformed(evt);
            }
        });

        // Each change of the chosen OCR file swaps the recognizer's wizard.
        ocrFilesComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ocrFilesComboBoxActionPerformed(evt);
            }
        });

        ocrFileLabel.setText("OCR File:");

        GroupLayout leftButtonsPanelLayout = new GroupLayout(leftButtonsPanel);
        leftButtonsPanel.setLayout(leftButtonsPanelLayout);
        leftButtonsPanelLayout.setHorizontalGroup(
            leftButtonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, leftButtonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(ocrFileLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ocrFilesComboBox, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                .addGap(42, 42, 42)
                .addComponent(showGridCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(thinPenCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 182, Short.MAX_VALUE)
                .addComponent(clearButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(recognizeButton))
        );
        leftButtonsPanelLayout.setVerticalGroup(
            leftButtonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(leftButtonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(leftButtonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(recognizeButton)
                    .addComponent(saveButton)
                    .addComponent(clearButton)
                    .addComponent(ocrFileLabel)
                    .addComponent(ocrFilesComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(showGridCheckBox)
                    .addComponent(thinPenCheckBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(leftButtonsPanel, gridBagConstraints);

        rightButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        drawToggleButton.setText("Draw");
        // A ChangeListener also fires on rollover and pressing, which is why the handler compares
        // the selection with drawModeActive before switching modes.
        drawToggleButton.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                drawToggleButtonStateChanged(evt);
            }
        });

        rightButtonsPanel.add(refreshButton);
        rightButtonsPanel.add(drawToggleButton);

        closeButton.setText("Exit");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        rightButtonsPanel.add(closeButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        getContentPane().add(rightButtonsPanel, gridBagConstraints);

        pack();
    }//GEN-END:initComponents
    
    /**
     * Keeps selectedAnno in step with the list selection. The field shows the line's text after
     * its first space, trimmed; a line reading "5 E 2 3" would show "E 2 3", and a line with no
     * space shows nothing. An index outside annos, including -1 for no selection, clears both the
     * field and the focused annotation in the pattern area.
     */
    private void annoListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_annoListValueChanged
        int index = annoList.getSelectedIndex();
        if (index >= 0 && index < annos.size()) {
            selectedAnno = annos.get(index);
            String text = selectedAnno.toString();
            int x = text.indexOf(' ');
            if (x > -1) {
                text = text.substring(x).trim();
            } else {
                text = "";
            }
            annoField.setText(text);
        } else {
            selectedAnno = null;
            annoField.setText("");
        }
        patternArea.setFocusedAnno(selectedAnno);
    }//GEN-LAST:event_annoListValueChanged

    private void modifyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_modifyButtonActionPerformed
        int index = annoList.getSelectedIndex();
        if (index < 0) return;
        AnnotationLine old = annos.get(index);
        // The new line is parsed from the field's text but keeps the old line's id, so references
        // to it by id stay valid.
        AnnotationLine anno = AnnotationLine.lineToAnno(annoField.getText().trim(), old.id);
        annos.set(index, anno);
        annoList.repaint();
    }//GEN-LAST:event_modifyButtonActionPerformed

    /**
     * After removal the same index is selected again, or the previous one if the last line was
     * removed: with three lines, removing index 2 leaves two and selects index 1, and removing the
     * only line selects -1.
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        int index = annoList.getSelectedIndex();
        if (index < 0) return;
        annos.remove(index);
        int newIndex = index;
        if (newIndex + 1 > annos.size()) newIndex--;
        annoList.setSelectedIndex(newIndex);
        refreshAnnotations();
    }//GEN-LAST:event_removeButtonActionPerformed

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        // The pre-increment gives the new, empty line an id one above the current annoCounter; the
        // line is appended at the end of annos and selected before the list model is rebuilt.
        AnnotationLine anno = new AnnotationLine(++annoCounter, "");
        annos.add(anno);
        annoList.setSelectedIndex(annos.size()-1);
        refreshAnnotations();
    }//GEN-LAST:event_addButtonActionPerformed

    /**
     * Flattens a derivation tree into annos in post-order and returns the id given to node, or -1
     * for a null node. Children are numbered before their parent, so a parent's line can list the
     * ids of its one or two children. For a production with two terminal children and a counter
     * starting at 0, the left terminal gets id 0, the right one 1, and the production line id 2
     * with elements [0, 1]. Callers reset annos and annoTempCounter before the first call.
     */
    private int collectAnnos(DerivationNode node) {
        if (node == null) return -1;

        // A terminal records the indices of its strokes: a stroke bit set {0, 2} yields elements
        // [0, 2].
        if (node.variable instanceof Terminal) {
            BitSet set = node.segment.strokeBitSet;
            int index = 0;
            // cardinality counts the set bits, so the array has exactly one slot per stroke,
            // filled in ascending index order by the loop below.
            int[] elems = new int[set.cardinality()];
            for (int x = 0; x < set.length(); x++) {
                if (set.get(x)) {
                    elems[index] = x;
                    index++;
                }
            }
            try {
            annos.add(new AnnotationLine(annoTempCounter, node.variable.getId(), elems));
            } catch (NullPointerException e) {
                System.out.println("hit");
            }
            annoTempCounter++;
            return annoTempCounter-1;
        }

        // Each child is a segment that can hold several derivation nodes; findDerivationNode picks
        // the one for the production's matching right-side variable.
        DerivationNode left = node.child_one.findDerivationNode(node.production.getRightSide_1());
        int leftNum = collectAnnos(left);
        int rightNum = -1;
        if (node.child_two != null) {
            DerivationNode right = node.child_two.findDerivationNode(node.production.getRightSide_2());
            rightNum = collectAnnos(right);
        }
        // A single-child production lists only the left id; a right child that came back as -1 is
        // also left out.
        int[] nums = rightNum>=0 ? new int[]{leftNum, rightNum} : new int[]{leftNum};
        annos.add(new AnnotationLine(annoTempCounter, node.production.toString(), nums));
        annoTempCounter++;
        return annoTempCounter-1;
    }

    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        // Resets drawn input: empties the annotations, starts a new blank drawnPattern, clears
        // every focus and the displayed result, and hides the maximize button, which needs a
        // result.
        annos = new ArrayList();
        annoList.repaint();
        this.drawnPattern = new Pattern();
        patternArea.setPattern(drawnPattern);
        patternArea.setFocusedStroke(null);
        patternArea.setFocusedAnno(null);
        patternArea.repaint();
        exprPanel.setRoot(null, null);
        maximizeResultButton.setVisible(false);
        exprPanel.repaint();
    }//GEN-LAST:event_clearButtonActionPerformed

    private void drawToggleButtonStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_drawToggleButtonStateChanged
        // Rollover, arming and pressing change the button too; only its selection sets the mode.
        if (drawToggleButton.isSelected() == drawModeActive) return;
        // Entering draw mode starts a new empty pattern; leaving it shows the selected file again.
        if (!drawModeActive) activateDrawMode();
        else deactivateDrawMode();
    }//GEN-LAST:event_drawToggleButtonStateChanged

    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
        refreshDHWFiles();
    }//GEN-LAST:event_refreshButtonActionPerformed

    private void showTerminalChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_showTerminalChanged
        // PatternArea.paint reads the checkbox directly, so a repaint is all a change needs.
        patternArea.repaint();
    }//GEN-LAST:event_showTerminalChanged

    private void strokeNumberFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_strokeNumberFieldFocusLost
        // Leaving the stroke field and pressing Enter in it lead to the same update of both focus
        // values.
        highlightInfo();
    }//GEN-LAST:event_strokeNumberFieldFocusLost

    private void strokeEntered(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_strokeEntered
        highlightInfo();
    }//GEN-LAST:event_strokeEntered

    private void nonterminalFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_nonterminalFieldFocusLost
        highlightInfo();
    }//GEN-LAST:event_nonterminalFieldFocusLost

    private void nonterminalFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nonterminalFieldActionPerformed
        highlightInfo();
    }//GEN-LAST:event_nonterminalFieldActionPerformed
    
    /**
     * Picks the input, either the selected file's pattern or drawnPattern, then starts a
     * background thread that runs the recognizer and hands the result to the event thread. The
     * frame's lock makes checking recognitionThread and starting a new one a single step, so a
     * click while a run is alive is ignored. The input is taken before that check, so a selected
     * file is read and cached even when no new run starts.
     */
    private void recognizeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_recognizeButtonActionPerformed
        synchronized (this) {
            final Pattern input;
            if (drawModeActive == false) {
                // get file name from highlighted item
                int selIndex = filesList.getSelectedIndex();
                // With no file selected in file mode there is nothing to recognize.
                if (selIndex == -1) return;
                File inputFile = dhwFiles[selIndex];
                input = getPattern(inputFile);
            } else input = drawnPattern;

            // don't start a new thread if a thread is already running
            if (recognitionThread != null && recognitionThread.isAlive())
                return;

            recognitionThread = new Thread() {
                public void run() {
                    StrokesScanner scanner;
                    // Guided recognition gives the recognizer a trainer scanner built on
                    // annosMain; otherwise the recognizer keeps whatever scanner it already has,
                    // including a trainer set by an earlier guided run.
                    if (useGuideCheckBox.isSelected()) {
                        scanner = new StrokesScannerTrainer(recognizer, annosMain);
                        recognizer.setStrokesScanner(scanner);
                    }

                    // Tells the result panel a run is in progress; the Runnable below turns this
                    // off again.
                    exprPanel.setRecognitionRunning(true);

                    // The finally block re-enables the button even if recognize throws; in that
                    // case the result update below does not run.
                    try {
                        recognizeButton.setEnabled(false);
                        // perform the recognition
                        recognizer.recognize(input);
                    } finally {
                        recognizeButton.setEnabled(true);
                    }
                    // Read on this thread right after recognize returns and passed to the event
                    // thread through a final local.
                    final DerivationNode result = recognizer.getResult();
                    // now update user interface, on the event thread that paints it
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            exprPanel.setRecognitionRunning(false);
                            patternArea.setRecognized(true);
                            exprPanel.setRoot(result, null);
                            maximizeResultButton.setVisible(true);

                            // The annotation list is rebuilt from the new tree with ids counted
                            // from 0, replacing any earlier lines.
                            annos = new ArrayList();
                            annoTempCounter = 0;
                            collectAnnos(result);
                            refreshAnnotations();
                        }
                    });
                }
            };
            recognitionThread.start();
        }
    }//GEN-LAST:event_recognizeButtonActionPerformed
    
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // Ends the JVM at once, without closing windows or saving anything first.
        System.exit(0);
    }//GEN-LAST:event_closeButtonActionPerformed
    
    /**
     * Loads the newly selected file into the view and clears everything tied to the previous
     * input: annotations, stroke and annotation focus, and the displayed result with its maximize
     * button. In draw mode, or with no selection, the view is left as it is.
     */
    private void filesListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_filesListValueChanged
        if (drawModeActive) return;

        int index = filesList.getSelectedIndex();
        if (index < 0) return;
        annos = new ArrayList();
        annoList.repaint();
        patternArea.setPattern(getPattern(dhwFiles[index]));
        patternArea.setFocusedStroke(null);
        patternArea.setFocusedAnno(null);
        patternArea.repaint();
        exprPanel.setRoot(null, null);
        maximizeResultButton.setVisible(false);
        exprPanel.repaint();
        
    }//GEN-LAST:event_filesListValueChanged
    
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        // Hands the current drawnPattern to SaveDialog, placed relative to this frame.
        SaveDialog dialog = new SaveDialog(this, true, this.drawnPattern);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }//GEN-LAST:event_saveButtonActionPerformed
    
    /**
     * Shows the latest result in a separate window, in a new ExprPanel sized like the embedded
     * one. The window is placed 5 pixels inside the main frame's top-right corner: with the frame
     * at (100, 50), 1200 wide, and a 400-wide result window, it lands at (895, 55).
     */
    private void maximizeResultButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_maximizeResultButtonActionPerformed
        ExprPanel exPanel = new ExprPanel();
        exPanel.setRoot(recognizer.getResult(), null);
        exPanel.setPreferredSize(exprPanel.getPreferredSize());
        ResultFrame frame = new ResultFrame(exPanel);
        // place window frame on the main window, top right
        Dimension frameDim = frame.getSize();
        Dimension dim = getSize();
        Point point = getLocation();
        frame.setLocation(new Point(point.x + dim.width - frameDim.width - 5, point.y + 5));
        frame.setVisible(true);
    }//GEN-LAST:event_maximizeResultButtonActionPerformed
    
    private void showGridCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showGridCheckBoxActionPerformed
        // The pattern area repaints only when the value actually changes.
        patternArea.setGridVisible(showGridCheckBox.isSelected());
    }//GEN-LAST:event_showGridCheckBoxActionPerformed
    
    private void thinPenCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_thinPenCheckBoxActionPerformed
        patternArea.setThinPen(thinPenCheckBox.isSelected());
    }//GEN-LAST:event_thinPenCheckBoxActionPerformed
    
    private void ocrFilesComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ocrFilesComboBoxActionPerformed
        // The combo index is the position in wizards, since initOCRClassifiers fills both in the
        // same order.
        recognizer.setWizard(wizards[ocrFilesComboBox.getSelectedIndex()]);
    }//GEN-LAST:event_ocrFilesComboBoxActionPerformed
    
    /* ================= NON GUI METHODS ================= */
    
    /** Get Pattern instance for given file. */
    private Pattern getPattern(File file) {
        // A cached pattern is reused. Otherwise the file is read by its suffix, a case-sensitive
        // .pat through Utilities.readPattern and anything else through DHWLoader, and the result
        // is stored under the File.
        Pattern pattern = (Pattern)fileToPattern.get(file);
        if (pattern == null) {
            String fileName = file.getName();
            if (fileName.endsWith(".pat"))
                pattern = Utilities.readPattern(file);
            else
                pattern = DHWLoader.read(file);
            fileToPattern.put(file, pattern);
        }
        return pattern;
    }
    
    /** Extract OCR information and populate ocrFilesComboBox */
    private void initOCRClassifiers() {
        // Lists the OCR files in the data folder, leaving out ocr_data.ocr itself, and builds one
        // ElasticWizard per file. The file whose byte length equals that of data/ocr_data.ocr
        // becomes the default choice; if several match, the last one wins, and if none match, the
        // first file is used.
        String folder = "data";
        File dir = new File(folder);
        FileFilter filter = new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) return false;
                String name = pathname.getName().toLowerCase();
                return name.endsWith("ocr") && !name.endsWith("ocr_data.ocr");
            }
        };
        File[] files = dir.listFiles(filter);
        // listFiles returns null when the folder is missing or unreadable; an empty array keeps
        // the loop and the combo model valid.
        if (files == null) files = new File[0];
        File defaultOCRFile = new File(folder + "/ocr_data.ocr");
        // File.length returns 0 for a missing file, so in that case only empty OCR files would
        // count as a match.
        long length = defaultOCRFile.length();
        int selectedIndex = 0;
        String[] names = new String[files.length];
        wizards = new Wizard[files.length];
        for (int x=0; x<files.length; x++) {
            if (files[x].length() == length)
                selectedIndex = x;
            SamplesProvider provider = new SamplesProvider.FromFile(files[x]);
            wizards[x] = new ElasticWizard(provider);
            names[x] = files[x].getName();
        }
        ocrFilesComboBox.setModel(new DefaultComboBoxModel(names));
        // With no OCR file there is nothing to select, and the recognizer keeps its wizard.
        if (files.length == 0) return;
        ocrFilesComboBox.setSelectedIndex(selectedIndex);
        recognizer.setWizard(wizards[selectedIndex]);
    }

    /** Refresh all DHW files */
    public void refreshDHWFiles() {
        // get the list of .dhw and .pat files
        int index = filesList.getSelectedIndex();
        // The selected name is remembered because setModel below replaces the list model and JList
        // drops the selection with it; the same name is selected again if it is still listed.
        String selectedFileName = index>-1 ? dhwFiles[index].getName() : null;
        String root = "data/dhw";
        File dir = new File(root);
        FileFilter filter = new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) return false;
                String name = pathname.getName().toLowerCase();
                // Matching uses the lowercased name, so upper-case DHW and PAT suffixes are listed
                // too.
                return name.endsWith("dhw") || name.endsWith("pat");
            }
        };
        File[] files = dir.listFiles(filter);
        // a missing folder lists nothing
        if (files == null) files = new File[0];
        dhwFiles = new File[files.length];
        int selectedIndex = -1;
        for (int x=0; x<files.length; x++) {
            dhwFiles[x] = files[x];
            if (files[x].getName().equals(selectedFileName))
                selectedIndex = x;
        }
        // Refresh visual list
        filesList.setModel(new javax.swing.AbstractListModel() {
            public Object getElementAt(int index) {
                return dhwFiles[index].getName();
            }
            public int getSize() {
                return dhwFiles.length;
            }
        });
        // Reselecting fires filesListValueChanged, which reloads the view for that file; when the
        // old file is gone nothing is selected and the view keeps its last pattern.
        if (selectedIndex > -1) filesList.setSelectedIndex(selectedIndex);
        filesList.revalidate();
    }

    private void loadAnnotations() {
        int index = filesList.getSelectedIndex();
        annoCounter = 0;
        annoFileName = null;
        if (index >= 0) {
            String name = dhwFiles[index].getPath();
            // The annotation file sits next to the input, with the last four characters replaced.
            // For example, data/dhw/a1.dhw becomes data/dhw/a1.txt. This assumes a three-letter
            // extension.
            name = name.substring(0, name.length()-4) + ".txt";
            annoFileName = name;
            File file = new File(name);
            annosMain.load(file);
            for (AnnotationLine aLine : annos)
                if (aLine.id > annoCounter) annoCounter = aLine.id;
        }
        annos = annosMain.getAnnotations();
        refreshAnnotations();
    }

    private void saveAnnotations() {
        if (annoFileName != null) {
            annosMain.save();
        }
    }

    private void refreshAnnotations() {
        // Replaces the model with one that reads annos on each call; after annos is reassigned
        // this must run for the list to size and show the new lines.
        annoList.setModel(new javax.swing.AbstractListModel() {
            public Object getElementAt(int index) {
                return annos.get(index).toString();
            }
            public int getSize() {
                return annos.size();
            }
        });
        annoList.revalidate();
    }

    /**
     * Copies both option fields into the pattern area. Surrounding spaces are trimmed, and a blank
     * field becomes null, which clears the focused variable or the focused stroke.
     */
    private void highlightInfo() {
        String symbol = nonterminalField.getText();
        if (symbol != null) symbol = symbol.trim();
        if (symbol.length() == 0) symbol = null;
        patternArea.setFocusedVariable(symbol);
        String text = strokeNumberField.getText();
        if (text != null) text = text.trim();
        if (text.length() == 0) text = null;
        patternArea.setFocusedStroke(text);
    }
    
    /**
     * Adds the focused stroke to the selected annotation's elements, or removes it if already
     * there; the element list is edited in place, then the annotation list repaints. remove is
     * given an Integer so it removes that value, not the element at that position. Without a
     * selected annotation or a focused stroke nothing changes.
     */
    public void toggleStroke() {
        int stroke = patternArea.getFocusedStrokeNumber();
        if (selectedAnno == null || stroke == -1) return;
        List elems = selectedAnno.getElements();
        if (elems.contains(stroke))
            elems.remove(Integer.valueOf(stroke));
        else
            elems.add(stroke);
        annoList.repaint();
    }
    
    public void activateDrawMode() {
        // Switches the view to a fresh empty pattern for drawing, shows Clear and Save, and
        // disables the files list so the selection cannot change while drawing.
        drawModeActive = true;
        clearButton.setVisible(true);
        saveButton.setVisible(true);
        filesList.setEnabled(false);
        this.drawnPattern = new Pattern();
        patternArea.setPattern(drawnPattern);
    }
    
    public void deactivateDrawMode() {
        // Hides the drawing buttons, re-enables the files list and calls the selection handler so
        // the view shows the selected file again instead of the drawing.
        drawModeActive = false;
        clearButton.setVisible(false);
        saveButton.setVisible(false);
        filesList.setEnabled(true);
        filesListValueChanged(null);
    }
    
    /* ================= GUI CLASSES ================= */
    
    public class PatternArea extends JPanel {
        /**
         * Scale from pattern to screen coordinates; paint sets it before drawing, and
         * getClosestStroke reuses the value from the last paint.
         */
        private double ZOOM = 0.2;

        /**
         * paint overwrites both offsets: centred values in file mode, 0 in draw mode.
         */
        private int SX = 10; // extra space around the selected pattern
        private int SY = 10;

        private Pattern pattern;
        /**
         * Points of the stroke being drawn, in screen pixels; null after setPattern until the next
         * left press.
         */
        private Vector<expressions.Point> drawnPoints;
        private Recognizer recognizer;
        private boolean recognized = false;
        private boolean gridVisible = true;
        private boolean thinPenUsed = false;
        /**
         * The index of the focused stroke in the pattern, or -1 when none is focused.
         */
        private int focusedStrokeNumber = -1;
        private String focusedVariable = null;
        /**
         * Screen position of each marker drawn by drawNonTerminalRectangles, mapped to its
         * derivation node; cleared whenever the focused variable changes.
         */
        private Map<expressions.Point, DerivationNode> focusedPoints = new HashMap();
        private DerivationNode focusedNode = null;
        private AnnotationLine focusedAnno = null;
        
        /**
         * Mouse events go to the do methods below, which handle both drawing strokes and choosing
         * a stroke.
         */
        PatternArea(Recognizer recognizer) {
            setBackground(Color.WHITE);
            this.recognizer = recognizer;
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    doMouseClicked(evt);
                }
                
                public void mousePressed(MouseEvent evt) {
                    doMousePressed(evt);
                }
                
                public void mouseReleased(MouseEvent evt) {
                    doMouseReleased(evt);
                }
            });
            addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent evt) {
                    doMouseDragged(evt);
                }
            });
        }
        
        /**
         * A new pattern drops any half-drawn points and the recognized flag, so result rectangles
         * from an earlier run are not drawn over it.
         */
        public void setPattern(Pattern pattern) {
            this.pattern = pattern;
            drawnPoints = null;
            recognized = false;
        }
        
        public boolean isGridVisible() {
            return gridVisible;
        }
        
        public void setGridVisible(boolean visible) {
            if (gridVisible != visible) {
                gridVisible = visible;
                repaint();
            }
        }
        
        public void setThinPen(boolean isThin) {
            if (thinPenUsed != isThin) {
                thinPenUsed = isThin;
                repaint();
            }
        }
        
        /**
         * Scales the pattern's bounding box to fill 90 percent of the panel along its tighter
         * side. For an 800 by 600 panel and a 2000 by 1000 box, zoomX is 720/2000 = 0.36 and zoomY
         * is 540/1000 = 0.54, so ZOOM becomes 0.36. A zero-width or zero-height box gives an
         * infinite ratio on that axis, leaving the other axis to decide.
         */
        public void computeZoom() {
            if (pattern==null) return;
            Dimension dim = getSize();
            Rectangle rect = pattern.getBoundingBox();
            double zoomX = (double)dim.width * 0.9 / rect.width;
            double zoomY = (double)dim.height * 0.9 / rect.height;
            this.ZOOM = Math.min(zoomX, zoomY);
        }
        
        public void setRecognized(boolean recognized) {
            // Turning this on makes paint draw the result rectangles from the recognizer.
            this.recognized = recognized;
            repaint();
        }
        
        /**
         * Clearing focusedPoints drops the markers of the previous variable; the repaint records
         * them again for the new one.
         */
        public void setFocusedVariable(String symbol) {
            this.focusedVariable = symbol;
            focusedPoints.clear();
            repaint();
        }
        
        /**
         * A null text clears the focus (-1), a number such as "12" focuses stroke 12, and
         * unparsable text is ignored, leaving the focus as it was. A repaint happens only when the
         * number changes.
         */
        public void setFocusedStroke(String text) {
            int number = 0;
            if (text == null) number = -1;
            else try {
                number = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return;
            }
            if (getFocusedStrokeNumber() != number) {
                focusedStrokeNumber = number;
                repaint();
            }
        }
        
        public void setFocusedAnno(AnnotationLine anno) {
            focusedAnno = anno;
            repaint();
        }
        
        /**
         * Paints in layers: the grid, then, once recognized, the result rectangles, then the
         * stroke being drawn, and last the pattern itself, so strokes appear over the rectangles.
         * SX, SY and ZOOM are set here on each paint and later reused to map mouse clicks to
         * strokes.
         */
        public void paint(Graphics g) {
            super.paint(g);
            Color color = g.getColor();
            if (gridVisible) {
                int w = getWidth();
                int h = getHeight();
                // Grid lines are 20 pixels apart in a light blue, the first at x = 19 and y = 19,
                // stopping before the last pixel column and row.
                final int MESH_SIZE = 20;
                
                g.setColor(new Color(220,220,255));
                for (int x = MESH_SIZE-1; x < w-1; x += MESH_SIZE)
                    g.drawLine(x, 0, x, h-1);
                for (int y = MESH_SIZE-1; y < h-1; y += MESH_SIZE)
                    g.drawLine(0, y, w-1, y);
            }
            // Without a pattern only the grid is shown.
            if (pattern == null) return;
            
            // compute zoom
            if (DHWFrame.this.drawModeActive == false) {
                // In file mode the pattern is scaled to fit and centred: with a 0.36 zoom, an
                // 800-wide panel and a 2000-wide box, SX is (800 - 720) / 2 = 40.
                computeZoom();
                SX = (int)((getWidth() - ((double)pattern.getBoundingBox().width)*ZOOM)/2);
                SY = (int)((getHeight() - ((double)pattern.getBoundingBox().height)*ZOOM)/2);
            } else {
                // In draw mode screen and pattern coordinates coincide, matching the raw mouse
                // coordinates that doMousePressed stores.
                SX = 0;
                SY = 0;
                ZOOM = 1;
            }
            
            // Result rectangles are green for terminals of the best derivation, blue for every
            // segment holding the focused variable, and orange for the focused node.
            if (recognized) {
                g.setColor(Color.GREEN);
                if (DHWFrame.this.showTerminalsCheckBox.isSelected())
                    drawTerminalRectangles(g, recognizer.getResult());
                if (focusedVariable != null) {
                    g.setColor(Color.BLUE);
                    drawNonTerminalRectangles(g, recognizer.getSegments().getAllSegments(),
                        focusedVariable);
                    if (focusedNode != null) {
                        g.setColor(Color.ORANGE);
                        drawDerivationNode(g, focusedNode);
                    }
                }
            }
            g.setColor(Color.BLUE);
            // The stroke still being drawn is painted as connected line segments and needs at
            // least two points to show.
            if (drawModeActive && drawnPoints!=null && drawnPoints.size()>1) {
                expressions.Point curp = drawnPoints.firstElement();
                expressions.Point newp;
                for (int j = 1; j < drawnPoints.size(); j++) {
                    newp = drawnPoints.elementAt(j);
                    g.drawLine((int)(SX + curp.x*ZOOM), (int)(SY + curp.y*ZOOM),
                        (int)(SX + newp.x*ZOOM), (int)(SY + newp.y*ZOOM));
                    curp = newp;
                }
            }
            // Strokes of the focused annotation are passed to Pattern.paint along with the focused
            // stroke number; the thin-pen option turns off the last boolean flag.
            Set<Integer> annoStrokes = AnnotationLine.getStrokeNumbers(annos, focusedAnno);
            pattern.paint(g, SX, SY, ZOOM, !this.thinPenUsed, this.getFocusedStrokeNumber(), annoStrokes);
            // Restores the colour the Graphics had on entry.
            g.setColor(color);
        }
        
        public void doMouseClicked(MouseEvent evt) {
            // In draw mode a right-click removes the stroke closest to the pointer; a right-click
            // then also toggles the focused stroke in the selected annotation. Any other button
            // focuses the closest stroke and mirrors its number in the stroke field.
            if (drawModeActive && evt.getButton() == MouseEvent.BUTTON3) {
                // find stroke closest to mouse coords
                double sx = evt.getPoint().getX();
                double sy = evt.getPoint().getY();
                int strokeNum = getClosestStroke(sx, sy); 
                if (strokeNum < 0) return;
                
                // remove that stroke, create new pattern without this stroke
                Pattern pat = new Pattern();
                int x = 0;
                for (Stroke stroke : drawnPattern.getStrokes()) {
                    if (strokeNum != x)
                        pat.addStroke(stroke);
                    x++;
                }
                DHWFrame.this.drawnPattern = pat;
                setPattern(DHWFrame.this.drawnPattern);
                repaint();
            }
            
            // With no selected annotation or no focused stroke, toggleStroke changes nothing.
            if (evt.getButton() == MouseEvent.BUTTON3) {
                DHWFrame.this.toggleStroke();
                return;
            }
            // get mouse coordinates and compute closest stroke
            double sx = evt.getPoint().getX();
            double sy = evt.getPoint().getY();
            int strokeNum = getClosestStroke(sx, sy);
            // Update focus only when stroke different from current
            if (strokeNum != getFocusedStrokeNumber()) {
                focusedStrokeNumber = strokeNum;
                strokeNumberField.setText(strokeNum != -1 ? ""+strokeNum : "");
                repaint();
            }
        }

        public void doMousePressed(MouseEvent evt) {
            // A left press starts collecting points for a new stroke; other buttons and file mode
            // are ignored.
            if (drawModeActive == false) return;

            if (evt.getButton() == MouseEvent.BUTTON1) {
                if (drawnPoints == null) drawnPoints = new Vector();
                drawnPoints.add(new expressions.Point(evt.getX(), evt.getY()));
                repaint();
            }
        }
        public void doMouseReleased(MouseEvent evt) {
            if (drawModeActive == false) return;

            // Releasing the left button turns the collected points into a new stroke of
            // drawnPattern and starts an empty point list for the next one.
            if (evt.getButton() == MouseEvent.BUTTON1) {
                if (drawnPoints.size() > 0) {
                    drawnPattern.addStroke(new Stroke(drawnPoints));
                    repaint();
                }
                drawnPoints = new Vector();
            }
        }
        public void doMouseDragged(MouseEvent evt) {
            if (drawModeActive == false)
                return;

            // Only a left-button drag draws, as only that button starts and ends a stroke.
            if (drawnPoints != null && (evt.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0)
                drawnPoints.add(new expressions.Point(evt.getX(), evt.getY()));
            repaint();
        }

        /**
         * Searches every point of every stroke in screen coordinates from the last paint's SX, SY
         * and ZOOM, and returns the index of the stroke holding the nearest point. With ZOOM 0.5
         * and SX 40, a point at x = 100 lies at screen x 90. On equal distances the earlier stroke
         * wins because the comparison is strict, and -1 comes back when the pattern has no points.
         */
        private int getClosestStroke(double sx, double sy) {
            double minDist = Double.POSITIVE_INFINITY;
            int strokeNum = -1;

            int x = 0;
            for (Stroke stroke : pattern.getStrokes()) {
                for (expressions.Point p : stroke.getPoints()) {
                    int px = SX + (int)(p.x*ZOOM);
                    int py = SY + (int)(p.y*ZOOM);
                    double dx = sx - px;
                    double dy = sy - py;
                    double dist = Math.sqrt(dx*dx + dy*dy);
                    if (dist < minDist) {
                        minDist = dist;
                        strokeNum = x;
                    }
                }
                x++;
            }
            return strokeNum;
        }

        private void drawAllTerminals(Graphics g) {
            SegmentsCollection segments = this.recognizer.getSegments();
            java.util.Iterator iter = segments.getAllSegments().iterator();
            
            while (iter.hasNext()) {
                Segment seg = (Segment) iter.next();
                java.util.Iterator it =
                    seg.getDerivationNodes().iterator();
                
                while (it.hasNext()){
                    if (((DerivationNode)((Map.Entry)it.next()).getValue()).
                        variable instanceof Terminal) {
                        // the segment holds a terminal
                        drawRect(g, SX, SY, seg.top, seg.left, seg.width,
                            seg.height, ZOOM);
                        break;
                    }
                }
            }
        }
        
        /**
         * Walks the derivation tree from node and outlines the segment of each terminal reached.
         * Each non-terminal resolves its children through the production's right-side variables; a
         * SINGLE production has only the first child.
         */
        private void drawTerminalRectangles(Graphics g, DerivationNode node) {
            if (node == null) return;
            if (node.variable instanceof NonTerminal) {
                Production prod = node.production;
                drawTerminalRectangles(g, node.child_one.
                    findDerivationNode(prod.getRightSide_1()));
                if (prod.getType() != Production.SINGLE)
                    drawTerminalRectangles(g, node.child_two.
                        findDerivationNode(prod.getRightSide_2()));
            } else {
                Segment seg = node.segment;
                drawRect(g, SX, SY, seg.top, seg.left, seg.width, seg.height, ZOOM);
            }
        }
        
        /**
         * Outlines each segment holding a derivation node whose variable id equals id, and draws a
         * 4-pixel marker at that node's centre, offset by the segment's top-left corner. Each
         * marker's screen point is recorded in focusedPoints.
         */
        private void drawNonTerminalRectangles(Graphics g, Collection segments, String id) {
            java.util.Iterator segs = segments.iterator();
            while (segs.hasNext()) {
                Segment seg = (Segment)(segs.next());
                java.util.Iterator iter = seg.getDerivationNodes().iterator();
                while (iter.hasNext()) {
                    DerivationNode dnode = (DerivationNode)(((Map.Entry)(iter.next())).getValue());
                    if (dnode.variable.getId().equals(id)) {
                        drawRect(g, SX, SY, seg.top, seg.left, seg.width, seg.height, ZOOM);
                        int px = SX + (int)((seg.left+dnode.center_x)*ZOOM);
                        int py = SY + (int)((seg.top+dnode.center_y)*ZOOM);
                        g.drawOval(px, py, 4, 4);
                        focusedPoints.put(new expressions.Point(px, py), dnode);
                    }
                }
            }
        }
        
        /**
         * Outlines the node's own segment, then every terminal segment below it.
         */
        private void drawDerivationNode(Graphics g, DerivationNode node) {
            Segment seg = node.segment;
            drawRect(g, SX, SY, seg.top, seg.left, seg.width, seg.height, ZOOM);
            drawTerminals(g, node);
        }
                
        /**
         * Recurses like drawTerminalRectangles, but starts from any node and outlines only
         * terminal segments.
         */
        private void drawTerminals(Graphics g, DerivationNode node) {
            Segment seg = node.segment;
            if (node.variable instanceof Terminal) {
                drawRect(g, SX, SY, seg.top, seg.left, seg.width, seg.height, ZOOM);
            } else {
                DerivationNode n = node.child_one.findDerivationNode(node.production.getRightSide_1());
                drawTerminals(g, n);
                if (node.production.getType() != Production.SINGLE) {
                    n = node.child_two.findDerivationNode(node.production.getRightSide_2());
                    drawTerminals(g, n);
                }
            }
        }
        
        /**
         * Draws the outline through the first and last covered pixel on each axis, scaling each
         * corner separately: left 10, width 5 and zoom 2 give lines from x = 20 to x = 28, offset
         * by sx.
         */
        private void drawRect(Graphics g, int sx, int sy,
                int top, int left, int width, int height, double zoom){
            // upper segment
            g.drawLine(sx + (int)(left * zoom), sy + (int)(top * zoom),
                    sx + (int)((left + width - 1) * zoom), sy + (int)(top * zoom));
            // right segment
            g.drawLine(sx + (int)((left + width - 1) * zoom), sy + (int)(top * zoom),
                    sx + (int)((left + width - 1) * zoom), sy + (int)((top + height - 1)* zoom));
            // bottom segment
            g.drawLine(sx + (int)((left + width - 1) * zoom), sy + (int)((top + height - 1)* zoom),
                    sx + (int)(left * zoom), sy + (int)((top + height - 1)* zoom));
            // left segment
            g.drawLine(sx + (int)(left * zoom), sy + (int)((top + height - 1)* zoom),
                    sx + (int)(left * zoom), sy + (int)(top * zoom));
        }

        public int getFocusedStrokeNumber() {
            // Returns -1 when no stroke is focused.
            return focusedStrokeNumber;
        }
        
    }
    
}
