/*
 * Lays out and draws a mathematical formula as a tree of nodes on an AWT Graphics, and turns the
 * same tree back into TeX-like text through toText. Each node measures itself as a width, a height
 * and a distance from its top edge down to its baseline. getMetrics caches that result, and
 * composite nodes combine their children's metrics to decide where each child goes. paint then
 * recurses with a left x and a baseline y. Scripts and limits are measured and drawn in
 * ExprPanel.smallFont, and the previous font is put back afterwards. getMetrics must run on the
 * root before paint, because several paint methods read values that only measurement fills in.
 */
package expressions.ui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.util.HashMap;
import java.util.Map;

public abstract class ExprNode {
    public abstract void paint(Graphics g, int x, int baseLine);
    protected abstract Metrics computeMetrics(Graphics g);
    /**
     * Measures once and then reuses the stored result. The first call fixes the metrics for the
     * font that g held at that moment, and later calls return them even if the font has changed.
     * Script and limit subtrees are measured while the small font is set, so their cached sizes
     * are small-font sizes that their parents' paint methods can read back later.
     */
    public Metrics getMetrics(Graphics g) {
        if (dimension == null) {
            dimension = computeMetrics(g);
        }
        return dimension;
    }
    public abstract String toText();

    protected Metrics dimension;

    public static class Metrics {

        public double width;      // общая ширина
        public double height;     // общая высота
        public double baseLine;   // отклонение от верхней линии базовой линии

        public Metrics(double width, double height, double baseLine) {
            this.width = width;
            this.height = height;
            this.baseLine = baseLine;
        }
    }


    // Класс, представляющий переменную (индекс)
    public static class Variable extends ExprNode {
        public Variable(String symbol) {
            // The conversion table is static and built by the first Variable constructed, so every
            // later instance shares it.
            if (conversionMap == null) {
                initConversionMap();
            }
            // A symbol found in the table is replaced by its mapped string, and any other symbol
            // is kept as given. For example "(sqare" becomes "[", while "x" stays "x".
            String convStr = conversionMap.get(symbol);
            text = convStr != null ? convStr: symbol;
        }

        @Override
        public void paint(Graphics g, int x, int baseLine) {
            g.drawString(text, x, baseLine);
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            // Measures with the font currently set on g, so a Variable reached under the small
            // font gets small-font sizes.
            FontMetrics fm = g.getFontMetrics();
            LineMetrics lm = fm.getLineMetrics(text, g);
            // The width is the advance width of the string, the height is the full line height,
            // and the baseline offset is the ascent. The descent is therefore height minus
            // baseLine.
            return new Metrics(fm.stringWidth(text), lm.getHeight(), lm.getAscent());
        }

        @Override
        public String toText() {
            return text;
        }

        private void initConversionMap() {
            conversionMap = new HashMap<String, String>();
            conversionMap.put(">=", "\u2265");
            conversionMap.put("<=", "\u2264");
            conversionMap.put("no=", "\u2260");
            conversionMap.put("pi", "\u03C0");
            conversionMap.put("infty", "\u221E");
            conversionMap.put("(sqare", "[");
            conversionMap.put(")sqare", "]");
            conversionMap.put("->", "\u2192");
        }

        private static Map<String, String> conversionMap; // таблица преобразований (кодировка для некоторых символов)
        private String text;               // текст переменной
    }

    // Класс, представляющий бинарную операцию
    public static class BinaryOperator extends ExprNode {
        public BinaryOperator(ExprNode leftNode, ExprNode opNode, ExprNode rightNode) {
            this.leftNode = leftNode;
            this.opNode = opNode;
            this.rightNode = rightNode;
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics leftDim = leftNode.getMetrics(g);
            Metrics opDim = opNode.getMetrics(g);
            Metrics rightDim = rightNode.getMetrics(g);
            // Fonts are compared by reference, so the 5-pixel gaps around the operator are dropped
            // only when the small font object itself is set, as it is inside a script or a limit.
            int op_space = g.getFont() == ExprPanel.smallFont ? 0 : OP_SPACE;
            // Example: operand widths 10 and 12 with an operator of width 8 give 10+5+8+5+12 = 40
            // in the normal font, and 30 in the small font.
            double width = leftDim.width + op_space + opDim.width +
                    op_space + rightDim.width;
            // All three children share one baseline, so the node needs the tallest ascent above
            // it. Ascents of 12, 10 and 14 give a baseline of 14.
            double baseLine = Math.max(Math.max(leftDim.baseLine, opDim.baseLine), rightDim.baseLine);
            // delta is the largest descent below the baseline plus one pixel, so with descents 4,
            // 3 and 5 the height is 14 + 6 = 20.
            double delta = 1 + Math.max(Math.max(leftDim.height - leftDim.baseLine, opDim.height - opDim.baseLine),
                                        rightDim.height - rightDim.baseLine);
            return new Metrics(width, baseLine + delta, baseLine);
        }

        @Override
        public  void paint(Graphics g, int x, int baseLine) {
            Metrics leftDim  = leftNode.getMetrics(g);
            Metrics opDim    = opNode.getMetrics(g);
            // The gap has to match computeMetrics exactly, or the children drift away from the
            // width that was reserved for them.
            int op_space = g.getFont() == ExprPanel.smallFont ? 0 : OP_SPACE;
            // нарисовать первый операнд
            leftNode.paint(g, x, baseLine);
            // нарисовать операцию
            x += op_space + (int)leftDim.width;
            // The operator's x is the left x plus the left operand's width plus one gap. The right
            // operand is then shifted by one more gap plus the operator's width.
            opNode.paint(g, x, baseLine);
            // нарисовать второй операнд
            x += op_space + (int)opDim.width;
            rightNode.paint(g, x, baseLine);
        }

