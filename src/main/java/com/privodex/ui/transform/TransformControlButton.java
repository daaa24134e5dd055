/*
 * Places a control button on one corner of a target view and keeps it there as the target is
 * scaled and rotated. The button's tag chooses the corner. moveCenterOnView counter-scales and
 * counter-rotates the button, then translates its centre onto that corner in the target's
 * unrotated coordinates. It also records where the corner lands in parent coordinates once the
 * target's rotation and scale are applied. containsPoint hit-tests against a box around that
 * recorded point, so moveCenterOnView must run before any hit test.
 */
package com.privodex.ui.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.zlegacy.control.ui.ControlImageButton;

/**
 * 뷰 좌표 기준 위치 Tag(TransformControlPosition)를 보고,
 * 대상 뷰가 회전/스케일된 후에도 해당 모서리에 위치하도록 배치되는 컨트롤 버튼.
 */
public class TransformControlButton extends ControlImageButton {
	
	private static final String TAG = "TransformControlButton";

	public enum TransformControlPosition {
		TOP_RIGHT,					// 컨트롤 버튼 태그값
		TOP_LEFT,
		BOTTOM_RIGHT,
		BOTTOM_LEFT,
		;
		
		/**
		 * An unknown string falls back to TOP_RIGHT. A null tag throws, because equals is called
		 * on it.
		 */
		public static TransformControlPosition getPositionTag(String tag) {
			if (tag.equals("TOP_RIGHT")) {
				return TOP_RIGHT;
			} else if (tag.equals("TOP_LEFT")) {
				return TOP_LEFT;
			} else if (tag.equals("BOTTOM_RIGHT")) {
				return BOTTOM_RIGHT;
			} else if (tag.equals("BOTTOM_LEFT")) {
				return BOTTOM_LEFT;
			}
			
			return TOP_RIGHT;
		}
	}
	
	/**
	 * Corner position in the parent's coordinates, set by moveCenterOnView. It is null until then,
	 * and getRectPosition dereferences it.
	 */
	private PointF viewCenterFromParent;
	private Paint backgroundPaint;
	
	private View mTargetView;
	private TransformControlButtonTouchDelegate mDelegate;
	
	public interface TransformControlButtonTouchDelegate {
		public void onControlButtonSingleTap(TransformControlButton button);
	}
	
	/**
	 * The button's own bounds at unscaled size. Its centre is subtracted from translations so that
	 * the button's centre, not its top-left, lands on a given point.
	 */
	private RectF viewRect = new RectF();
    private int imageViewWidth = 0;
    private int imageViewHeight = 0;

	/**
	 * The scale the button should appear at, and the scale actually applied to cancel out the
	 * target's scale.
	 */
	private float defaultViewScale = 1.0f;
	private float changeViewScale = 1.0f;
	
	private final boolean TEST_SHOW_BACKGROUND = false;
	
	public TransformControlButton(Context context) {
		super(context);
	}
	
	private Drawable imageNamed(String name) {
		return GlobalResource.getDrawable(name);
	}
	
	public void init() {
		this.initWithImageNamed("neo_transform_view_control_default");
	}
	
	public ImageView initWithImageNamed(String name) {
		return this.initWithImage(this.imageNamed(name));
	}
	
	public ImageView initWithImage(Drawable drawable) {
		
		this.imageViewWidth = this.imageViewHeight = (int)GlobalResource.getDimension("action_deco_sub_button_size");
		
		// Ui image size
		drawable.setBounds(0, 0, this.imageViewWidth, this.imageViewHeight);
		this.setImageDrawable(drawable);
		
        // Set view bounds
        this.viewRect.set(0, 0, this.imageViewWidth, this.imageViewHeight);
        
        // Centre pivot keeps the button's centre fixed under the counter-scale and
        // counter-rotation.
        this.setPivotX(this.viewRect.width() / 2.0f);
        this.setPivotY(this.viewRect.height() / 2.0f);
        
        return this;
	}

