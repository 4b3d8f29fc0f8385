/*
 * A compound row view that shows an image, a caption and a delete button side by side, built in
 * code when the view is created. The constructor first builds the child views and then reads the
 * XML attributes, because applying the attributes needs those children to exist. A chosenText
 * attribute fills the caption, and a chosenTag attribute tags the image and caption views so they
 * can be found by tag. Pressing the delete button empties the row of all its children.
 */
package com.prilanor.rocketagentapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.rocketagentapp.R;

public class LinearChosenImage
        extends TextInputLayout{

    /**
     * Created in setupViews, which runs in the constructor before any public method can be called.
     */
    private ImageView img_view;
    private TextView text_view;
    private ImageButton button_view;

    public LinearChosenImage(Context context) {
        this(context, null);
    }

    public LinearChosenImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
        getAttribute(context, attrs);
    }

    /**
     * The null check guards the view field; after the delete button clears the row, the field
     * still points at the detached image view.
     */
    public void setImage(Bitmap bmp)
    {
        if (null != img_view)
        {
            img_view.setImageBitmap(bmp);
        }
    }

    public void setText(String text)
    {
        if (null != text_view)
        {
            text_view.setText(text);
        }
    }

    /**
     * With a null AttributeSet, as from the one-argument constructor, the array has no indices and
     * both loops do nothing.
     */
    void getAttribute(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearChosenImage);
        int indexCount = typedArray.getIndexCount();

        // Styleable index 1: the displayed text
        for (int i = 0; i < indexCount; i++) {
            int attribute = typedArray.getIndex(i);
            if (R.styleable.LinearChosenImage_chosenText != attribute) {

            }
            else {
                setText(typedArray.getString(attribute));
            }
        }

        // Styleable index 0: suffix used to tag the image and text views
        for (int i = 0; i < indexCount; i++) {
            int attribute = typedArray.getIndex(i);
            if (R.styleable.LinearChosenImage_chosenTag == attribute) {
                // Example: chosenTag "front" gives the tags "chosen_img_front" and
                // "chosen_text_front"; a null string is joined as "null".
                img_view.setTag("chosen_img_" + typedArray.getString(attribute));
                text_view.setTag("chosen_text_" + typedArray.getString(attribute));
            }
        }
        // Recycled only after both loops, since the TypedArray cannot be read once it has been
        // recycled.
        typedArray.recycle();
    }

    /**
     * Weights 0.2, 0.7 and 0.1 add up to the weight sum of 1, so the three visible children split
     * the full row width 20/70/10 percent.
     */
    private void setupViews() {
        setOrientation(HORIZONTAL);
        setWeightSum(1);

        // Clears any children the parent constructor added, so the row holds only the views added
        // below.
        this.removeAllViews();
        LayoutParams param1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        param1.weight = 0.2f;
        img_view = new ImageView(getContext());
        img_view.setLayoutParams(param1);
        addView(img_view);


        LayoutParams param2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        param2.weight = 0.7f;
        text_view = new TextView(getContext());
        text_view.setLayoutParams(param2);
        addView(text_view);

        LayoutParams param3 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        param3.weight = 0.1f;
        button_view = new ImageButton(getContext());
        button_view.setLayoutParams(param3);
        button_view.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_delete));
        button_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every child, including the button itself, so the row is left empty and
                // cannot be restored from inside this class.
                LinearChosenImage.this.removeAllViews();
            }
        });
        addView(button_view);

        EditText dummy = new EditText(getContext());
        addView(dummy);
        // INVISIBLE rather than GONE, so the field stays hidden but still takes part in layout.
        dummy.setVisibility(View.INVISIBLE);
        requestLayout();
    }
}