        @Override
        public String toText() {
            return leftNode.toText() + opNode.toText() + rightNode.toText();
        }

        private ExprNode leftNode;   // первый операнд
        private ExprNode opNode;     // операция
        private ExprNode rightNode;  // второй операнд

        private static final int OP_SPACE = 5;   // расстояние между операндом и операцией
    }

    // Класс, представляющий дробь
    public static class Fraction extends ExprNode {

        public Fraction(ExprNode upNode, ExprNode downNode) {
            this.upNode = upNode;
            this.downNode = downNode;
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics upDim = upNode.getMetrics(g);
            Metrics downDim = downNode.getMetrics(g);
            // The wider of the two parts sets the width, with 4 pixels of margin on each side so
            // the bar sticks out past both parts.
            double width = LINE_HORIZ_SPACE + Math.max(upDim.width, downDim.width) + LINE_HORIZ_SPACE;
            // The baseline is the y of the fraction bar. Example: a numerator of height 15 gives a
            // baseline of 15 + 2 + 1 = 18.
            double baseLine = upDim.height + LINE_VERT_SPACE + 1;
            // With a denominator of height 15, the total height is 18 + 2 + 15 = 35.
            double height = baseLine + LINE_VERT_SPACE + downDim.height;
            return new Metrics(width, height, baseLine);
        }

        @Override
        public void paint(Graphics g, int x, int baseLine) {
            Metrics upDim = upNode.getMetrics(g);
            Metrics downDim = downNode.getMetrics(g);
            Metrics m = getMetrics(g);

            // нарисовать числитель
            int xx = x + (int)(m.width - upDim.width) / 2;
            // Places the numerator's bottom edge 2 pixels above the bar. Its own baseline offset
            // is added back so that it is drawn at its baseline, not at its bottom. The horizontal
            // centring in the previous line casts the difference in widths to int before halving.
            int yy = (int)(baseLine - LINE_VERT_SPACE - upDim.height + upDim.baseLine);
            upNode.paint(g, xx, yy);
            // нарисовать горизонтальную линию
            g.drawLine(x, baseLine, x + (int) m.width - 1, baseLine);
            // нарисовать знаменатель
            xx = x + (int) (m.width - downDim.width) / 2;
            // The denominator's top edge sits 2 pixels below the bar, so its baseline is that edge
            // plus its own ascent.
            yy = (int) (baseLine + LINE_VERT_SPACE + downDim.baseLine);
            downNode.paint(g, xx, yy);
        }

        @Override
        public String toText() {
            return "\\frac{" + upNode.toText() + "}{" + downNode.toText() + "}";
        }

        private ExprNode upNode;
        private ExprNode downNode;

        private static final int LINE_VERT_SPACE = 2;
        private static final int LINE_HORIZ_SPACE = 4;
    }

    // Класс, представляющий скобки
    public static class Brackets extends ExprNode {
        public Brackets(ExprNode leftNode, ExprNode exprNode, ExprNode rightNode) {
            this.leftNode = leftNode;
            this.exprNode = exprNode;
            this.rightNode = rightNode;
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics leftDim = leftNode.getMetrics(g);
            Metrics exprDim = exprNode.getMetrics(g);
            // The bracket width is taken from the left bracket node. For a "pole" it is fixed at 3
            // pixels, and the same width is reserved for the right side.
            double brWidth = leftDim.width;
            if (leftNode.toText().equals("pole")) {
                brWidth = 3;
            }

            // Example: brackets of width 6 around an expression of width 30 give 6+2+30+2+6 = 46.
            double width = brWidth + BR_SPACE + exprDim.width + BR_SPACE + brWidth;
            // Each bracket reaches BR_OVERLAP beyond the padded expression at the top and at the
            // bottom. An expression of height 16 gives 2+16+2+4 = 24.
            double height = BR_SPACE + exprDim.height + BR_SPACE + 2 * BR_OVERLAP;
            // The expression keeps its own baseline, pushed down by the padding and the overlap
            // above it, so 12 becomes 16.
            double baseLine = exprDim.baseLine + BR_SPACE + BR_OVERLAP;

            return new Metrics(width, height, baseLine);
        }

