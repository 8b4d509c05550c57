/*
 * A bottom sheet that turns a radio choice into a photo-editor ShapeType and passes two seek bars'
 * values on as stroke width and opacity. All three controls report to one optional listener, read
 * at each event, so it may be set or changed at any time. SeekBarListener supplies empty touch
 * callbacks so each bar only overrides onProgressChanged.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ja.burhanrashid52.photoeditor.shape.ShapeType;

import sing.songs.learn.singing.R;

/**
 * Bottom sheet to pick the drawing shape and set its stroke width and opacity.
 */
public class ShapeBottomSheet extends BottomSheetDialogFragment {

    public interface Listener {
        /**
         * Receives a ShapeType built from the checked radio button.
         */
        void onShapeSelected(@NonNull ShapeType shapeType);

        void onStrokeWidthChanged(int strokeWidth);

        void onOpacityChanged(int opacity);
    }

    /**
     * Null until setListener is called; events before that are dropped.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_shape, container, false);

        RadioGroup shapeGroup = view.findViewById(R.id.shapeTypeGroup);
        shapeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener == null) {
                    return;
                }
                // Line, oval and rectangle hand over their shared singleton instances.
                if (checkedId == R.id.shapeLine) {
                    listener.onShapeSelected(ShapeType.Line.INSTANCE);
                } else if (checkedId == R.id.shapeOval) {
                    listener.onShapeSelected(ShapeType.Oval.INSTANCE);
                } else if (checkedId == R.id.shapeRectangle) {
                    listener.onShapeSelected(ShapeType.Rectangle.INSTANCE);
                } else if (checkedId == R.id.shapeArrow) {
                    // Arrow is built fresh on each selection, with its default constructor.
                    listener.onShapeSelected(new ShapeType.Arrow());
                } else {
                    // Any other id falls back to Brush, including the -1 RadioGroup reports when
                    // the selection is cleared.
                    listener.onShapeSelected(ShapeType.Brush.INSTANCE);
                }
            }
        });

        SeekBar strokeWidthSeekBar = view.findViewById(R.id.shapeStrokeWidth);
        strokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // The raw progress goes on as the stroke width, whoever moved the bar.
                    listener.onStrokeWidthChanged(progress);
                }
            }
        });

        SeekBar opacitySeekBar = view.findViewById(R.id.shapeOpacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // The raw progress goes on as the opacity, with no scaling here.
                    listener.onOpacityChanged(progress);
                }
            }
        });
        return view;
    }

    /**
     * Abstract so that each bar's subclass has to supply only onProgressChanged.
     */
    private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }
}
