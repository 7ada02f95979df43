/*
 * Robolectric tests that drive the real screens through the clicks and activity results a user
 * would cause, then check sizes and pixels. The editor under test is opened by openEditor and
 * destroyed after each test. pick and startCrop chain the gallery request, the crop screen and the
 * returned result. waitFor idles the main looper until work posted by the editor shows up. Pixels
 * are read from the canvas view drawn into a bitmap, relative to its centre, since new photos are
 * placed there.
 */
package com.evverex.fire.photos.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.appintex.photocommon.MenuActivityHelper;
import com.evverex.fire.photos.frame.constant.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics makes Bitmap, Canvas and BitmapFactory do real pixel work, which the colour and
 * size assertions need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest {
    private ActivityController<BackChangerActivity> editorController;
    private BackChangerActivity editor;

    /**
     * Destroys whichever editor the test opened last; a test that never opens one leaves the
     * controller null.
     */
    @After
    public void closeEditor() {
        if (editorController != null) {
            editorController.destroy();
        }
    }

    @Test
    public void splashOpensHomeAfterAboutTwoSeconds() throws Exception {
        // A splash left with back opens nothing.
        Robolectric.buildActivity(Splash.class).setup().destroy();
        Thread.sleep(1000);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The splash is now 1.5 s old, and the wait below then allows up to about five more
        // seconds.
        Thread.sleep(1500);
        // Started intents are recorded for the whole application, not per activity. This null
        // therefore also shows that the destroyed splash, now 2.5 s old, started nothing.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeButtonOpensTheEditorWithAFrameStretchedUnderTheHeader() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.startBtn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BackChangerActivity.class.getName(), intent.getComponent().getClassName());
        // The intent from the home button is reused, so the editor starts exactly as the click
        // would start it.
        openEditor(intent);
        Bitmap frame = shown(R.id.canvasImage);
        View canvasLayout = editor.findViewById(R.id.canvasLayout);
        assertEquals(canvasLayout.getWidth(), frame.getWidth());
        assertEquals(canvasLayout.getHeight(), frame.getHeight());
        // assertSame checks identity, so both views must hold one Bitmap object, not two equal
        // ones.
        assertSame(frame, shown(R.id.bgImageView));
    }

    @Test
    public void galleryPhotoIsAddedThenReplaced() throws Exception {
        openEditor(null);
        pick(picture(100, 100, Color.RED));
        pick(picture(40, 40, Color.BLUE));
        // The second pick replaces the first photo. The 40x40 blue photo has a 20 px half width,
        // so 35 px right of centre is transparent, with no red from the 100x100 photo left.
        assertEquals(Color.BLUE, canvasPixel(0));
        assertEquals(0, canvasPixel(35));
        // A new editor adds its first photo again.
        editorController.destroy();
        openEditor(null);
        pick(picture(40, 40, Color.GREEN));
        assertEquals(Color.GREEN, canvasPixel(0));
    }

    @Test
    public void cameraGetsAContentUriAndItsPhotoGoesToTheCropScreen() throws Exception {
        openEditor(null);
        // Robolectric's package manager resolves nothing by default, so a fake camera activity is
        // registered for ACTION_IMAGE_CAPTURE.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ShadowResolveInfo.newResolveInfo("Camera", "camera"));
        editor.findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output has to be a content URI under the app's provider authority rather than a file
        // URI.
        assertEquals("com.evverex.fire.photos.frame.provider", output.getAuthority());
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera's result carries no data, so the crop screen's data must be the output URI
        // the editor supplied.
        assertEquals(output, shadowOf(editor).getNextStartedActivity().getData());
    }

    @Test
    public void cropScreenTurnsClockwiseThenCropsTheDraggedRectangle() throws Exception {
        // This is a 200x100 picture whose left half is transparent (colour 0) and whose right half
        // is blue.
        Intent intent = new Intent().setData(picture(200, 100, 0, Color.BLUE));
        CropRotateActivity crop = Robolectric.buildActivity(CropRotateActivity.class, intent).setup().get();
        crop.findViewById(R.id.rotateBtn).performClick();
        ImageView view = crop.findViewById(R.id.cropImage);
        Bitmap turned = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // After the clockwise turn the picture is 100x200. The transparent half moves to the top,
        // so (50,10) is clear, and the blue half moves to the bottom, so (50,190) is blue.
        assertEquals(0, turned.getPixel(50, 10));
        assertEquals(Color.BLUE, turned.getPixel(50, 190));
        // Idling runs the pending layout, so the ImageView has its final image matrix before touch
        // points are computed.
        shadowOf(Looper.getMainLooper()).idle();
        float[] corners = {10, 20, 60, 100};
        // The corners are given in picture pixels and mapped to view coordinates, so the crop
        // screen's inverse matrix brings them back to (10,20) and (60,100).
        view.getImageMatrix().mapPoints(corners);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corners[0], corners[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, corners[2], corners[3], 0));
        crop.findViewById(R.id.doneBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        // The crop is 60-10 = 50 pixels wide and 100-20 = 80 pixels high.
        assertEquals(50, saved.getWidth());
        assertEquals(80, saved.getHeight());
    }

    @Test
    public void dragMovesThePhotoWithTheCanvasOnTopUntilTheFingerLifts() throws Exception {
        openEditor(null);
        pick(picture(100, 100, Color.RED));
        View canvas = editor.findViewById(R.id.canvasImage);
        float x = canvas.getWidth() / 2f;
        // New photos are centred in the canvas, so the finger lands on the photo's centre.
        float y = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // While a finger is down, the canvas view is child 1 of canvasLayout, the one drawn on
        // top.
        assertEquals(R.id.canvasImage, top());
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 60, y, 0));
        // Moving 60 px right puts the 100x100 photo's centre at +60, so it spans +10 to +110. The
        // pixel at +100 is red, and the one at -40 is outside the photo.
        assertEquals(Color.RED, canvasPixel(100));
        assertEquals(0, canvasPixel(-40));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 60, y, 0));
        assertEquals(R.id.bgImageView, top());
    }

    @Test
    public void framePickerHandsTheTappedFrameToTheEditor() {
        openEditor(null);
        editor.findViewById(R.id.categoryBtn).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        // The picker is built from the request the editor started, as the system would do.
        BackGroundCategory picker = Robolectric.buildActivity(BackGroundCategory.class, request).setup().get();
        GridView grid = picker.findViewById(R.id.frameGrid);
        assertEquals(Constant.imageGallery.length, grid.getCount());
        // Position 4 is the fifth frame, which goes back to the editor as the extra "4".
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is fed to the editor by hand.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Bitmap fifth = BitmapFactory.decodeResource(editor.getResources(), Constant.imageGallery[4]);
        assertEquals(fifth.getPixel(0, 0), shown(R.id.canvasImage).getPixel(0, 0));
        assertSame(shown(R.id.canvasImage), shown(R.id.bgImageView));
    }

    @Test
    public void clearAsksThenRemovesThePhotoAndRestoresTheOpeningFrame() throws Exception {
        openEditor(null);
        editor.findViewById(R.id.clearBtn).performClick();
        // With no photo yet, clear only shows this toast.
        assertEquals("First select image", ShadowToast.getTextOfLatestToast());
        Bitmap opening = shown(R.id.bgImageView);
        pick(picture(100, 100, Color.RED));
        editor.findViewById(R.id.categoryBtn).performClick();
        // Frame "3" changes the background, so the last assertion shows that clearing brings back
        // the opening frame.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", "3"));
        // The negative button keeps the photo; the positive one below removes it.
        answerClear(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.RED, canvasPixel(0));
        answerClear(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, canvasPixel(0));
        assertSame(opening, shown(R.id.bgImageView));
    }

    @Test
    public void saveWritesTheFrameOverThePhotoToPictures() throws Exception {
        openEditor(null);
        pick(picture(100, 100, Color.RED));
        editor.findViewById(R.id.saveBtn).performClick();
        assertEquals("Saved Successfully...", ShadowToast.getTextOfLatestToast());
        // saved[0] assumes that this save is the only file in the folder saveReal writes to.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Frame").listFiles();
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The centre pixel comes from the photo, and the corner pixel must equal the background
        // frame's, so the saved image holds both.
        assertEquals(Color.RED, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        assertEquals(shown(R.id.bgImageView).getPixel(0, 0), image.getPixel(0, 0));
    }

    @Test
    public void cropThatCannotBeLoadedBringsTheErrorDialog() throws Exception {
        openEditor(null);
        Intent crop = startCrop(picture(10, 10, Color.RED));
        // An empty crop file cannot be decoded, so the editor's attempt to load the crop fails and
        // an alert dialog is expected.
        new FileOutputStream(MenuActivityHelper.cropFile(editor)).close();
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private void openEditor(Intent intent) {
        // The controller is kept so that closeEditor, or a test partway through, can destroy this
        // editor.
        editorController = Robolectric.buildActivity(BackChangerActivity.class, intent).setup();
        editor = editorController.get();
    }

    private Intent startCrop(Uri picture) {
        // Returns the intent the editor starts after the gallery result, which is the crop
        // screen's request; answering it later must use this same intent.
        editor.findViewById(R.id.phonegalleryBtn).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Picks the picture, passes the crop screen and waits for the canvas to show it. */
    private void pick(Uri picture) throws Exception {
        Intent crop = startCrop(picture);
        CropRotateActivity cropScreen = Robolectric.buildActivity(CropRotateActivity.class, crop).setup().get();
        cropScreen.findViewById(R.id.doneBtn).performClick();
        // The canvas is captured before the result so the wait can tell when the editor has
        // redrawn with the new photo. That redraw may come after receiveResult returns. A photo
        // that draws exactly like the old canvas would make the wait fail.
        Bitmap before = canvas();
        shadowOf(editor).receiveResult(crop, shadowOf(cropScreen).getResultCode(), null);
        waitFor(() -> !canvas().sameAs(before));
    }

    private void answerClear(int button) {
        editor.findViewById(R.id.clearBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the dialog's click handler and any posted redraw finish before the caller
        // reads pixels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG of these colours side by side, stretched to the size. */
    private static Uri picture(int width, int height, int... colours) throws Exception {
        // Each colour becomes one pixel of a single row, so colours 0 and blue give a 2x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(colours, colours.length, 1, Bitmap.Config.ARGB_8888);
        // Without filtering each colour keeps hard edges, so with width 200 and two colours,
        // columns 0 to 99 hold the first colour and 100 to 199 the second.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        File file = File.createTempFile("picture", ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A file URI works for the crop screen because ContentResolver.openInputStream accepts
        // file URIs.
        return Uri.fromFile(file);
    }

    private Bitmap shown(int id) {
        // The view must hold a BitmapDrawable, or the cast throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
    }

    private Bitmap canvas() {
        // Drawing the whole view includes the overlays that onDraw paints, which the drawable
        // alone would not.
        return Start.drawn(editor.findViewById(R.id.canvasImage));
    }

    /** The canvas's pixel this far right of its centre. */
    private int canvasPixel(int dx) {
        Bitmap canvas = canvas();
        return canvas.getPixel(canvas.getWidth() / 2 + dx, canvas.getHeight() / 2);
    }

    private int top() {
        // With two children in canvasLayout, the child at index 1 is the one drawn on top.
        return ((ViewGroup) editor.findViewById(R.id.canvasLayout)).getChildAt(1).getId();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times 20 ms, about five seconds, idling the main looper between checks
        // so posted work runs. The final assertion fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