        public void paint(Graphics g, int x, int baseLine) {
            Metrics leftDim  = leftNode.getMetrics(g);
            Metrics exprDim  = exprNode.getMetrics(g);

            double brWidth = leftDim.width;
            if (leftNode.toText().equals("pole")) {
                brWidth = 3;
            }
            // The drawn bracket covers the expression plus its padding. Its vertical centre,
            // brBaseLine in the next line, lies 2 pixels below the node's top plus half of
            // brHeight.
            double brHeight = BR_SPACE + exprDim.height + BR_SPACE;
            double brBaseLine = baseLine - BR_OVERLAP - exprDim.baseLine + brHeight / 2;

            // alpha, in degrees, is the half-angle of the arc used for round brackets. Example:
            // brHeight 20 and brWidth 6 give atan(10/14), about 35 degrees.
            int alpha = (int)(Math.atan(brHeight / 2 / (brHeight - brWidth)) / Math.PI * 180);
            // Only the left bracket's text picks the shape, and any text other than "[" or "pole"
            // draws round brackets. The right node only affects toText.
            int type = 0;  // скобка "("
            if (leftNode.toText().equals("[")) {
                type = 1;
            }
            else if (leftNode.toText().equals("pole")) {
                type = 2;
            }

            // нарисовать левую скобку
            switch (type) {
                case 0:   // скобка "("
                    // The arc lies on a circle of diameter 2*brHeight whose leftmost point is at x
                    // and whose centre is level with brBaseLine. It sweeps 2*alpha degrees around
                    // the 180-degree point, so the curve bulges to the left.
                    g.drawArc(x, (int)brBaseLine - (int)brHeight, (int)(2*brHeight), (int)(2*brHeight),
                              180 - alpha, 2 * alpha);
                    break;
                case 1:  // скобка "["
                    // The square bracket is drawn as three strokes: a top serif, a vertical bar at
                    // x, and a bottom serif. The serifs are brWidth long and reach to the right.
                    g.drawLine((int)(x + brWidth), (int)(brBaseLine - brHeight / 2), x, (int)(brBaseLine - brHeight / 2));
                    g.drawLine(x, (int)(brBaseLine - brHeight / 2), x, (int)(brBaseLine + brHeight / 2));
                    g.drawLine(x, (int)(brBaseLine + brHeight / 2), (int)(x + brWidth), (int)(brBaseLine + brHeight / 2));
                    break;
                case 2: // скобка pole
                    // A "pole" is a single vertical line centred in its 3-pixel slot, spanning
                    // brHeight.
                    g.drawLine((int)(x + brWidth / 2), (int)(brBaseLine - brHeight / 2), (int)(x + brWidth/ 2),
                               (int)(brBaseLine + brHeight / 2));
                    break;
            }

            // нарисовать выражение
            x = (int)(x + (BR_SPACE + brWidth));
            // The expression is drawn on the node's own baseline, after the bracket width and one
            // gap of padding.
            exprNode.paint(g, x, baseLine);

            // нарисовать правую скобку
            x += BR_SPACE + (int)exprDim.width;
            // At this point x is where the right bracket's slot begins, mirroring the left
            // bracket.
            switch (type) {
                case 0:
                    // The circle is placed so that its rightmost point lands at x + brWidth. The
                    // arc then sweeps from +alpha through 0 degrees, so the curve bulges to the
                    // right.
                    g.drawArc(x + (int)(brWidth - 2 * brHeight), (int)brBaseLine - (int) brHeight,
                              (int)(2 * brHeight), (int) (2 * brHeight), alpha, -2*alpha);
                    break;
                case 1:
                    // This mirrors the left square bracket, with the vertical bar on the right
                    // edge of the slot at x + brWidth.
                    g.drawLine((int)(x + brWidth), (int)(brBaseLine - brHeight / 2), x, (int)(brBaseLine - brHeight / 2));
                    g.drawLine((int)(x + brWidth), (int)(brBaseLine - brHeight / 2), (int)(x + brWidth),
                               (int)(brBaseLine + brHeight / 2));
                    g.drawLine(x,(int)(brBaseLine + brHeight / 2), (int)(x + brWidth), (int)(brBaseLine + brHeight / 2));
                    break;
                case 2:
                    g.drawLine((int)(x + brWidth / 2),(int)(brBaseLine - brHeight / 2),
                               (int)(x + brWidth/ 2), (int)(brBaseLine + brHeight / 2));
                    break;
            }
        }

        @Override
        public String toText() {
            return leftNode.toText() + exprNode.toText() + rightNode.toText();
        }

        private ExprNode leftNode;    // левая скобка
        private ExprNode exprNode;    // выражение в скобках
        private ExprNode rightNode;   // правая скобка

        private static final int BR_SPACE = 2;   // расстояние между скобками и выражением
        private static final int BR_OVERLAP = 2; // размер выступа скобки за границы выражения
    }


    // Класс, представляющий возведение в степень
    public static class PowerTo extends ExprNode {

        public PowerTo(ExprNode baseNode, ExprNode scriptNode) {
            this.baseNode = baseNode;
            this.scriptNode = scriptNode;
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics baseDim = baseNode.getMetrics(g);
            Font font = g.getFont();
            // The exponent is measured in the small font, and the caller's font is restored
            // straight after so that the rest of the layout is unaffected.
            g.setFont(ExprPanel.smallFont);
            Metrics scriptDim = scriptNode.getMetrics(g);
            g.setFont(font);
            double width = baseDim.width + scriptDim.width;
            // The exponent rises above the base, with its bottom overlapping the top 20% of the
            // base. Example: base height 20 with baseline 15 and exponent height 12 give a
            // baseline of 15 + 12 - 4 = 23.
            double baseLine = baseDim.baseLine + scriptDim.height - SCRIPT_ALPHA * baseDim.height;
            // With the same numbers the height is 20 + 12 - 4 = 28.
            double height = baseDim.height + scriptDim.height - SCRIPT_ALPHA * baseDim.height;
            return new Metrics(width, height, baseLine);
        }

