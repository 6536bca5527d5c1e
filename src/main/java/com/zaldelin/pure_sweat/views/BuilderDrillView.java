/*
 * A horizontal row that inflates its child layout into itself, shows a drill name, and offers
 * delete, info and drag controls. The controls shown depend on edit mode. Delete and info clicks
 * pass the row's stored position to an optional listener, so setPosition should be called before
 * clicks are expected.
 */
package com.zaldelin.pure_sweat.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldelin.pure_sweat.R;

public class BuilderDrillView extends LinearLayout {

    private TextView mTextView;
    private int mPosition;
    private OnDrillActionListener mOnDrillActionListener;
    private Button mDeleteButton;
    private ImageView mInfoButton;
    private ImageView mDragButton;

    public BuilderDrillView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The array is recycled straight away, and none of its values are read in this
        // constructor.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.BuilderDrillOptions,
                0, 0);

        a.recycle();

        setOrientation(HORIZONTAL);
        setPadding(10, 10, 10, 10);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the inflated children directly to this layout,
        // so the findViewById calls below find them.
        inflater.inflate(R.layout.view_builder_drill, this, true);

        mDeleteButton = (Button) findViewById(R.id.drill_delete_button);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that arrive before a listener is set are ignored.
                if (mOnDrillActionListener != null){
                    // The position is read at click time, so a row reused for another item reports
                    // the value from its latest setPosition call.
                    mOnDrillActionListener.onDeleteDrill(mPosition);
                }
            }
        });

        mInfoButton = (ImageView) findViewById(R.id.drill_info_button);
        mInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDrillActionListener != null){
                    mOnDrillActionListener.onInfoDrill(mPosition);
                }
            }
        });

        mDragButton = (ImageView) findViewById(R.id.drag_handle);

        mTextView = (TextView) findViewById(R.id.drill_name_text);
    }

    /**
     * GONE frees the hidden controls' space, so the name text can take up that width.
     */
    public void setEditMode(boolean value) {
        if (value) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mDragButton.setVisibility(View.VISIBLE);
            mInfoButton.setVisibility(View.GONE);
        } else {
            mDeleteButton.setVisibility(View.GONE);
            mDragButton.setVisibility(View.GONE);
            mInfoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Until this is called, the position keeps the int default of 0.
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setText(String text) { mTextView.setText(text); }

    public void setOnDrillActionListener(OnDrillActionListener onDrillActionListener) {
        mOnDrillActionListener = onDrillActionListener;
    }

    /**
     * Each index is the value last passed to setPosition.
     */
    public interface OnDrillActionListener {
        void onDeleteDrill(int index);
        void onInfoDrill(int index);
    }
}
