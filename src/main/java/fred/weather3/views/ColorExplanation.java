/*
 * Compound view that shows a colour swatch next to a colour name and an explanation, all taken
 * from XML attributes. Every constructor calls init, which inflates the child layout into this
 * view, binds the child fields by id, reads the three attributes and then pushes them into the
 * children through bindValues. No setters exist, so the shown values are fixed once construction
 * ends.
 */
package fred.weather3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fred.weather3.R;

public class ColorExplanation extends RelativeLayout {

    @BindView(R.id.color_name) TextView mColorNameView;
    @BindView(R.id.color_explanation) TextView mExplanationView;
    @BindView(R.id.color_drawable) ImageView mColorView;
    private int color;
    private String colorName;
    private String explanation;

    public ColorExplanation(Context context) {
        super(context);
        // With null attributes and style 0, every attribute takes its fallback: colour 0, and null
        // name and explanation, which the text views show as empty text.
        init(null, 0);
    }

    /**
     * The order matters: the children must be inflated before binding, and binding must happen
     * before bindValues touches the fields.
     */
    private void init(AttributeSet attrs, int defStyle) { // tldr: setup custom attributes from xml
        RelativeLayout.inflate(getContext(), R.layout.color_explanation, this);
        ButterKnife.bind(this);
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ColorExplanation, defStyle, 0);
        // The fallback is the field's current value, which is still 0 during construction.
        color = array.getColor(R.styleable.ColorExplanation_color, this.color);
        colorName = array.getString(R.styleable.ColorExplanation_colorName);
        explanation = array.getString(R.styleable.ColorExplanation_explanation);
        // The typed array is pooled, so it is recycled only after every attribute has been read.
        array.recycle();
        bindValues();
    }

    private void bindValues() {
        Drawable viewBackground = mColorView.getBackground();
        // SRC_IN keeps the drawable's shape and replaces its visible pixels with the chosen
        // colour.
        viewBackground.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mColorNameView.setText(colorName);
        mExplanationView.setText(explanation);
    }

    public ColorExplanation(Context context, AttributeSet attrs){
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorExplanation(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

}
