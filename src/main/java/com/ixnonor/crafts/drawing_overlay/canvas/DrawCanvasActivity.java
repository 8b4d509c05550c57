/*
 * Shows a drawing surface from the PhotoEditor library on top of a reference image loaded from the
 * URI in the intent extra "bitmap_uri", with buttons for undo, redo, shape settings and eraser.
 * Settings from ShapeBottomSheet all go into one shared ShapeBuilder, which is reinstalled on the
 * editor after every change. The opacity bar sets the reference image's alpha, and the zoom bar
 * scales both the image and the drawing view. A pinch scales only the image, while a drag moves
 * both views together. The zoom bar and the pinch both write the shared scaleFactor field, so each
 * starts from whatever value the other left.
 */
package com.ixnonor.crafts.drawing_overlay.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import androidx.core.math.MathUtils;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.ViewType;

import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import sheets.BrushBottomSheet;
import sheets.ShapeBottomSheet;

import sing.songs.learn.singing.R;

public final class DrawCanvasActivity extends AppCompatActivity implements View.OnClickListener, OnPhotoEditorListener, BrushBottomSheet.Listener, ShapeBottomSheet.Listener {

    private PhotoEditorView photoEditorView;
    private ImageView undoImageView;
    private ImageView redoImageView;

    private ImageView brushImageView;
    private ImageView eraserImageView;

    public PhotoEditor photoEditor;

    private BrushBottomSheet brushBottomSheet;
    private ShapeBuilder shapeBuilder;
    private ShapeBottomSheet shapeBottomSheet;

    private ImageView overlayImageView;

    private SeekBar opacitySeekBar;
    private SeekBar zoomSeekBar;
    private float lastTouchX, lastTouchY;

    private float translateX = 0f, translateY = 0f;
    private float scaleFactor = 1f;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Pads the root view by the system bar insets, which edge-to-edge drawing would otherwise
     * place content under; the insets are returned unconsumed so child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(final View v, final WindowInsetsCompat insets) {
        final Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private static void undoClicked(final DrawCanvasActivity drawCanvasActivity, final View view) {
        drawCanvasActivity.getPhotoEditor().undo();
    }

    private static void redoClicked(final DrawCanvasActivity drawCanvasActivity, final View view) {
        drawCanvasActivity.getPhotoEditor().redo();
    }

    /**
     * Reopens the shape sheet, which also replaces the builder, so earlier type, size and opacity
     * choices start over.
     */
    private static void brushClicked(final DrawCanvasActivity drawCanvasActivity, final View view) {
        drawCanvasActivity.openShapeSheet();
    }

    private static void eraserClicked(final DrawCanvasActivity drawCanvasActivity, final View view) {
        drawCanvasActivity.getPhotoEditor().brushEraser();
    }

    /**
     * The setting callbacks below read shapeBuilder, so this must run before any of them; onCreate
     * calls it once the editor exists, since the first line dereferences it.
     */
    private void openShapeSheet() {
        getPhotoEditor().setBrushDrawingMode(true);
        shapeBuilder = new ShapeBuilder();
        getPhotoEditor().setShape(shapeBuilder);
        showBottomSheet(shapeBottomSheet);
    }

    private void showBottomSheet(BottomSheetDialogFragment bsFragment) {
        // Skips a null sheet or one already attached, so repeated taps do not add the same
        // fragment twice.
        if (bsFragment != null && !bsFragment.isAdded()) {
            bsFragment.show(getSupportFragmentManager(), bsFragment.getTag());
        }
    }


    @Override
    public void onStopViewChangeListener(@NonNull ViewType viewType) {
        // Do Nothing
    }

    @Override
    public void onShapeSelected(@NonNull ShapeType shapeType) {
        // Each callback updates the shared builder and reinstalls it, so the earlier type, size
        // and opacity choices carry over.
        getPhotoEditor().setShape(shapeBuilder.withShapeType(shapeType));
    }

    @Override
    public void onStartViewChangeListener(@NonNull ViewType viewType) {
        // Do Nothing
    }

    @Override
    public void onAddViewListener(@NonNull ViewType viewType, int i) {
        // Do Nothing
    }

    @Override
    public void onRemoveViewListener(@NonNull ViewType viewType, int i) {

    }

    @Override
    public void onStrokeWidthChanged(int i) {
        getPhotoEditor().setShape(shapeBuilder.withShapeSize(i));
    }

    @Override
    public void onOpacityChanged(int i) {
        getPhotoEditor().setShape(shapeBuilder.withShapeOpacity(i));
    }

    @Override
    public void onBrushSizeChanged(int i) {
        // Brush size and stroke width both map to shape size, so whichever changed last wins.
        getPhotoEditor().setShape(shapeBuilder.withShapeSize(i));
    }


    public PhotoEditor getPhotoEditor() {
        return this.photoEditor;
    }

    public void setPhotoEditor(PhotoEditor photoEditor) {
        this.photoEditor = photoEditor;
    }

    /**
     * The boolean each call returns decides whether its button stays enabled.
     */
    @Override
    public void onClick(@Nullable View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.imgUndo) {
            undoImageView.setEnabled(getPhotoEditor().undo());
        } else if (id == R.id.imgRedo) {
            redoImageView.setEnabled(getPhotoEditor().redo());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(sing.songs.learn.singing.R.layout.activity_draw_canvas);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> applyWindowInsets(v, insets));

        brushBottomSheet = new BrushBottomSheet();
        brushBottomSheet.setListener(this);

        // Initialize shape sheet
        shapeBottomSheet = new ShapeBottomSheet();
        shapeBottomSheet.setListener(this);

        opacitySeekBar = findViewById(R.id.drawingOpacity);
        zoomSeekBar = findViewById((R.id.drawingZoom));

        photoEditorView = findViewById(R.id.photoEditorView);
        undoImageView = findViewById(R.id.imgUndo);

        undoImageView.setOnClickListener((v) -> undoClicked(this, v));
        redoImageView = findViewById(R.id.imgRedo);
        redoImageView.setOnClickListener((v) -> redoClicked(this, v));

        // Must be built before openShapeSheet and before the listener is set, since both use the
        // editor.
        photoEditor = new PhotoEditor.Builder(this,photoEditorView)
                .setPinchTextScalable(true) // set flag to make text scalable when pinch
                .build();

        photoEditor.setOnPhotoEditorListener(this);

        overlayImageView = findViewById(R.id.sampleImageView);

        openShapeSheet();

        brushImageView = findViewById(R.id.imgBrush);
        brushImageView.setOnClickListener((v) -> brushClicked(this, v));
        eraserImageView = findViewById(R.id.imgEraser);
        eraserImageView.setOnClickListener((v) -> eraserClicked(this, v));

        // Retrieve the Bitmap from the URI
        String uriString = getIntent().getStringExtra("bitmap_uri");
        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            InputStream inputStream;
            try {
                inputStream = getContentResolver ().openInputStream (uri);
            } catch (FileNotFoundException e) {
                // A missing file is rethrown unchecked, so onCreate fails instead of continuing
                // with no stream.
                throw sneakyThrow(e);
            }
            // Yields null if the data cannot be decoded; setImageBitmap(null) then shows no image.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            overlayImageView.setImageBitmap(bitmap);

        }


