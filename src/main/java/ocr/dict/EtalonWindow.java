/*
 * One pattern slot: a status label with the slot number and symbol name, an Erase button, and a
 * DrawingArea that records left-button drags as point lists and adds each finished one to the
 * current Pattern as a Stroke. The Pattern given to setPattern is kept by reference, so strokes
 * and erasures change the caller's object directly. With no pattern set, the area neither draws
 * nor records, and Erase is disabled.
 */
package ocr.dict;

import expressions.Pattern;
import expressions.Point;
import expressions.Stroke;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComponent;

public class EtalonWindow extends javax.swing.JPanel {

	private DrawingArea drawingArea;
	/**
	 * Null means no symbol is selected; the slot then shows a placeholder and ignores the mouse.
	 */
	private Pattern pattern;
	/**
	 * 1-based slot number shown at the start of the status label.
	 */
	private int patternNumber;
	private String etalonName;

	/**
	 * Creates new form EtalonWindow
	 */
	public EtalonWindow(int number, String name) {
		this.patternNumber = number;
		this.etalonName = name;
		initComponents();
		// Created after initComponents because it goes into drawingAreaPanel built there, and
		// before updateStatus, which repaints it.
		drawingArea = new DrawingArea();
		drawingAreaPanel.add(drawingArea, BorderLayout.CENTER);
		updateStatus();
	}

	public void setPattern(Pattern pattern, String name) {
		// The reference is kept, not copied, so strokes drawn here are added to the caller's
		// pattern.
		this.pattern = pattern;
		this.etalonName = name;
		updateStatus();
	}

	public Pattern getPattern() {
		return pattern;
	}

	public void setStatusText(String text) {
		// This text lasts only until the next updateStatus call, for example after a stroke or an
		// erase.
		statusLabel.setText(text);
	}

	public void setEtalonName(String newName) {
		etalonName = newName;
		updateStatus();
	}

	/**
	 * Slot 3 named "A" with an empty pattern shows "3: A  <empty>"; with no pattern it shows "3:
	 * <no symbol selected>" on the panel's own background.
	 */
	private void updateStatus() {
		if (pattern == null) {
			drawingAreaPanel.setBackground(getBackground());
			eraseButton.setEnabled(false);
			statusLabel.setText("" + patternNumber + ": <no symbol selected>");
		} else {
			String str = pattern.isEmpty() ? "  <empty>" : "";
			drawingAreaPanel.setBackground(Color.WHITE);
			eraseButton.setEnabled(true);
			statusLabel.setText("" + patternNumber + ": " + etalonName + str);
		}
		drawingArea.repaint();
	}

	public void eraseContent() {
		// The pattern is erased in place and any stroke in progress is dropped, then the label is
		// refreshed.
		if (pattern != null) {
			pattern.erase();
		}
		drawingArea.erase();
		updateStatus();
		repaint();
	}


	public class DrawingArea extends JComponent {

		/**
		 * Points of the stroke in progress, in this component's coordinates.
		 */
		private Vector<Point> drawnPoints = new Vector<Point>();

		DrawingArea() {
			setPreferredSize(new Dimension(2000, 2000));

			addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent evt) {
					doMouseClicked(evt);
				}

				@Override
				public void mousePressed(MouseEvent evt) {
					doMousePressed(evt);
				}

				@Override
				public void mouseReleased(MouseEvent evt) {
					doMouseReleased(evt);
				}
			});

			addMouseMotionListener(new MouseMotionAdapter() {

				@Override
				public void mouseDragged(MouseEvent evt) {
					doMouseDragged(evt);
				}
			});

		}

		public void erase() {
			// A null list means no stroke in progress; a press creates a new list, while drag,
			// release and paint skip null.
			drawnPoints = null;
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);
			// Without a pattern the area paints nothing beyond the component itself.
			if (pattern == null) return;
			Color color = g.getColor();
			g.setColor(Color.BLUE);
			// The stroke in progress is drawn in blue as connected line segments; a single point
			// draws nothing.
			if (drawnPoints != null && drawnPoints.size() > 1) {
				Point curp = drawnPoints.firstElement();
				for (int j = 1; j < drawnPoints.size(); j++) {
					Point newp = drawnPoints.elementAt(j);
					g.drawLine(curp.x, curp.y, newp.x, newp.y);
					curp = newp;
				}
			}
			// The stored strokes are painted after the live stroke, then the caller's colour is
			// restored.
			pattern.paint(g, 0, 0, 1.0, -1, Collections.EMPTY_SET);
			g.setColor(color);
		}

		public void doMouseClicked(MouseEvent evt) {
			//do nothing

		}

		public void doMousePressed(MouseEvent evt) {
			if (pattern == null) return;
			// Only the left button starts or extends a stroke; a null list after an erase is
			// replaced with a new one.
			if (evt.getButton() == MouseEvent.BUTTON1) {
				if (drawnPoints == null) drawnPoints = new Vector<Point>();
				drawnPoints.add(new Point(evt.getX(), evt.getY()));
				repaint();
			}
		}

		public void doMouseReleased(MouseEvent evt) {
			if (pattern == null) return;
			if (evt.getButton() == MouseEvent.BUTTON1) {
				// An erase during the stroke has dropped its points.
				if (drawnPoints != null && drawnPoints.size() > 0) {
					// The finished point list becomes one Stroke, and the label is refreshed,
					// which can drop the "<empty>" mark.
					pattern.addStroke(new Stroke(drawnPoints));
					updateStatus();
					repaint();
				}
				// A new list replaces the old one instead of clearing it, so the list handed to
				// the Stroke is not changed afterwards.
				drawnPoints = new Vector<Point>();
			}
		}

		public void doMouseDragged(MouseEvent evt) {
			if (pattern == null) return;
			// Only a left-button drag draws, as only that button starts and ends a stroke.
			if (drawnPoints != null && (evt.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
				drawnPoints.add(new Point(evt.getX(), evt.getY()));
			}
			// Repaints on every drag, even when no point was added.
			repaint();
		}
	}

	
	
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        eraseButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        drawingAreaPanel = new javax.swing.JPanel();

        setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        setPreferredSize(new java.awt.Dimension(240, 220));

        eraseButton.setText("Erase");
        eraseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eraseButtonActionPerformed(evt);
            }
        });

        statusLabel.setText("status label");

        drawingAreaPanel.setBackground(java.awt.Color.white);
        drawingAreaPanel.setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(statusLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 164, Short.MAX_VALUE)
                .addComponent(eraseButton))
            .addComponent(drawingAreaPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(eraseButton)
                    .addComponent(statusLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(drawingAreaPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void eraseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eraseButtonActionPerformed
		// Same as eraseContent, which the owning frame's Erase All calls for every slot.
		eraseContent();
    }//GEN-LAST:event_eraseButtonActionPerformed

	
	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel drawingAreaPanel;
    private javax.swing.JButton eraseButton;
    private javax.swing.JLabel statusLabel;
    // End of variables declaration//GEN-END:variables
}