	private ImageView initWithTransformControlButton(TransformControlButton controlImageButton) {
		
		int size = (int)GlobalResource.getDimension("action_deco_sub_button_size");

		// Copies the drawable, tag and interaction state from another button but leaves viewRect
		// as it is, so centre offsets still use this button's own size.
		this.setInteractionEnabled(controlImageButton.isInteractionEnabled());
		
		Drawable drawable = controlImageButton.getDrawable();
		
		drawable.setBounds(0, 0, size, size);
		this.setImageDrawable(drawable);
		
		this.setTag(controlImageButton.getTag());
        
        return this;
	}
	
	public void setDelegate(TransformControlButtonTouchDelegate delegate) {
		this.mDelegate = delegate;
	}
	
	public void scaleCenterOnView(View targetView) {
		
		// Only the target's X scale is read, and it is applied to both axes. A target scaleX of 2
		// gives 0.5, and a scaleX of 0 gives an infinite scale.
		this.changeViewScale = this.defaultViewScale / targetView.getScaleX();
		
		this.setScaleX(this.changeViewScale);
		this.setScaleY(this.changeViewScale);
	}

	public void rotateCenterOnView(View targetView) {
		// A target at 30 degrees gives the button -30, so the two rotations sum to zero.
		this.setRotation(-1.0f * targetView.getRotation());
	}
	
	public void moveCenterOnView(View targetView) {
		this.scaleCenterOnView(targetView);
		this.rotateCenterOnView(targetView);

		// getTag().toString() throws if no tag is set. An unrecognised tag acts as TOP_RIGHT.
		TransformControlPosition type = TransformControlPosition.getPositionTag(this.getTag().toString());
		// The corner in the target's unrotated local coordinates, shifted by half the button size.
		// For example, TOP_RIGHT on a 200-wide target with a 40px button gives a translation of
		// 180,-20.
		PointF movePosition = this.convertCenterPosition(this.getMovePosition(targetView, type));
		
		this.setTranslationX(movePosition.x);
		this.setTranslationY(movePosition.y);
		
		// Moves the button to the end of its parent's child order so it draws above its siblings.
		this.bringToFront();
		
		// Recomputed on every move so the hit-test point follows the target.
		this.viewCenterFromParent = this.convertGlobalCenterPosition(targetView, type);
	}
	
	/**
	 * Returns 0,0 if type is null.
	 */
	public PointF getMovePosition(View targetView, TransformControlPosition type) {
		PointF position = new PointF();
		
		if (type == TransformControlPosition.TOP_RIGHT) {
			position.set(targetView.getWidth(), 0.0f);
		}
		else if (type == TransformControlPosition.TOP_LEFT) {
			position.set(0.0f, 0.0f);
		}
		else if (type == TransformControlPosition.BOTTOM_RIGHT) {
			position.set(targetView.getWidth(), targetView.getHeight());
		}
		else if (type == TransformControlPosition.BOTTOM_LEFT) {
			position.set(0.0f, targetView.getHeight());
		}
		
		return position;
	}
	
	public PointF convertCenterPosition(float x, float y) {
		return new PointF(x - this.viewRect.centerX(), y - this.viewRect.centerY());
	}
	
	public PointF convertCenterPosition(PointF point) {
		return new PointF(point.x - this.viewRect.centerX(), point.y - this.viewRect.centerY());
	}
	