        public  void paint(Graphics g, int x, int baseLine) {
            Metrics baseDim = baseNode.getMetrics(g);
            // The exponent's metrics read here come from the cache filled while this node was
            // measured under the small font, so getMetrics on this node must have run first.
            Metrics scriptDim = scriptNode.getMetrics(g);
            // нарисовать основание
            baseNode.paint(g, x, baseLine);
            // нарисовать степень
            Font font = g.getFont();
            g.setFont(ExprPanel.smallFont);
            // Puts the exponent's bottom edge 20% of the base height below the base's top edge,
            // the same overlap that computeMetrics reserved. Example: base height 20 lowers it by
            // 4 pixels.
            double bLine = baseLine - baseDim.baseLine - scriptDim.height + scriptDim.baseLine + SCRIPT_ALPHA * baseDim.height;
            scriptNode.paint(g, (int)(x + baseDim.width), (int)bLine);
            g.setFont(font);
        }

        @Override
        public String toText() {
            return baseNode.toText() + "^{" + scriptNode.toText() + "}";
        }

        private ExprNode baseNode;    // основание
        private ExprNode scriptNode;  // степень

        private static final double SCRIPT_ALPHA = 0.2; // доля от размера шрифта основания на которую
        // в соотношении с нижней границей символа поднимается нижняя граница символа степени
    }

    // Класс, представляющий написание нижнего индекса
    public static class Subscript extends ExprNode {

        public Subscript(ExprNode baseNode, ExprNode scriptNode) {
            this.baseNode = baseNode;
            this.scriptNode = scriptNode;
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics baseDim = baseNode.getMetrics(g);
            Font font = g.getFont();
            // The index is measured in the small font, exactly as it will be painted, and the
            // caller's font is restored afterwards.
            g.setFont(ExprPanel.smallFont);
            Metrics scriptDim = scriptNode.getMetrics(g);
            g.setFont(font);
            double width = baseDim.width + scriptDim.width;
            // The index hangs below the base, so the node's baseline is simply the base's
            // baseline.
            double baseLine = baseDim.baseLine;
            // The index's top overlaps the bottom 20% of the base. Base height 20 and index height
            // 12 give 20 + 12 - 4 = 28.
            double height = baseDim.height + scriptDim.height - SCRIPT_ALPHA * baseDim.height;
            return new Metrics(width, height, baseLine);
        }

        public  void paint(Graphics g, int x, int baseLine) {
            Metrics baseDim = baseNode.getMetrics(g);
            Metrics scriptDim = scriptNode.getMetrics(g);
            // нарисовать основание
            baseNode.paint(g, x, baseLine);
            // нарисовать индекс
            Font font = g.getFont();
            g.setFont(ExprPanel.smallFont);
            // Places the index so its top edge is SCRIPT_ALPHA of the base height above the base's
            // bottom edge, the same overlap computeMetrics assumes. Example: base height 20 puts
            // it 4 pixels higher.
            double bLine = baseLine - baseDim.baseLine + baseDim.height
                + scriptDim.baseLine - SCRIPT_ALPHA * baseDim.height;
            scriptNode.paint(g, (int)(x + baseDim.width), (int)bLine);
            g.setFont(font);
        }

        @Override
        public String toText() {
            return baseNode.toText() + "_{" + scriptNode.toText() + "}";
        }

        private ExprNode baseNode;    // основание
        private ExprNode scriptNode;  // индекс

        private static final double SCRIPT_ALPHA = 0.2; // доля от размера шрифта основания на которую
        // в соотношении с нижней границей символа индекса поднимается нижняя граница символа степени
    }

    // Класс, представляющий знаки больших операций(сумма, произведение, предел)
    public static class BigOperator extends ExprNode {
        public enum Kind {
            SUM, PRODUCT, LIMIT
        }

        public BigOperator(Kind kind, ExprNode topNode, ExprNode bottomNode, ExprNode argNode) {
            this.topNode = topNode;
            this.bottomNode = bottomNode;
            this.argNode = argNode;
            this.kind = kind;
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics argDim = argNode.getMetrics(g);

            // signWidth and signHeight are fields written here and read by paint, so the node must
            // be measured before it is drawn.
            if (kind == Kind.LIMIT) {
                FontMetrics fm = g.getFontMetrics();
                LineMetrics lm = fm.getLineMetrics(LIM_STR, g);
                // For LIMIT the sign is the word "lim" in the current font, as wide as it is
                // written.
                signHeight = (int)lm.getHeight();
                signWidth = fm.stringWidth(LIM_STR);
            }
            else {
                // The drawn sum and product signs have a fixed size: 25 pixels tall and 25 - 5 =
                // 20 pixels wide.
                signHeight = SIGN_HEIGHT;
                signWidth = SIGN_HEIGHT - SIGN_HEIGHT / 5;
            }

            Font font = g.getFont();
            g.setFont(ExprPanel.smallFont);
            // A missing limit counts as an empty box, so it adds no width or height.
            Metrics topDim = topNode != null ? topNode.getMetrics(g) : new Metrics(0, 0, 0);
            Metrics bottomDim = bottomNode != null ? bottomNode.getMetrics(g) : new Metrics(0, 0, 0);
            g.setFont(font);

            // The limits and the sign share one centred column as wide as the widest of the three,
            // followed by a 5-pixel gap and the argument.
            double width = Math.max(topDim.width, Math.max(signWidth, bottomDim.width)) + VR_SPACE + argDim.width;
            double height, baseLine;
            // When the sign is at least as tall as the argument, the argument is centred on the
            // sign's middle. Otherwise the sign's middle sits on the argument's baseline, and only
            // the parts that stick out above or below the argument add height.
            if (signHeight >= argDim.height) {
                // One HR_SPACE is added whenever either limit exists, even when both exist.
                height = signHeight + topDim.height + bottomDim.height;
                if (topNode != null) {
                    height += HR_SPACE;
                }
                else if (bottomNode != null) {
                    height += HR_SPACE;
                }

                // Example: a SUM with no limits and an argument of height 16 and baseline 12 gives
                // a baseline of 0 + 12 - 8 + 12 = 16 and a height of 25.
                baseLine = topDim.height + (signHeight / 2) - argDim.height / 2 + argDim.baseLine;
                if (topNode != null) {
                    baseLine += HR_SPACE;
                }
            }
            else {
                // upDelta is how far half the sign, the upper limit and its gap rise above the
                // argument's top. A negative result means nothing sticks out above the argument,
                // so it is clamped to 0.
                double upDelta = signHeight / 2 + topDim.height - argDim.baseLine;
                if (topNode != null) {
                    upDelta += HR_SPACE;
                }

                if (upDelta < 0) {
                    upDelta = 0;
                }

                // This is the same measure below the baseline, compared against the argument's
                // descent. Example: a sign of height 15, a lower limit of height 10, and an
                // argument of height 40 with baseline 30 give 7 + 10 - 40 + 30 + 2 = 9.
                double downDelta = signHeight / 2  + bottomDim.height - argDim.height + argDim.baseLine;
                if (bottomNode != null) {
                    downDelta += HR_SPACE;
                }

                if (downDelta < 0) {
                    downDelta = 0;
                }

                // With that example upDelta is 0, so the height is 40 + 0 + 9 = 49 and the
                // baseline stays at 30.
                height = argDim.height + upDelta + downDelta;
                baseLine = upDelta + argDim.baseLine;
            }

            return new Metrics(width, height, baseLine);
        }

