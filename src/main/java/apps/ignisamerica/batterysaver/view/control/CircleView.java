/*
 * Custom view that paints, in order, an outer band covering everything outside the circle, a
 * filled inner disc, a full background ring and a foreground arc that starts at startAngle and
 * sweeps drawAngle degrees. Angles, colors and stroke width are read from the CircleView styleable
 * attributes at construction. The colors and stroke width live only in the Paint objects, so the
 * getters read them back from there. Instance state saves and restores all seven values through
 * SavedState in a fixed parcel order. Setters only update fields and paints; the change shows when
 * onDraw next runs.
 */
package apps.ignisamerica.batterysaver.view.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import apps.ignisamerica.batterysaver.R;

// Circular progress view: draws an arc of drawAngle degrees over a full background circle
public class CircleView extends View {

    /**
     * Foreground arc paint; its stroke width is the value getStrokeWidth reports.
     */
    private final Paint aboveCirclePaint = new Paint();
    /**
     * Full background ring; setStrokeWidth keeps its width equal to the foreground paint's.
     */
    private final Paint belowCirclePaint = new Paint();
    private final Paint circleInnerBackgroundPaint = new Paint();
    /**
     * Its stroke width is not an attribute; onDraw resets it to the larger side of the view on
     * every draw.
     */
    private final Paint circleOuterBackgroundPaint =  new Paint();
    /**
     * Ring path, inset by half the stroke so the stroke stays inside the view bounds.
     */
    private final RectF oval= new RectF();
    private final RectF outerOval= new RectF();
    private float startAngle;
    /**
     * Sweep in degrees, e.g. 270 draws three quarters of the ring.
     */
    private float drawAngle;