	/**
	 * Scales the corner's offset from the target's centre by the absolute scale, then rotates it
	 * about that centre in parent coordinates. For a target at 100,50, sized 200x100, with scale 1
	 * and rotation 90: the TOP_RIGHT corner 300,50 has offset 100,-50 from the centre 200,100.
	 * That offset rotates to 50,100, giving 250,200.
	 */
	public PointF convertGlobalCenterPosition(View targetView, TransformControlPosition type) {
		PointF position = new PointF();
		
		if (type == TransformControlPosition.TOP_RIGHT) {
			position.set(targetView.getX() + targetView.getWidth(), targetView.getY());
		}
		else if (type == TransformControlPosition.TOP_LEFT) {
			position.set(targetView.getX(), targetView.getY());
		}
		else if (type == TransformControlPosition.BOTTOM_RIGHT) {
			position.set(targetView.getX() + targetView.getWidth(), targetView.getY() + targetView.getHeight());
		}
		else if (type == TransformControlPosition.BOTTOM_LEFT) {
			position.set(targetView.getX(), targetView.getY() + targetView.getHeight());
		}
		
		PointF centerGlobalPosition = this.getCenterGlobalPosition(targetView);
		
		double theta = Math.toRadians(targetView.getRotation());
		
		double cosv = Math.cos(theta);
		double sinv = Math.sin(theta);
		
		double newX = (position.x - centerGlobalPosition.x) * Math.abs(targetView.getScaleX());
		double newY = (position.y - centerGlobalPosition.y) * Math.abs(targetView.getScaleY());
		
		double x = ((newX * cosv) - (newY * sinv)) + centerGlobalPosition.x;
		double y = ((newX * sinv) + (newY * cosv)) + centerGlobalPosition.y;
		
		return new PointF((float)x, (float)y);
	}
	
	/**
	 * getX and getY include translation. The half sizes use integer division, so a width of 201
	 * gives 100.
	 */
	public PointF getCenterGlobalPosition(View targetView) {
		return new PointF(targetView.getX() + targetView.getWidth()/2, targetView.getY() + targetView.getHeight()/2);
	}
	
	/**
	 * Does nothing if no delegate has been set.
	 */
	public void onControlButtonClick() {
		if (this.mDelegate != null)
			this.mDelegate.onControlButtonSingleTap(this);
	}
	
	public void setTargetView(View view) {
		this.mTargetView = view;
	}
	
	public View getTargetView() {
		return this.mTargetView;
	}
	
	@Override
	public boolean isShown() {
		// Checks only this view's own visibility and full opacity, so a partly faded button
		// reports false. Unlike View.isShown, it does not look at ancestors.
		return (this.getVisibility() == VISIBLE && this.getAlpha() == 1.0f);
	}
	
	/**
	 * The bounds are added edge by edge, so negative left/top and positive right/bottom widen the
	 * hit box: bounds of -10,-10,10,10 grow it by 10 on each side. getRectPosition returns a fresh
	 * rect, so nothing stored is changed.
	 */
	public boolean containsPoint(AGPoint point, Rect bounds) {
		RectF positionRect = this.getRectPosition();

		if (bounds != null) {
			positionRect.left += bounds.left;
			positionRect.right += bounds.right;
			positionRect.top += bounds.top;
			positionRect.bottom += bounds.bottom;
		}
		
		@SuppressWarnings("unused")
		TransformControlPosition type = TransformControlPosition.getPositionTag(this.getTag().toString());
		
		return positionRect.contains(point.x, point.y);
	}

	/**
	 * Builds the axis-aligned box of the button rotated by its own rotation and centred on
	 * viewCenterFromParent, at unscaled size. A 40x40 button at 45 degrees gives a box about 56.6
	 * wide. The halfWidth and halfHeight terms in the final translate cancel each other.
	 */
	public RectF getRectPosition() {
        float x = this.getViewRect().width();
        float y = this.getViewRect().height();

        float halfWidth = x / 2f;
        float halfHeight = y / 2f;

        // copy of the view rect
        RectF dstViewRect = new RectF(this.getViewRect());
        
        Matrix matrix = this.getMatrix();
        matrix.setTranslate(-halfWidth, -halfHeight);
        matrix.postRotate(this.getRotation(), 0, 0);
        matrix.postScale(1.0f, 1.0f);
        matrix.postTranslate((this.getViewCenterFromParent().x + halfWidth) - halfWidth, (this.getViewCenterFromParent().y + halfHeight) - halfHeight);
        
        RectF newDstRect = new RectF();
        matrix.mapRect(newDstRect, dstViewRect);
        
        return newDstRect;
	}
	
	public RectF getViewRect() {
		return this.viewRect;
	}
	
	public PointF getViewCenterFromParent() {
		return this.viewCenterFromParent;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