        @Override
        public  void paint(Graphics g, int x, int baseLine) {
            Metrics topDim = topNode != null ? topNode.getMetrics(g) : new Metrics(0, 0 , 0);
            Metrics bottomDim = bottomNode != null ? bottomNode.getMetrics(g) : new Metrics(0, 0 , 0);
            Metrics argDim = argNode != null ? argNode.getMetrics(g) : new Metrics(0, 0, 0);

            double columnWidth = Math.max(topDim.width, Math.max(bottomDim.width, signWidth));
            Font font = g.getFont();
            g.setFont(ExprPanel.smallFont);
            // The sign's centre lies where computeMetrics puts it: on the argument's vertical
            // middle when the sign is at least as tall, else on baseLine. The centre is drawn at
            // baseLine - delta.
            int delta = signHeight >= argDim.height ? (int)(argDim.baseLine - argDim.height / 2) : 0;

            // нарисовать верхний предел
            if (topNode != null) {
                int sx = x + (int)((columnWidth - topDim.width) / 2);
                // The upper limit's bottom edge is placed HR_SPACE above the sign's top, and it is
                // centred in the column.
                topNode.paint(g, sx, (int)(baseLine - delta - signHeight / 2 - HR_SPACE - topDim.height + topDim.baseLine));
            }

            // нарисоать знак
            int sx = x + (int)((columnWidth - signWidth) / 2);
            // signBaseLine is the bottom edge of the sign box, half the sign height below its
            // centre.
            int signBaseLine = baseLine - delta + signHeight / 2;
            // The sum sign is two horizontal bars at the bottom and the top, joined by two
            // diagonals that meet at the middle of the box, halfway across.
            if (kind == Kind.SUM) {
                g.drawLine(sx, signBaseLine, sx + signWidth, signBaseLine);
                g.drawLine(sx, signBaseLine - signHeight, sx + signWidth, signBaseLine - signHeight);
                g.drawLine(sx, signBaseLine, sx + signWidth / 2, signBaseLine - signHeight / 2);
                g.drawLine(sx, signBaseLine - signHeight, sx + signWidth / 2, signBaseLine - signHeight / 2);
            }
            else if (kind == Kind.PRODUCT) {
                // The product's legs are inset by 18% of the width on each side. Width 20 gives 3
                // pixels.
                int space = (int)(0.18 * signWidth);
                g.drawLine(sx, signBaseLine - signHeight, sx + signWidth, signBaseLine - signHeight);
                g.drawLine(sx + space, signBaseLine - signHeight, sx + space, signBaseLine);
                g.drawLine(sx + signWidth - space, signBaseLine - signHeight, sx + signWidth - space, signBaseLine);
            }
            else if (kind == Kind.LIMIT) {
                // "lim" is written in the normal font, matching how it was measured, with its
                // baseline on the bottom of the sign box. The small font is then set again for the
                // lower limit.
                g.setFont(font);
                g.drawString(LIM_STR, sx, signBaseLine);
                g.setFont(ExprPanel.smallFont);
            }

            // нарисовать нижний предел
            if (bottomNode != null) {
                // The lower limit's top edge is HR_SPACE below the sign's bottom edge, and it is
                // centred in the column.
                sx = x + (int)((columnWidth - bottomDim.width) / 2);
                bottomNode.paint(g, sx, (int)(baseLine - delta + signHeight / 2 + HR_SPACE + bottomDim.baseLine));
            }

            g.setFont(font);
            // нарисовать аргумент операции
            sx = x + (int)columnWidth + VR_SPACE;
            // The argument's baseline is this node's baseline, as computeMetrics lays it out.
            if (argNode != null) {
                argNode.paint(g, sx, baseLine);
            }
        }

