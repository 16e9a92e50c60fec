package expressions;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

/** Finds the components of a window, for tests that use its controls as a person would. */
public class Components {

    public static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T> T find(Container container, Class<T> type) {
        return find(container, type, c -> true);
    }

    /** A pattern's points as text, "x,y " per point and "|" after each stroke. */
    public static String describe(Pattern pattern) {
        StringBuilder buf = new StringBuilder();
        for (Stroke stroke : pattern.getStrokes()) {
            for (Point p : stroke.getPoints()) {
                buf.append(p.x).append(',').append(p.y).append(' ');
            }
            buf.append('|');
        }
        return buf.toString();
    }

    public static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class, b -> text.equals(b.getText()));
    }
}
