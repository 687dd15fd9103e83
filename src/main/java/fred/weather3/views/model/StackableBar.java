package fred.weather3.views.model;

import android.graphics.Color;

/**
 * One segment of a StackedBarChart: a weight (its share of the width), a colour and an optional
 * label. White segments are drawn as empty outlines.
 */
public class StackableBar {
    /**
     * The longest word of the label. The chart draws a label only where this word fits.
     */
    public String longestWord = "";
    int weight;
    String label;
    int color = Color.WHITE;
    boolean separator;

    public StackableBar() {
    }

    /**
     * An unlabeled, empty segment, such as the gap before the first data point.
     */
    public StackableBar(int weight) {
        this.weight = weight;
    }

    public StackableBar(int weight, String label, int color) {
        this.weight = weight;
        this.color = color;
        setLabel(label);
    }

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public int getWeight() {
        return weight;
    }

    public boolean hasLabel() {
        return label != null && !label.isEmpty();
    }

    /**
     * A separator is drawn as a line at the segment's right edge.
     */
    public boolean hasSeparator() {
        return separator;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Also finds the longest word, so "Partly cloudy" gives "cloudy".
     */
    public void setLabel(String label) {
        this.label = label;
        longestWord = "";
        if (label != null) {
            for (String word : label.split("\\s+")) {
                if (word.length() > longestWord.length()) {
                    longestWord = word;
                }
            }
        }
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