        // Set before the listener is attached, so it moves the thumb without changing the image
        // alpha.
        opacitySeekBar.setProgress(30);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0 to 100 onto alpha 0 to 255; for example, 30 gives 0.3 × 255 =
                // 76.5, truncated to 76.
                double alpha = progress / 100.0;
                overlayImageView.setImageAlpha((int) (alpha * 255));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Set initial progress
        double initialScale = 0.25d;
        // 0.25 × 100 gives progress 25, which the formula below turns into scale 1.0; set before
        // the listener, so it changes no view.
        zoomSeekBar.setProgress((int) (initialScale * 100));

        // Zoom SeekBar
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 100 gives scale 0.5 to 2.5; for example, 25 gives 0.5 + 0.25 × 2 =
                // 1.0, and 100 gives 2.5.
                scaleFactor = 0.5f + (progress / 100f) * 2.0f;

                overlayImageView.setScaleX(scaleFactor);
                overlayImageView.setScaleY(scaleFactor);
                photoEditorView.setScaleX(scaleFactor);
                photoEditorView.setScaleY(scaleFactor);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Scale Listener for ScaleGestureDetector

        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by the gesture's step; for example, 2.8 × 1.2 =
                // 3.36 is clamped to 3.0. Unlike the zoom bar, the drawing view is not scaled
                // here.
                scaleFactor *= detector.getScaleFactor();

                scaleFactor = MathUtils.clamp(scaleFactor,0.5f,3.0f);

                overlayImageView.setScaleX(scaleFactor);
                overlayImageView.setScaleY(scaleFactor);

                return true;
            }
        });
    }


    // Touch event handling for dragging the overlay image
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false; // Return early if event is null
        // Every event goes to the detector first, so pinches are tracked even though the same
        // moves also drag the views.
        scaleGestureDetector.onTouchEvent(event);

        // The action is not masked, so pointer down and up events for extra fingers fall through
        // to the default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is the change since the last recorded position; for example, a move
                // from x 100 to x 110 adds 10 to translateX, and both views get the same total.
                float dx = event.getX() - lastTouchX;
                float dy = event.getY() - lastTouchY;
                translateX += dx;
                translateY += dy;
                overlayImageView.setTranslationX(translateX);
                overlayImageView.setTranslationY(translateY);

                photoEditorView.setTranslationX(translateX);
                photoEditorView.setTranslationY(translateY);
                break;
            default:
                // Other actions leave the last touch position unchanged
                return true;
        }

        // Recording the position after a down or move makes the next move's offset relative to
        // this event, not to the first touch.
        lastTouchX = event.getX();
        lastTouchY = event.getY();

        return true;
    }

    @Override
    public void onTouchSourceImage(MotionEvent event){
    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