    public CircleView(Context context){
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so initView runs exactly once per instance.
     */
    public CircleView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle){
        this.aboveCirclePaint.setAntiAlias(true);
        this.aboveCirclePaint.setStyle(Paint.Style.STROKE);
        // Round caps give the partial arc rounded ends; the below ring is a closed circle and
        // needs none.
        this.aboveCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        this.belowCirclePaint.setAntiAlias(true);
        this.belowCirclePaint.setStyle(Paint.Style.STROKE);
        this.circleInnerBackgroundPaint.setAntiAlias(true);
        this.circleInnerBackgroundPaint.setStyle(Paint.Style.FILL);
        this.circleOuterBackgroundPaint.setAntiAlias(true);
        this.circleOuterBackgroundPaint.setStyle(Paint.Style.STROKE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView, defStyle, 0);
        setStartAngle(a.getFloat(R.styleable.CircleView_startAngle, 0));
        setDrawAngle(a.getFloat(R.styleable.CircleView_drawAngle, 0));
        setAboveCircleColor(a.getColor(R.styleable.CircleView_aboveCircleColor, Color.BLACK));
        setBelowCircleColor(a.getColor(R.styleable.CircleView_belowCircleColor, Color.LTGRAY));
        // The default is 10dp converted to pixels, e.g. 20px at a display density of 2.0.
        setStrokeWidth(a.getDimension(R.styleable.CircleView_strokeWidth, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10,
                getResources().getDisplayMetrics()
        )));
        setCircleInnerBackgroundColor(a.getColor(R.styleable.CircleView_circleInnerBackgroundColor,
                Color.TRANSPARENT));
        setCircleOuterBackgroundColor(a.getColor(R.styleable.CircleView_circleOuterBackgroundColor,
                Color.TRANSPARENT));
        // The TypedArray must not be read after recycle, so every attribute is applied first.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The larger side is used so the outer band still reaches the corners when the view is not
        // square.
        float largerSide;
       if (getWidth() < getHeight()) {
            largerSide = getHeight();
        } else {
            largerSide = getWidth();
        }
       // Worked through for a 200x200 view with a 20px stroke: outerOval is (-80,-80,280,280),
       // radius 180. A 200px stroke then spans radius 80 to 280, so its inner edge meets the inner
       // edge of the ring (radius 80).
       outerOval.set(
               0 - largerSide / 2 + getStrokeWidth(),
               0 - largerSide / 2 + getStrokeWidth(),
               getWidth() + largerSide / 2 - getStrokeWidth(),
               getHeight() + largerSide / 2 - getStrokeWidth()
       );
       // The width depends on the current size, so it is recomputed on each draw rather than set
       // once.
       circleOuterBackgroundPaint.setStrokeWidth(largerSide);
       canvas.drawArc(outerOval, 0, 360, false, circleOuterBackgroundPaint);
       oval.set(
               getStrokeWidth() / 2,
               getStrokeWidth() / 2,
               getWidth() - getStrokeWidth() / 2,
               getHeight() - getStrokeWidth() / 2
       );
       // The disc is filled first so both rings are painted over its edge.
       canvas.drawOval(oval, circleInnerBackgroundPaint);
       canvas.drawArc(oval, 0, 360, false, belowCirclePaint);
       // Drawn last so it sits on top of the background ring; 0 degrees is at 3 o'clock and
       // positive sweeps run clockwise; useCenter false draws an arc, not a wedge.
       canvas.drawArc(oval, startAngle, drawAngle, false, aboveCirclePaint);
    }

    @Override
    protected Parcelable onSaveInstanceState(){
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.startAngle = getStartAngle();
        ss.drawAngle = getDrawAngle();
        ss.aboveCircleColor = getAboveCircleColor();
        ss.belowCircleColor = getBelowCircleColor();
        ss.strokeWidth = getStrokeWidth();
        ss.circleInnerBackgroundColor = getCircleInnerBackgroundColor();
        ss.circleOuterBackgroundColor = getCircleOuterBackgroundColor();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state){
        // The cast assumes the state came from this class's onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setStartAngle(ss.startAngle);
        setDrawAngle(ss.drawAngle);
        setAboveCircleColor(ss.aboveCircleColor);
        setBelowCircleColor(ss.belowCircleColor);
        // Restoring the stroke width sets it on both ring paints at once.
        setStrokeWidth(ss.strokeWidth);
        setCircleInnerBackgroundColor(ss.circleInnerBackgroundColor);
        setCircleOuterBackgroundColor(ss.circleOuterBackgroundColor);
    }

    public float getStartAngle(){
        return startAngle;
    }

    public void setStartAngle(float startAngle){
        this.startAngle = startAngle;
    }

    public float getDrawAngle(){
        return drawAngle;
    }

    public void setDrawAngle(float drawAngle){
        this.drawAngle = drawAngle;
    }

    public int getAboveCircleColor(){
        return aboveCirclePaint.getColor();
    }

    public void setAboveCircleColor(int aboveCircleColor){
        aboveCirclePaint.setColor(aboveCircleColor);
    }

    public int getBelowCircleColor(){
        return belowCirclePaint.getColor();
    }

    public void setBelowCircleColor(int belowCircleColor){
        belowCirclePaint.setColor(belowCircleColor);
    }

    /**
     * Only the above paint is read; setStrokeWidth keeps the two ring paints in step.
     */
    public float getStrokeWidth(){
        return aboveCirclePaint.getStrokeWidth();
    }

    public void setStrokeWidth(float strokeWidth){
        aboveCirclePaint.setStrokeWidth(strokeWidth);
        belowCirclePaint.setStrokeWidth(strokeWidth);
    }

    public int getCircleInnerBackgroundColor(){
        return circleInnerBackgroundPaint.getColor();
    }

    public void setCircleInnerBackgroundColor(int circleInnerBackgroundColor){
        circleInnerBackgroundPaint.setColor(circleInnerBackgroundColor);
    }

    public int getCircleOuterBackgroundColor(){
        return circleOuterBackgroundPaint.getColor();
    }

    public void setCircleOuterBackgroundColor(int circleOuterBackgroundColor){
        circleOuterBackgroundPaint.setColor(circleOuterBackgroundColor);
    }

    /**
     * Carries the view's drawing settings alongside the superclass state across save and restore.
     */
    private static class SavedState extends BaseSavedState {
        public float startAngle;
        public float drawAngle;
        public int aboveCircleColor;
        public int belowCircleColor;
        public float strokeWidth;
        public int circleInnerBackgroundColor;
        public int circleOuterBackgroundColor;
        /**
         * Required by the Parcelable contract so the system can rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>(){

            @Override
            public SavedState createFromParcel(Parcel in){
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size){
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState){
            super(superState);
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them; reordering one side
         * corrupts every later value.
         */
        public SavedState(Parcel in){
            super(in);
            startAngle = in.readFloat();
            drawAngle = in.readFloat();
            aboveCircleColor = in.readInt();
            belowCircleColor = in.readInt();
            strokeWidth = in.readFloat();
            circleInnerBackgroundColor = in.readInt();
            circleOuterBackgroundColor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags){
            // The superclass state is written first, matching the super(in) read in the Parcel
            // constructor.
            super.writeToParcel(out, flags);
            out.writeFloat(startAngle);
            out.writeFloat(drawAngle);
            out.writeInt(aboveCircleColor);
            out.writeInt(belowCircleColor);
            out.writeFloat(strokeWidth);
            out.writeInt(circleInnerBackgroundColor);
            out.writeInt(circleOuterBackgroundColor);
        }
    }
}
