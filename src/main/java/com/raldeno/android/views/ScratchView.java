/*
 * Shows a scratch card on a SurfaceView: a result image sits under an overlay image whose pixels
 * are cleared along the user's finger, and the overlay fades out once enough of the scratch areas
 * is cleared. setScratchDetails loads the result image with Picasso, its callback loads the
 * overlay, and that callback scales the areas and calls init, which starts a UIThread that calls
 * drawScratch. Touches on the main thread queue circle centres in objectsToDraw, which drawScratch
 * punches into the overlay under a lock on that list. onScratchFinished is reported after the fade
 * ends, or at once when either image fails to load.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.raldeno.android.enums.TicketOrientation;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.ScratchTransformation;
import com.raldeno.android.models.ScratchAreaCoordinates;
import com.raldeno.android.models.ScratchDetails;
import com.raldeno.android.util.UIThread;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScratchView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * radius is the scratch circle size in pixels; oldX and oldY hold the last accepted touch
     * position, used to drop events that did not move.
     */
    private int radius, oldX, oldY;
    /**
     * Set on each finger lift and cleared by calculateScratch, so the pixel count runs at most
     * once per lift.
     */
    private boolean updateData;
    // Pending scratch points to clear from the top image
    private List<Point> objectsToDraw;
    // Bottom image with Bitmap
    Bitmap background;
    // Top image with Bitmap
    Bitmap overlay;
    /**
     * ready gates touch handling and live drawing and is true only from the end of init until the
     * fade starts; showResult is true while the fade runs; noScratchArea marks the whole-view
     * fallback area built by setLimit.
     */
    private boolean ready, noScratchArea, isScaled, isRotated, showResult;
    /**
     * allAreasTouched arms the idle finish in drawScratch; scratching is true while a finger is
     * down, which holds off calculateScratch.
     */
    private boolean allAreasTouched, scratching;
    /**
     * Set when the fade ends; drawScratch then draws the final frame, stops the drawing thread and
     * notifies the listener.
     */
    private boolean over;
    // The canvas drawing into the top image
    Canvas overlayCanvas;
    SurfaceHolder surfaceHolder;
    Paint paint, red, removePixels;
    private Paint fadePaint;
    /**
     * mFadeOut runs the overlay alpha from 1 to 0; mTransformation receives its current alpha each
     * time drawScratch samples it.
     */
    private Transformation mTransformation;
    private AlphaAnimation mFadeOut;
    private UIThread uiThread;
    int width, height;
    // Scratch area bounds
    int[] tlxS, tlyS, brxS, bryS;
    /**
     * Time of the last touch event in milliseconds, 0 until the first; drawScratch finishes the
     * card 2500 ms after it once all areas are touched.
     */
    private long touchTime;
    /**
     * Ratio of the loaded overlay size to the declared scratch image size, used to map area
     * coordinates onto the overlay.
     */
    float scaleX;
    float scaleY;
    // Scratch data
    private ScratchDetails scratchDetails;
    /**
     * Told once the card is done or an image failed to load; may be null.
     */
    private NewScratchedAreaListener newScratchedAreaListener;

    /**
     * Sets the size used to resize the downloaded images; unlike the attribute constructor it does
     * not register this view as the holder callback.
     */
    public ScratchView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.context = context;
        ready = false;
        showResult = false;
        setRadius();
    }

    // Method called on top image loaded (Picasso target)
    Target topImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Runs after the bottom image has loaded, since downloadTopImage is only started from
            // initBottomImage.
            initTopImage(bitmap);
        }

        // On failure init() never runs, so the listener is told at once and the caller shows the
        // result.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if(newScratchedAreaListener != null)
                newScratchedAreaListener.onScratchFinished();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    // Method called on bottom image loaded (Picasso target)
    Target bottomImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            initBottomImage(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            System.out.println("failed");
            // The top image is never loaded, so the listener is told as for a failed top image.
            if(newScratchedAreaListener != null)
                newScratchedAreaListener.onScratchFinished();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            System.out.println("opop");
        }
    };


    /**
     * Used by every Picasso call; set by both constructors and by activate.
     */
    private Context context;

    /**
     * Order matters: the scale must be known before init calls setLimit, which scales the area
     * coordinates with it.
     */
    private void initTopImage(Bitmap bitmap) {
        LogHelper.printInfoMsg("downloadTopImage Picasso OK ");
        overlay = bitmap;
        checkIfImageIsScaled();
        init();
    }

    /**
     * Divides the overlay's actual pixel size by the size declared in scratchDetails. Example: an
     * overlay 1080 wide against a declared width of 540 gives scaleX 2, so an area edge at 100
     * later moves to 200.
     */
    private void checkIfImageIsScaled() {
        LogHelper.printInfoMsg("scale " + scaleX + " " + scaleY);
        int imageX = overlay.getWidth();
        int imageY = overlay.getHeight();
        int coordinatesX = scratchDetails.getScratchImage().getWidth();
        int coordinatesY = scratchDetails.getScratchImage().getHeight();

        // A rotated overlay was turned a quarter turn, so its width is compared with the declared
        // height and its height with the declared width.
        if(isRotated) {
            scaleX = (float) imageX / coordinatesY;
            scaleY = (float) imageY / coordinatesX;
            System.out.println("scaleCoordinates " + scaleX + "  = " + imageX + " / " + coordinatesY);
            System.out.println("scaleCoordinates " + scaleY + "  = " + imageY + " / " + coordinatesX);
        }
        else {
            scaleX = (float) imageX / coordinatesX;
            scaleY = (float) imageY / coordinatesY;
            System.out.println("scaleCoordinates " + scaleX + "  = " + imageX + " / " + coordinatesX);
            System.out.println("scaleCoordinates " + scaleY + "  = " + imageY + " / " + coordinatesY);
        }

        // Exact float comparison: any ratio other than 1, even 1.0001, marks the image as scaled.
        if(scaleY != 1 || scaleX != 1) {
            isScaled = true;
        }
    }

    /**
     * Stores the result image and only then starts the overlay download, so background is set
     * before init can start drawing.
     */
    private void initBottomImage(Bitmap bitmap) {
        LogHelper.printInfoMsg("downloadBottomImage Picasso OK ");
        background = bitmap;
        downloadTopImage();
    }

    /**
     * Sets the same state as the size constructor, for a view built from XML; it must run before
     * setScratchDetails, as the downloads resize to width and height.
     */
    public void activate(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        this.context = context;
        ready = false;
        showResult = false;
        setRadius();
    }

    // In the case when scratch image is rotated, update coordinates
    private void rotateCoordinates() {
        LogHelper.printInfoMsg("rotateCoordinates");
        for(Iterator<ScratchAreaCoordinates> iterator = scratchDetails.getScratchAreaCoordinates().iterator();       // get pointer to first element
            iterator.hasNext();) {
            // Each area object is changed in place inside scratchDetails, so running this twice on
            // the same details rotates the areas twice.
            ScratchAreaCoordinates temp = iterator.next();
            int topLeftX = temp.getTopLeftX();
            int topLeftY = temp.getTopLeftY();
            int bottomRightX = temp.getBottomRightX();
            int bottomRightY = temp.getBottomRightY();
            // Maps a corner (x, y) to (H - y, x), H being the result image height. Example: H 500
            // and area (10,20)-(110,60) become (440,10)-(480,110); the old bottom-right y gives
            // the new left edge, so top-left stays the smaller corner.
            temp.setTopLeftX(scratchDetails.getScratchResultImage().getHeight() - bottomRightY);
            temp.setTopLeftY(topLeftX);
            temp.setBottomRightX(scratchDetails.getScratchResultImage().getHeight() - topLeftY);
            temp.setBottomRightY(bottomRightX);
        }
    }

    // Method that rotate bitmap with matrix 90 deg
    private Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
    }

    // Downloader
    private void downloadBottomImage() {
        ScratchTransformation transform = new ScratchTransformation();
        // When rotated the target size is swapped and Picasso turns the image 90 degrees; NO_CACHE
        // skips the memory cache lookup, and the bitmap is delivered to bottomImageTarget.
        if(isRotated)
            Picasso.with(context).load(scratchDetails.getScratchResultImage().getUrl()).resize(height, width).rotate(90).memoryPolicy(MemoryPolicy.NO_CACHE).transform(transform).into(bottomImageTarget);
        else
            Picasso.with(context).load(scratchDetails.getScratchResultImage().getUrl()).resize(width, height).memoryPolicy(MemoryPolicy.NO_CACHE).transform(transform).into(bottomImageTarget);
    }

    // Downloader
    private void downloadTopImage() {
        ScratchTransformation transform = new ScratchTransformation();
        System.out.println("mario " + isRotated);
        // Same sizing as the bottom image, so both bitmaps can be drawn at the same origin; the
        // result goes to topImageTarget.
        if(isRotated)
            Picasso.with(context).load(scratchDetails.getScratchImage().getUrl()).resize(height, width).rotate(90).memoryPolicy(MemoryPolicy.NO_CACHE).transform(transform).into(topImageTarget);
        else
            Picasso.with(context).load(scratchDetails.getScratchImage().getUrl()).resize(width, height).memoryPolicy(MemoryPolicy.NO_CACHE).transform(transform).into(topImageTarget);
    }

    /**
     * Callback for the end of a card; it fires from drawScratch after the fade and from either
     * Picasso failure handler.
     */
    public interface NewScratchedAreaListener {
        void onScratchFinished();
    }

    public ScratchDetails getScratchDetails() {
        return scratchDetails;
    }

    /**
     * Any orientation other than LANDSCAPE counts as not rotated; getOrientation() must not return
     * null, as equals is called on it.
     */
    public void setScratchDetails(ScratchDetails scratchDetails) {
        this.scratchDetails = scratchDetails;
        if(this.scratchDetails.getOrientation().equals(TicketOrientation.LANDSCAPE))
            isRotated = true;
        else
            isRotated = false;
        // Starts the chain bottom image, top image, init; nothing is drawn until it completes.
        downloadBottomImage();
    }

    // Set radius depending on screen density
    private void setRadius() {
        // 23 density-independent pixels converted with the system display density. Example:
        // density 2.0 gives 46 px, density 1.5 gives 34 after truncating 34.5.
        radius = (int)(23 * Resources.getSystem().getDisplayMetrics().density);
    }

    // Init things
    private void init() {
        // Called once both bitmaps are loaded; resets per-card state and builds the drawing tools
        // before ready lets touches and drawing in.
        objectsToDraw = new ArrayList<>();
        // Needs scaleX, scaleY and isScaled from checkIfImageIsScaled, and width and height for
        // the fallback area.
        setLimit();
        scratching = false;
        updateData = false;
        showResult = false;
        surfaceHolder = getHolder();
        red = new Paint();
        red.setColor(Color.BLUE);
        red.setStrokeWidth(2);
        red.setStyle(Paint.Style.STROKE);
        // Its alpha drives the fade of the overlay.
        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransformation = new Transformation();
        // A 1500 ms fade from opaque to transparent, sampled by drawScratch rather than attached
        // to a view.
        mFadeOut = new AlphaAnimation(1.0F, 0.0F);
        mFadeOut.setDuration(1500L);
        mFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ending the fade switches drawScratch to its final branch, which stops the thread
                // and calls the listener.
                showResult = false;
                ready = false;
                over = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // CLEAR sets every covered pixel to 0, which is the value calculateScratch counts as
        // scratched.
        removePixels = new Paint();
        removePixels.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        removePixels.setColor(Color.TRANSPARENT);
        removePixels.setStyle(Paint.Style.FILL_AND_STROKE);
        // Every circle drawn through overlayCanvas punches a hole in overlay itself. A Canvas needs
        // a mutable bitmap.
        overlayCanvas = new Canvas(overlay);
        // Set before the thread starts, so its first drawScratch call already takes the live
        // branch.
        ready = true;
        uiThread = new UIThread(this);
        uiThread.setRunning(true);
        uiThread.start();
    }

    /**
     * Stops the drawing thread and recycles both bitmaps; this card cannot be drawn again
     * afterwards.
     */
    public void remove() {
        stopUIThread();
        // Recycled bitmaps cannot be drawn again, so the drawing thread is stopped first.
        if(overlay != null)
            overlay.recycle();
        if(background != null)
            background.recycle();
        overlayCanvas = null;
        objectsToDraw = null;
    }

    /**
     * Attribute constructor for layouts: registers the holder callback but leaves width and height
     * at 0 until activate is called.
     */
    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ready = false;
        showResult = false;
        touchTime = 0;
        this.context = context;
        allAreasTouched = false;
        getHolder().addCallback(this);
    }

    // Checks the scratched areas once the view is ready
    public void userScratched() {
        // Does nothing before init or after the fade starts; the measuring itself waits for a
        // finger lift.
        if(ready) {
            calculateScratch();
        }
    }

    /**
     * Counts overlay pixels equal to 0 in each area and decides whether the card is done. Each
     * explicit area needs more than half of 75% of its size cleared, so a 100x40 area needs over
     * 1500 of 3000. The fallback area needs at least three quarters of that figure, so a 400x200
     * view needs 45000 of 60000.
     */
    private void calculateScratch() {
        boolean exit = true;
        int count = 0;
        // Runs only once per finger lift and never while a finger is down, so a gesture in
        // progress is not measured.
        if (!scratching && updateData) {
            updateData = false;
            for(int f = 0; f < tlxS.length; f++) {
                int scratchedPixels = 0;
                // The threshold is measured against 75% of the area. Example, a 100x40 area gives
                // 4000 - 1000 = 3000. The inclusive loops below can count up to 101x41 pixels, so
                // scratchedShare can go above 1.
                int numberPixels = (brxS[f] - tlxS[f]) * (bryS[f] - tlyS[f]);
                int sensitivityOffset = (int)(numberPixels * 0.25);
                numberPixels = numberPixels - sensitivityOffset;
                for (int x = tlxS[f]; x <= brxS[f]; x++) {
                    for (int y = tlyS[f]; y <= bryS[f]; y++) {
                        // Skips pixels outside the bitmap, and also row and column 0, so getPixel
                        // is never called with an out-of-range coordinate.
                        if (x > 0 && y > 0 && x < width && y < height) {
                            // getPixel returns 0 for fully transparent black, which the CLEAR
                            // paint leaves; pixels already transparent in the downloaded overlay
                            // count as well.
                            if (overlay.getPixel(x, y) == 0) {
                                scratchedPixels++;
                            }
                        }
                    }
                }
                float scratchedShare = (float) scratchedPixels / numberPixels;
                // A single area failing its threshold keeps exit false, so the card finishes only
                // when every area passes.
                if(noScratchArea) {
                    if (scratchedShare < 0.75) {
                        exit = false;
                    }
                }
                else{
                    if (scratchedShare <= 0.5) {
                        exit = false;
                    }
                    // Any cleared pixel counts the area as touched, which feeds allAreasTouched
                    // below.
                    if (scratchedPixels > 0) {
                        count++;
                    }
                }
            }
            if (exit) {
                ready = false;
                mFadeOut.start();
                // start() leaves the start time to the first getTransformation call, so sampling
                // here fixes it with the same clock drawScratch uses for later samples.
                mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
                showResult = true;
            }
        }
        // exit stays true unless the block above ran and an area failed, so this only fires after
        // a measured lift. Once set, drawScratch finishes the card 2500 ms after the last touch
        // even if thresholds were not met; the fallback area never sets it.
        if (!exit && count == tlxS.length && !noScratchArea)
            allAreasTouched = true;
    }

    // Set limit for user's touch
    private void setLimit() {
        // Builds the parallel tlxS, tlyS, brxS and bryS arrays from scratchDetails; index i in
        // each holds one area's corners.
        int size;
        noScratchArea = false;
        if (scratchDetails.getScratchAreaCoordinates() != null) {
            size = scratchDetails.getScratchAreaCoordinates().size();
            // Rotation comes before scaling, so areas are turned in the declared image space and
            // then scaled to the overlay.
            if(isRotated)
                rotateCoordinates();
        } else {
            // Without areas, one area covering the whole view is stored back into scratchDetails
            // and measured with the stricter 75% rule.
            noScratchArea = true;
            size = 1;
            List<ScratchAreaCoordinates> scratchAreaCoordinatesList = new ArrayList<>();
            ScratchAreaCoordinates scratchAreaCoordinates = new ScratchAreaCoordinates();
            scratchAreaCoordinates.setTopLeftX(0);
            scratchAreaCoordinates.setTopLeftY(0);
            if (isRotated) {
                scratchAreaCoordinates.setBottomRightX(width);
                scratchAreaCoordinates.setBottomRightY(height);
            } else {
                scratchAreaCoordinates.setBottomRightX(width);
                scratchAreaCoordinates.setBottomRightY(height);
            }
            scratchAreaCoordinatesList.add(scratchAreaCoordinates);
            scratchDetails.setScratchAreaCoordinates(scratchAreaCoordinatesList);
        }

        // In case scaling occurs scale area coordinates according to new values
        if(isScaled && !noScratchArea)
            scaleCoordinates();

        if (size > 0) {
            tlxS = new int[size];
            tlyS = new int[size];
            brxS = new int[size];
            bryS = new int[size];
            for (int x = 0; x < size; x++) {
                ScratchAreaCoordinates coordinates = scratchDetails.getScratchAreaCoordinates().get(x);
                    tlxS[x] = coordinates.getTopLeftX();
                    tlyS[x] = coordinates.getTopLeftY();
                    brxS[x] = coordinates.getBottomRightX();
                    bryS[x] = coordinates.getBottomRightY();
            }
        }
    }

    /**
     * Multiplies every corner by scaleX or scaleY and truncates to int, changing the stored
     * objects in place. Example: scale 1.5 turns (10,21)-(111,61) into (15,31)-(166,91).
     */
    private void scaleCoordinates() {
        LogHelper.printInfoMsg("scaleCoordinates");
        for(Iterator<ScratchAreaCoordinates> iterator = scratchDetails.getScratchAreaCoordinates().iterator();       // get pointer to first element
            iterator.hasNext();) {
            ScratchAreaCoordinates temp = iterator.next();
            int topLeftX = (int) (scaleX * temp.getTopLeftX());
            int topLeftY = (int) (scaleY * temp.getTopLeftY());
            int bottomRightX = (int) (scaleX * temp.getBottomRightX());
            int bottomRightY = (int) (scaleY * temp.getBottomRightY());
            temp.setTopLeftX(topLeftX);
            temp.setTopLeftY(topLeftY);
            temp.setBottomRightX(bottomRightX);
            temp.setBottomRightY(bottomRightY);
        }
    }

    // Method for scaling bitmap
    private Bitmap resizeBitmap(Bitmap bitmap, int height, int width) {
        if (bitmap.getHeight() != height || bitmap.getWidth() != width) {
            isScaled = true;
            scaleX = (float)width/(float)bitmap.getWidth();
            scaleY = (float)height/(float)bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    // Method that override default finger touch action
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches before init are ignored because uiThread is still null; true is still returned
        // so the gesture's later events keep coming.
        if (uiThread != null) {
            // Reads ready while holding the surface holder's lock, so the check does not overlap
            // other code holding that same lock.
            synchronized (uiThread.getSurfaceHolder()) {
                if (!ready)
                    return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Down marks a gesture in progress, which blocks calculateScratch until the
                    // matching up.
                    scratching = true;
                    calcBoundsForDraw(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    calcBoundsForDraw(event.getX(), event.getY());
                    scratching = false;
                    // The lift point is queued first, then updateData lets the next userScratched
                    // call measure the areas.
                    updateData = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    calcBoundsForDraw(event.getX(), event.getY());
                    break;
            }
        }
        return true;
    }

    // Method touch action and calculate if user is in scratch area
    private void calcBoundsForDraw(float x, float y) {
        // touchTime is updated even for points dropped below, so any finger activity postpones the
        // idle finish in drawScratch.
        touchTime = System.currentTimeMillis();
        int diffX = Math.abs((int) x - this.oldX);
        int diffY = Math.abs((int) y - this.oldY);
        // Positions are compared as ints, so a move within the same pixel is dropped; the first
        // event compares against 0,0, so a touch exactly there is dropped too.
        if (diffX < 1 && diffY < 1)
            return;
        this.oldX = (int) x;
        this.oldY = (int) y;
        if(tlxS != null) {
            for (int i = 0; i < tlxS.length; i++) {
                int tlx = tlxS[i];
                int tly = tlyS[i];
                int brx = brxS[i];
                int bry = bryS[i];
                // Only the first area containing the point receives it; touches outside every area
                // clear nothing.
                if (x >= tlx && x <= brx && y >= tly && y <= bry) {
                    // Near the right or bottom edge the centre moves back by a whole radius, near
                    // the left or top edge forward by one. Example: radius 46, area
                    // (0,0)-(200,100), touch (190,50) gives (144,50). In an area narrower than
                    // twice the radius only the backward shift applies.
                    x = brxS[i] < radius + x ? (x - radius) : (tlxS[i] > x - radius ? (x + radius) : x);
                    y = bryS[i] < radius + y ? (y - radius) : (tlyS[i] > y - radius ? (y + radius) : y);
                    if (objectsToDraw == null) {
                        objectsToDraw = new ArrayList<>();
                    }
                    // The list is shared with drawScratch on the drawing thread; both sides lock
                    // the list object.
                    synchronized (objectsToDraw) {
                        objectsToDraw.add(new Point((int) x, (int) y));
                        return;
                    }
                }
            }
        }
    }

    // Method called from UIThread that update UI
    public void drawScratch(Canvas canvas) {
        // The live branch needs ready and a valid surface; otherwise the method draws the fade or
        // the final frame.
        if (ready && canvas != null && getHolder().getSurface().isValid()) {
            if (objectsToDraw == null) {
                objectsToDraw = new ArrayList<>();
            }
            // Holding the list lock across drawing keeps the touch thread from adding points while
            // the list is iterated and cleared.
            synchronized (objectsToDraw) {
                // Background first, then the overlay over it, so cleared overlay pixels show the
                // result image.
                canvas.drawBitmap(background, 0.0F, 0.0F, null);
                // Circles go into the overlay bitmap itself, so they stay cleared in later frames
                // and the list can be emptied each frame.
                for(Point pt:objectsToDraw)
                    overlayCanvas.drawCircle(pt.x, pt.y, radius, removePixels);
                canvas.drawBitmap(overlay, 0.0F, 0.0F, null);
                objectsToDraw.clear();
            }
            // The idle finish: once every area has a cleared pixel, 2500 ms without touch events
            // fades the card even if thresholds were not met.
            if(allAreasTouched && touchTime > 0 && (System.currentTimeMillis() - touchTime) > 2500) {
                ready = false;
                mFadeOut.start();
                mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
                showResult = true;
            }
        }
        else {
            if(showResult) {
                canvas.drawBitmap(background, 0.0F, 0.0F, null);
                // fadePaint carries the alpha of the previous sample; the next sample sets it for
                // the following frame. Example: halfway through the 1500 ms fade the alpha is
                // about 0.5, giving 127.
                canvas.drawBitmap(overlay, 0.0F, 0.0F, fadePaint);
                mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
                fadePaint.setAlpha((int) (255.0F * mTransformation.getAlpha()));
            }
            else {
                // Reached after onAnimationEnd has cleared showResult and set over.
                if(over) {
                    fadePaint.setAlpha(255);
                    // Drawing the background last covers the overlay completely, so the final
                    // frame shows only the result image.
                    canvas.drawBitmap(overlay, 0.0F, 0.0F, null);
                    canvas.drawBitmap(background, 0.0F, 0.0F, null);
                    fadePaint.setAlpha(255);
                    // On the drawing thread stopUIThread does not join; the listener is then
                    // called from that same thread.
                    stopUIThread();
                    if(newScratchedAreaListener != null)
                        newScratchedAreaListener.onScratchFinished();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops drawing before dropping the bitmaps, so drawScratch does not run against null
        // bitmaps.
        stopUIThread();
        // Clears the bitmaps without recycling them, once the drawing thread has stopped.
        uiThread = null;
        overlay = null;
        background = null;
    }

    public void stopUIThread(){
        if (uiThread != null) {
            uiThread.setRunning(false);
            // Waits until the drawing thread has left drawScratch, unless this is that thread.
            if (Thread.currentThread() != uiThread) {
                try {
                    uiThread.join();
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag, so it is set again
                    // for callers to see.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public NewScratchedAreaListener getScratchedAreaListener() {
        return newScratchedAreaListener;
    }

    public void setScratchedAreaListener(NewScratchedAreaListener scratchedAreaListener) {
        this.newScratchedAreaListener = scratchedAreaListener;
    }
}