        @Override
        public String toText() {
            // The TeX command is chosen by kind.
            String opName = null;
            switch (kind) {
                case SUM:
                    opName = "\\sum";
                    break;
                case PRODUCT:
                    opName = "\\prod";
                    break;
                case LIMIT:
                    opName = "\\lim";
                    break;
            }

            // With an upper limit the text always includes the lower limit as well, so bottomNode
            // must be non-null whenever topNode is. In every branch argNode is used directly.
            if (topNode != null) {
                return opName + "_{" + bottomNode.toText() + "}^{" + topNode.toText() + "}" + argNode.toText();
            }
            else if (bottomNode != null) {
                return opName + "_{" +  bottomNode.toText() + "}" + argNode.toText();
            }
            else {
                return opName + " " + argNode.toText();
            }
        }

        private int signWidth;   // ширина знака
        private int signHeight;  // высота знака

        private ExprNode topNode;
        private ExprNode bottomNode;
        private ExprNode argNode;

        private Kind kind;

        private static final int HR_SPACE = 2;         // горизонтальный отступ
        private static final int VR_SPACE = 5;         // вертикальный отступ между аргументом и знаком
        private static final int SIGN_HEIGHT = 25;      // высота знака операции

        private static final String LIM_STR = "lim";   // строка "lim"
    }

    // Класс, представляющий знаки интегралов
    public static  class Integral extends ExprNode {
        public Integral(ExprNode topNode, ExprNode bottomNode, ExprNode argNode, ExprNode deltaNode, ExprNode varNode) {
            this.topNode = topNode;
            this.bottomNode = bottomNode;
            this.argNode = argNode;
            this.deltaNode = deltaNode;
            this.varNode = varNode;
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics argDim = argNode != null ? argNode.getMetrics(g) : new Metrics(0, 0, 0);
            // The sign grows with the argument but is never shorter than 36 pixels. intSignHeight
            // is a field that paint reads later.
            intSignHeight = Math.max(INT_SIGN_MIN_HEIGHT, (int)(argDim.height));
            // deltaNode and varNode are always measured and drawn, so both must be non-null. They
            // use the normal font, beside the argument.
            Metrics deltaDim = deltaNode.getMetrics(g);
            Metrics varDim = varNode.getMetrics(g);

            Font font = g.getFont();
            g.setFont(ExprPanel.smallFont);
            Metrics topDim = topNode != null ? topNode.getMetrics(g) : new Metrics(0, 0, 0);
            Metrics bottomDim = bottomNode != null ? bottomNode.getMetrics(g) : new Metrics(0, 0, 0);
            g.setFont(font);

            // Example: no limits, argument width 30, and delta and variable widths 8 and 7 give 12
            // + 5 + 30 + 8 + 7 = 62.
            double width = Math.max(topDim.width, Math.max(INT_SIGN_WIDTH, bottomDim.width)) + VR_SPACE +
                            argDim.width + deltaDim.width + varDim.width;
            // As in BigOperator, one HR_SPACE is added when either limit exists.
            double height = topDim.height + intSignHeight + bottomDim.height;
            if (topNode != null) {
                height += HR_SPACE;
            }
            else if (bottomNode != null) {
                height += HR_SPACE;
            }
            // The argument is centred on the sign's middle. With no limits and an argument of
            // height 16 and baseline 12, the baseline is 18 - 8 + 12 = 22 and the height is 36.
            double baseLine = topDim.height + intSignHeight / 2 - argDim.height / 2 + argDim.baseLine;
            if (topNode != null) {
                baseLine += HR_SPACE;
            }

            return new Metrics(width, height, baseLine);
        }

        @Override
        public void paint(Graphics g, int x, int baseLine) {
            Metrics topDim = topNode != null ? topNode.getMetrics(g) : new Metrics(0, 0, 0);
            Metrics bottomDim = bottomNode != null ? bottomNode.getMetrics(g) : new Metrics(0, 0, 0);
            Metrics argDim = argNode != null ? argNode.getMetrics(g) : new Metrics(0, 0, 0);
            Metrics deltaDim = deltaNode.getMetrics(g);

            double columnWidth = Math.max(topDim.width, Math.max(bottomDim.width, INT_SIGN_WIDTH));
            Font font = g.getFont();
            g.setFont(ExprPanel.smallFont);

            // delta equals the argument's baseline minus half its height, so baseLine - delta is
            // the argument's vertical centre. The sign and both limits are positioned from that
            // point.
            int delta = -(int)(argDim.height / 2 - argDim.baseLine);
            // нарисовать верхний предел
            if (topNode != null) {
                // The upper limit is centred in the column, with its bottom edge HR_SPACE above
                // the top of the sign.
                int sx = x + (int) ((columnWidth - topDim.width) / 2);
                topNode.paint(g, sx, (int) (baseLine - delta - intSignHeight / 2 - HR_SPACE - topDim.height + topDim.baseLine));
            }

            // нарисоать знак интеграла
            int sx = x + (int)((columnWidth - INT_SIGN_WIDTH) / 2);
            // The hooks are half-ellipses 6 pixels wide and 18 pixels tall. The stem runs between
            // their inner ends, 9 pixels in from the sign's bottom and top.
            int arcWidth = 6, arcHeight = (int)(1.5 * arcWidth);
            g.drawLine(sx + arcWidth, baseLine - delta + intSignHeight / 2 - arcHeight, sx + arcWidth, baseLine - delta - intSignHeight / 2 + arcHeight);
            // This is the lower half of the bottom-left ellipse. Its right end meets the stem's
            // bottom end at sx + arcWidth.
            g.drawArc(sx, baseLine - delta + intSignHeight / 2 - 2 * arcHeight, arcWidth, 2 * arcHeight, 0, -180);
            // This is the upper half of the top-right ellipse. Its left end meets the stem's top
            // end, which gives the sign its S shape.
            g.drawArc(sx + arcWidth, baseLine - delta - intSignHeight / 2, arcWidth, 2 * arcHeight, 180, -180);

            // нарисовать нижний предел
            if (bottomNode != null) {
                // The lower limit is centred in the column, with its top edge HR_SPACE below the
                // bottom of the sign.
                sx = x + (int)((columnWidth - bottomDim.width) / 2);
                bottomNode.paint(g, sx, (int)(baseLine - delta + intSignHeight / 2 + HR_SPACE + bottomDim.baseLine));
            }

            g.setFont(font);
            sx = x + (int)columnWidth + VR_SPACE;
            if (argNode != null) {
                argNode.paint(g, sx, baseLine);
            }
            // The delta node and the variable follow the argument on the same baseline, each
            // placed right after the width of what came before, with no gap.
            deltaNode.paint(g, sx + (int)argDim.width, baseLine);
            varNode.paint(g, sx + (int)argDim.width + (int)deltaDim.width, baseLine);
        }

