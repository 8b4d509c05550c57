/*
 * A bottom sheet holding one seek bar; every change of its position is passed to an optional
 * listener as the brush size. The listener is set through setListener and can be set before or
 * after the view is created, because it is read at each change.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import sing.songs.learn.singing.R;

/**
 * Bottom sheet to set the brush size.
 */
public class BrushBottomSheet extends BottomSheetDialogFragment {

    /**
     * Gets the seek bar's raw progress value, unscaled.
     */
    public interface Listener {
        void onBrushSizeChanged(int size);
    }

    /**
     * May be null; changes made while it is unset are dropped.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_brush, container, false);

        SeekBar brushSizeSeekBar = view.findViewById(R.id.brushSize);
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Called for user and programmatic changes alike, because fromUser is not
                    // checked.
                    listener.onBrushSizeChanged(progress);
                }
            }

            // Only progress changes matter, so the touch callbacks do nothing.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        return view;
    }
}
