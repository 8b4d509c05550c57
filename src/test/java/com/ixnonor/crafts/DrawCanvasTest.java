/*
 * Opens DrawCanvasActivity before each test with a 20×10 PNG written to the cache directory and
 * passed as a file URI. It then finds the overlay image, the photo editor view and the DrawingView
 * inside that view. touch() builds one- or two-pointer MotionEvents and sends them through the
 * activity, and stroke() uses it to draw a line across the canvas and return the newest shape on
 * the drawing stack. Tests cover showing the image, undo, redo and eraser strokes, the shape
 * sheet's type, size and opacity, and the sliders and gestures that move and scale the overlay.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixnonor.crafts.drawing_overlay.canvas.DrawCanvasActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Stack;

import javax.imageio.ImageIO;

import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.shape.ShapeAndPaint;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import sheets.ShapeBottomSheet;
import sing.songs.learn.singing.R;

@RunWith(RobolectricTestRunner.class)
public class DrawCanvasTest {
    private DrawCanvasActivity canvas;
    private ImageView overlay;
    private PhotoEditorView editorView;
    /**
     * Set by open() from the editor's children; it stays null if the editor holds no DrawingView.
     */
    private DrawingView drawing;

    @Before
    public void open() throws Exception {
        File png = new File(TestSupport.app().getCacheDir(), "overlay.png");
        // An all-black 20×10 RGB image; the first test checks this size on the overlay's bitmap.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        canvas = Robolectric.buildActivity(DrawCanvasActivity.class,
                new Intent().putExtra("bitmap_uri", Uri.fromFile(png).toString())).setup().get();
        TestSupport.idleFor(100);
        overlay = canvas.findViewById(R.id.sampleImageView);
        editorView = canvas.findViewById(R.id.photoEditorView);
        // The DrawingView is found by type among the editor's children, and the last match wins.
        for (int i = 0; i < editorView.getChildCount(); i++) {
            if (editorView.getChildAt(i) instanceof DrawingView) {
                drawing = (DrawingView) editorView.getChildAt(i);
            }
        }
    }

    /** Sends one touch event, of one or two fingers at (x, y) and (x2, y), through the activity's window. */
    private void touch(int action, float x, float y, float... x2) {
        // The first pointer takes x; every further pointer takes x2[0]; all of them share y.
        int count = 1 + x2.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids 0 and 1 keep each finger distinct from one event to the next.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x : x2[0];
            coords[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, and the trailing arguments are meta state, button
        // state, x and y precision, device, edge flags, source and flags; dispatching through the
        // activity lets the window route the event by position.
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Draws one stroke across the middle of the canvas. */
    private ShapeAndPaint stroke() {
        int[] at = new int[2];
        editorView.getLocationInWindow(at);
        // Window coordinates: the editor's location plus offsets, so the whole stroke lands inside
        // the editor.
        float y = at[1] + editorView.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, at[0] + 20, y);
        touch(MotionEvent.ACTION_MOVE, at[0] + 60, y + 30);
        touch(MotionEvent.ACTION_MOVE, at[0] + 100, y + 60);
        touch(MotionEvent.ACTION_UP, at[0] + 100, y + 60);
        // The first stack of the drawing path holds drawn shapes, and peek returns the newest one
        // without removing it.
        return drawing.getDrawingPath().first.peek();
    }

    @Test
    public void canvasShowsTheImageDrawsUndoesRedoesAndErases() {
        BitmapDrawable image = (BitmapDrawable) overlay.getDrawable();
        assertEquals(20, image.getBitmap().getWidth());
        assertEquals(10, image.getBitmap().getHeight());
        // The canvas opens in brush mode, with the shape sheet as its first fragment.
        assertTrue(canvas.photoEditor.getBrushDrawableMode());
        assertTrue(canvas.getSupportFragmentManager().getFragments().get(0) instanceof ShapeBottomSheet);

        ShapeAndPaint first = stroke();
        // The test keeps this stack reference and expects undo and redo to change its size.
        Stack<ShapeAndPaint> drawn = drawing.getDrawingPath().first;
        assertEquals(1, drawn.size());
        // Undo takes the stroke off the stack, and redo puts it back.
        canvas.findViewById(R.id.imgUndo).performClick();
        assertEquals(0, drawn.size());
        canvas.findViewById(R.id.imgRedo).performClick();
        assertEquals(1, drawn.size());

        canvas.findViewById(R.id.imgEraser).performClick();
        ShapeAndPaint erased = stroke();
        assertEquals(2, drawn.size());
        // The eraser stroke paints with CLEAR while the earlier stroke keeps SRC_OVER, so erasing
        // leaves existing shapes' paint unchanged; both modes are read from the xfermode by
        // reflection.
        assertEquals(PorterDuff.Mode.CLEAR.nativeInt, (int) ReflectionHelpers.getField(erased.getPaint().getXfermode(), "porterDuffMode"));
        assertEquals(PorterDuff.Mode.SRC_OVER.nativeInt, (int) ReflectionHelpers.getField(first.getPaint().getXfermode(), "porterDuffMode"));
    }

    @Test
    public void shapeSheetControlsSetTheShapeSizeAndOpacity() {
        canvas.findViewById(R.id.imgEraser).performClick();
        canvas.findViewById(R.id.imgBrush).performClick(); // back to drawing, a fresh shape
        TestSupport.idleFor(100);
        // The sheet's view is reached through the first fragment in the activity's fragment
        // manager.
        View sheet = ((ShapeBottomSheet) canvas.getSupportFragmentManager().getFragments().get(0)).getView();

        // Oval, a width of 40 and an opacity of 128 must all land on the drawing view's current
        // shape builder.
        sheet.findViewById(R.id.shapeOval).performClick();
        ((SeekBar) sheet.findViewById(R.id.shapeStrokeWidth)).setProgress(40);
        ((SeekBar) sheet.findViewById(R.id.shapeOpacity)).setProgress(128);
        ShapeBuilder shape = drawing.getCurrentShapeBuilder();
        assertEquals(ShapeType.Oval.INSTANCE, shape.getShapeType());
        assertEquals(40f, shape.getShapeSize(), 0f);
        assertEquals(Integer.valueOf(128), shape.getShapeOpacity());
        // A stroke drawn after the eraser-and-brush round trip paints with SRC_OVER again.
        assertEquals(PorterDuff.Mode.SRC_OVER.nativeInt,
                (int) ReflectionHelpers.getField(stroke().getPaint().getXfermode(), "porterDuffMode"));
    }

    @Test
    public void slidersAndTouchesMoveAndScaleTheOverlay() {
        ((SeekBar) canvas.findViewById(R.id.drawingOpacity)).setProgress(50);
        assertEquals(127, overlay.getImageAlpha());
        ((SeekBar) canvas.findViewById(R.id.drawingZoom)).setProgress(50);
        for (View view : new View[] {overlay, editorView}) {
            assertEquals(1.5f, view.getScaleX(), 0.001f);
            assertEquals(1.5f, view.getScaleY(), 0.001f);
        }

        // a drag outside the canvas (beside the tool icons) moves overlay and canvas together
        View eraser = canvas.findViewById(R.id.imgEraser);
        int[] at = new int[2];
        eraser.getLocationInWindow(at);
        // The start point is 20 px right of the eraser icon at its vertical middle, outside the
        // canvas.
        float x = at[0] + eraser.getWidth() + 20;
        float y = at[1] + eraser.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A move of 15 by 25 shifts both views by exactly that amount, unscaled by the 1.5 zoom.
        touch(MotionEvent.ACTION_MOVE, x + 15, y + 25);
        for (View view : new View[] {overlay, editorView}) {
            assertEquals(15f, view.getTranslationX(), 0.001f);
            assertEquals(25f, view.getTranslationY(), 0.001f);
        }

        // a pinch there (fingers 200 px apart, spreading to 400) scales only the overlay
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 200);
        // Ten moves widen the gap by 20 px each: 220, 240 and so on up to 400.
        for (int spread = 220; spread <= 400; spread += 20) {
            touch(MotionEvent.ACTION_MOVE, x, y, x + spread);
        }
        // A scale above 2 shows the spread grew the overlay from 1.5; X and Y stay equal and the
        // editor stays at 1.5.
        assertTrue(overlay.getScaleX() > 2f);
        assertEquals(overlay.getScaleX(), overlay.getScaleY(), 0f);
        assertEquals(1.5f, editorView.getScaleX(), 0.001f);
    }
}