        @Override
        public  String toText() {
            // The text is assembled in the order lower limit, upper limit, argument, delta,
            // variable, and any missing limit is skipped.
            StringBuffer buf = new StringBuffer();
            buf.append("\\int");
            if (bottomNode != null) {
                buf.append("_{");
                buf.append(bottomNode.toText());
                buf.append("}");
            }

            if (topNode != null) {
                buf.append("^{");
                buf.append(topNode.toText());
                buf.append("}");
            }

            if (argNode != null) {
                buf.append(argNode.toText());
            }
            buf.append(deltaNode.toText());
            buf.append(varNode.toText());

            return buf.toString();
        }


        private int intSignHeight;   // высота знака интеграла

        private ExprNode topNode;
        private ExprNode bottomNode;
        private ExprNode argNode;
        private ExprNode deltaNode;
        private ExprNode varNode;

        private static final int HR_SPACE = 2;                // горизонтальный отступ
        private static final int VR_SPACE = 5;                // вертикальный отступ между аргументом и знаком
        private static final int INT_SIGN_WIDTH = 12;         // ширина знака операции
        private static final int INT_SIGN_MIN_HEIGHT = 36;    // минимальная высота знака операции
    }

    // Класс, представляющий написание корня
    public static class Sqrt extends ExprNode {

        public Sqrt(ExprNode argNode ) {
            this.argNode = argNode;
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics argDim = argNode.getMetrics(g);
            // Reserves SQRT_SIGN_WIDTH on the left for the check mark, plus one pixel of spacing
            // on each side.
            double width = argDim.width + SQRT_SIGN_WIDTH + 2 * SPACE;
            double height = argDim.height + SQRT_SIGN_HEIGHT + 2 * SPACE;
            // The argument sits below a SQRT_SIGN_HEIGHT band that holds the overline, plus one
            // pixel. A baseline of 12 becomes 17.
            double baseLine = argDim.baseLine + SQRT_SIGN_HEIGHT + SPACE;

            return new Metrics(width, height, baseLine);
        }

        @Override
        public void paint(Graphics g, int x, int baseLine) {
            Metrics argDim = argNode.getMetrics(g);
            int aHeight = (int)argDim.height;
            int aWidth = (int)argDim.width;
            // hw sets how far above the bottom the short leading tick of the check mark starts, at
            // half the argument's height.
            int hw = (int)(argDim.height / 2);

            // нарисовать выражение
            argNode.paint(g, x + SQRT_SIGN_WIDTH, baseLine);

            //нарисовать корень
            int bottom = (int)(baseLine + argDim.height - argDim.baseLine) - 1;
            // bottom, set just above, is one pixel above the argument's lower edge. This first
            // stroke runs from hw above it down to the middle of the sign's width.
            g.drawLine(x + 1, bottom - hw + 1, x + SQRT_SIGN_WIDTH / 2 + 1, bottom + 1);
            // The long stroke climbs to the right edge of the sign, ending SQRT_SIGN_HEIGHT above
            // the argument's top, where the overline starts.
            g.drawLine(x + SQRT_SIGN_WIDTH / 2 + 1, bottom + 1, x + SQRT_SIGN_WIDTH + 1,
                       bottom - SQRT_SIGN_HEIGHT - aHeight + 1 + 1);
            // The overline runs across the full width of the argument at that same height.
            g.drawLine(x + SQRT_SIGN_WIDTH + 1, bottom - SQRT_SIGN_HEIGHT - aHeight + 1 + 1,
                       x + SQRT_SIGN_WIDTH + aWidth + 1, bottom - SQRT_SIGN_HEIGHT - aHeight + 1 + 1);
        }

        @Override
        public String toText() {
            return "\\sqrt{" + argNode.toText() + "}";
        }

        private ExprNode argNode;

        private static final int SQRT_SIGN_WIDTH = 10;   // ширина знака корня
        private static final int SQRT_SIGN_HEIGHT = 4;   // высота знака корня
        private static final int SPACE = 1;
    }

    static class Function extends ExprNode {
        public Function(ExprNode nameNode, ExprNode argNode) {
            this.functionNameNode = nameNode;
            this.argNode = argNode;
        }

        @Override
        public void paint(Graphics g, int x, int baseLine) {
            Metrics nameDim  = functionNameNode.getMetrics(g);
            // As in BinaryOperator, the gap is narrowed, here to 1 pixel, only when the small font
            // object is the one set. It must match the gap used in computeMetrics.
            int op_space = g.getFont() == ExprPanel.smallFont ? 1 : SPACE;

            functionNameNode.paint(g, x, baseLine);
            x += op_space + (int)nameDim.width;
            argNode.paint(g, x, baseLine);
        }

        @Override
        protected Metrics computeMetrics(Graphics g) {
            Metrics nameDim = functionNameNode.getMetrics(g);
            Metrics argDim = argNode.getMetrics(g);
            int op_space = g.getFont() == ExprPanel.smallFont ? 1 : SPACE;
            // Example: a name of width 20 and an argument of width 30 give 20 + 5 + 30 = 55 in the
            // normal font.
            double width = nameDim.width + op_space + argDim.width;
            double baseLine = Math.max(nameDim.baseLine, argDim.baseLine);
            double delta = 1 + Math.max(nameDim.height - nameDim.baseLine, argDim.height - argDim.baseLine);
            return new Metrics(width, baseLine + delta, baseLine);
        }

        public String toText() {
            // The argument is wrapped in braces after the name's text.
            return functionNameNode .toText() + "{" + argNode.toText() + "}";
        }

        private ExprNode functionNameNode;
        private ExprNode argNode;

        private static final int SPACE = 5;
    }

    static class GenericHorizontal extends ExprNode {
        public GenericHorizontal(ExprNode top, ExprNode bottom) {
            topNode = top;
            bottomNode = bottom;
        }

        public void paint(Graphics g, int x, int baseLine) {
            Metrics topDim = topNode.getMetrics(g);
            Metrics bottomDim = bottomNode.getMetrics(g);

            // HORIZ_SPACE / 2 is integer division and yields 1, so the two parts sit 1 pixel above
            // and 1 pixel below the baseline.
            double space = HORIZ_SPACE / 2;

            // Both parts are left-aligned at x. The top part's bottom edge ends just above the
            // baseline.
            topNode.paint(g, x, (int)(baseLine - space - topDim.height + topDim.baseLine));
            // The bottom part's top edge starts just below the baseline, so it is drawn at that
            // edge plus its ascent.
            bottomNode.paint(g, x, (int)(baseLine + space + bottomDim.baseLine));
        }

        protected Metrics computeMetrics(Graphics g) {
            // Children are measured through computeMetrics directly, not getMetrics, so this
            // computes them again and does not fill their cache. paint fills it later through
            // getMetrics.
            Metrics topDim = topNode.computeMetrics(g);
            Metrics bottomDim = bottomNode.computeMetrics(g);

            double width = Math.max(topDim.width, bottomDim.width);
            double height = topDim.height + bottomDim.height + HORIZ_SPACE;
            // The baseline is the line between the two parts. A top part of height 15 gives a
            // baseline of 16 and, with a bottom part of height 10, a height of 27.
            double baseLine = topDim.height + HORIZ_SPACE / 2;

            return new Metrics(width, height, baseLine);
        }

        public String toText() {
            // The two parts are written as "{top/bottom}".
            return "{" + topNode.toText() + "/" + bottomNode.toText() + "}";
        }

        private ExprNode topNode;
        private ExprNode bottomNode;

        private static final int HORIZ_SPACE = 2;
    }

    static class GenericVertical extends ExprNode {
        public GenericVertical(ExprNode left, ExprNode right) {
            leftNode = left;
            rightNode = right;
        }

        public void paint(Graphics g, int x, int baseLine) {
            Metrics leftDim = leftNode.getMetrics(g);

            leftNode.paint(g, x, baseLine);
            // The right part starts after the left part's width and a 2-pixel gap, on the same
            // baseline.
            rightNode.paint(g, x + (int)(VERT_SPACE + leftDim.width), baseLine);
        }

        protected Metrics computeMetrics(Graphics g) {
            // As in GenericHorizontal, the children are measured afresh through computeMetrics and
            // their cache is left unset.
            Metrics leftDim = leftNode.computeMetrics(g);
            Metrics rightDim = rightNode.computeMetrics(g);

            // Example: widths 10 and 12 give 10 + 12 + 2 = 24. The height is worked out from the
            // larger ascent and the larger descent, plus one pixel.
            double width = leftDim.width + rightDim.width + VERT_SPACE;
            double baseLine = Math.max(leftDim.baseLine, rightDim.baseLine);
            double delta = 1 + Math.max(leftDim.height - leftDim.baseLine, rightDim.height - rightDim.baseLine);
            return new Metrics(width, baseLine + delta, baseLine);
        }

        public String toText() {
            // The two parts are written as "{left|right}".
            return "{" + leftNode.toText() + "|" + rightNode.toText() + "}";
        }

        private ExprNode leftNode;
        private ExprNode rightNode;

        private static final int VERT_SPACE = 2;
    }
}
