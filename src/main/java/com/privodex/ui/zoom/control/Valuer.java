/*
 * Tracks the zoom scale, the center and the pivot that place a content view inside a canvas view,
 * and turns raw touch events into smoothed gesture snapshots. changeStatesFromMotionEvent moves
 * the current EventState into oldState, refills it from the new event, and blends its two-finger
 * distance and center movement with the previous sample. The change methods then send a requested
 * scale or center through calculateScale or calculateCenter, which clamp or damp it against bounds
 * built from the canvas size, the margins, the padding and the fitted content size. center,
 * canvasSizeF and contentSizeF are not set by the constructor and must be assigned before any
 * geometry or change method runs.
 */
package com.privodex.ui.zoom.control;

import android.view.MotionEvent;
import android.view.View;

import com.privodex.ag.geometry.AGEdgeF;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;

import java.lang.ref.WeakReference;

public class Valuer {
	
	private static String TAG = "Valuer";
	
	// Filter for gesture
	
	private static final float TRANSLATION_FILTER = 0.5f;
	/**
	 * Smoothing weights used in setBeforeState: each filtered value is this share of the previous
	 * filtered value plus the rest from the new raw value, so 0.5 gives an equal average of the
	 * two.
	 */
	private static final float DISTANCE_FILTER = 0.5f;
	
	// Restriction for zooming and moving
	
	private static final float RESTRICTION_MINIMUM_SCALE = 0.75f;
	/**
	 * Hard scale limits, applied only in resist mode, outside the configured minimumScale and
	 * maximumScale where scaling is damped instead of stopped.
	 */
	private static final float RESTRICTION_MAXIMUM_SCALE = 5.0f;
	/**
	 * Share of the spaced canvas's shorter side by which the resist rect in calculateCenter is
	 * inset from the standard rect, for example 0.3 of 300 gives 90.
	 */
	private static final float RESTRICTION_RECT_INSET = 0.3f;
	
	// Enumerations
	
	protected enum EventType {
		BEGAN,
		POINTED,
		CHANGED,
		FINALIZED;
		
		/**
		 * Masking drops the pointer index bits so multi-finger actions match; pointer down and
		 * pointer up both map to POINTED, while ACTION_UP, ACTION_CANCEL and every other action
		 * fall to FINALIZED.
		 */
		public static EventType fromMotionEvent(MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				return POINTED;
			case MotionEvent.ACTION_POINTER_UP:
				return POINTED;
			case MotionEvent.ACTION_DOWN:
				return BEGAN;
			case MotionEvent.ACTION_MOVE:
				return CHANGED;
			default:
				return FINALIZED;
			}
		}
	}
		
	// Member Variables

	protected float baseScale;					// Base scale
	protected AGSizeF centerInitializeSizeF;
	
	/**
	 * oldState holds the previous snapshot on each non-down event, while oldDownState and
	 * nowDownState keep only the last two ACTION_DOWN snapshots.
	 */
	protected EventState oldState;				// Old event status
	protected EventState nowState;				// Current event status
	protected EventState oldDownState;			// Old down event status
	protected EventState nowDownState;			// Current down event status

	/**
	 * The views are held weakly so this object does not keep them alive; every use goes through
	 * get().
	 */
	protected WeakReference <View> canvasView;		// Canvas view
	protected WeakReference <View> contentView;		// Content view

	protected AGEdgeF canvasMarginF;		//	캔버스와 컨텐츠 간의 마진
	protected AGSize basePadding;
	protected AGSizeF canvasSizeF;		//	캔버스 크기
	protected AGSizeF contentSizeF;		//	컨텐츠 크기
	
	/**
	 * Canvas position of the content's pivot point, since getContentRect places the content origin
	 * at center minus pivot times size.
	 */
	protected AGPointF center;					// Value of Center
	protected float scale;					// Value of scale
	/**
	 * Pivot as fractions of the content size, starting at the middle (0.5, 0.5).
	 */
	protected AGPointF pivot;					// Point of pivot

	protected float minimumScale;			//	설정된 최소 스케일 값
	protected float maximumScale;			//	설정된 최대 스케일 값

	/**
	 * Marks an absent pointer; isMultiTouch checks secondaryId against it.
	 */
	private static final int INVALID_POINTER_ID = -1;

	
	/**
	 * Constructor
	 * @param canvasView Canvas view layout
	 * @param contentView Content view layout
	 */
	protected Valuer(float baseScale, AGSize basePadding, float scale, float minimumScale, float maximumScale, View canvasView, View contentView) {

		this.baseScale = baseScale;
		this.basePadding = basePadding;		
		
		this.scale = scale;
		this.minimumScale = minimumScale;
		this.maximumScale = maximumScale;
		
		this.canvasView = new WeakReference <View> (canvasView);
		this.contentView = new WeakReference <View> (contentView);
        
		this.canvasMarginF = new AGEdgeF();

		this.pivot = new AGPointF(0.5f, 0.5f);
		this.oldState = new EventState();
		this.nowState = new EventState();
		
		this.oldDownState = new EventState();
		this.nowDownState = new EventState();
	}
	
	/**
	 * Snapshot of one touch event: up to two pointer ids and coordinates, the event times, the
	 * Valuer scale at that moment, and the smoothed two-finger distance and center movement.
	 */
	protected class EventState {

		public MotionEvent event;					//	현재 MotionEvent 객체
		public EventType eventType;					//	현재 터치 상태
		
		public int eventId;							//	이벤트 식별자
		
		public long downTime;
		public long eventTime;						//	업데이트 되는 EventTime
		
		public float distanceFiltered;				//	스무딩 된 두 포인터 간 거리
		public AGPointF translationFiltered;			//	스무딩 된 이동 좌표
		
		public float scale;
		
		public int primaryId;						//	다운된 pointer 의 ID (첫 번째)
		public MotionEvent.PointerCoords primaryCoords;		//	다운된 pointer 의 좌표 (첫 번째)

		public int secondaryId;						//	다운된 pointer 의 ID (두 번째)
		public MotionEvent.PointerCoords secondaryCoords;	//	다운된 pointer 의 좌표 (두 번째)
		
		public EventState() {

			this.primaryId = INVALID_POINTER_ID;
			this.secondaryId = INVALID_POINTER_ID;

			this.primaryCoords = new MotionEvent.PointerCoords();
			this.secondaryCoords = new MotionEvent.PointerCoords();

			this.scale = 1.0f;

			this.translationFiltered = new AGPointF();
		}
		
		/**
		 * Resets only the pointer ids, so isMultiTouch turns false while coordinates, times and
		 * filtered values stay, and the next setBeforeState against this state restarts the
		 * filters.
		 */
		public void clear() {

			this.primaryId = INVALID_POINTER_ID;
			this.secondaryId = INVALID_POINTER_ID;
		}
		
		public void set(EventState state) {

			// Coordinates are copied into this state's own PointerCoords objects, while the
			// MotionEvent reference below is shared with the source state.
			this.primaryCoords.copyFrom(state.primaryCoords);
			this.primaryId = state.primaryId;
			
			this.secondaryCoords.copyFrom(state.secondaryCoords);
			this.secondaryId = state.secondaryId;
			
			this.event = state.event;
			this.eventType = state.eventType;
			this.eventId = state.eventId;
			
			this.scale = state.scale;
			this.downTime = state.downTime;
			this.eventTime = state.eventTime;

			this.distanceFiltered = state.distanceFiltered;
			this.translationFiltered.set(state.translationFiltered);
		}

		/**
		 * Pointer ids and coordinates are written to the outer nowState rather than to this
		 * instance, while the event, scale and times go to this instance, so all the data lands
		 * together only when this is called on nowState. Only pointer indices 0 and 1 are read, so
		 * a third finger is ignored.
		 */
		public void setMotionEvent(MotionEvent motionEvent) {

			if (motionEvent.getPointerCount() >= 1) {
				nowState.primaryId = motionEvent.getPointerId(0);
				motionEvent.getPointerCoords(0, nowState.primaryCoords);
			} else {
				nowState.primaryId = INVALID_POINTER_ID;
			}

			if (motionEvent.getPointerCount() >= 2) {
				nowState.secondaryId = motionEvent.getPointerId(1);
				motionEvent.getPointerCoords(1, nowState.secondaryCoords);
			} else {
				nowState.secondaryId = INVALID_POINTER_ID;
			}

			// obtain makes a copy of the event, because the passed event may be reused by the
			// system after dispatch.
			event = MotionEvent.obtain(motionEvent);
			scale = Valuer.this.scale;
			downTime = motionEvent.getDownTime();
			eventTime = motionEvent.getEventTime();
		}
		
		/**
		 * Runs only for two-finger samples. Example: previous filtered distance 100 and raw
		 * distance 140 give 100*0.5 + 140*0.5 = 120; previous filtered translation (4,0) and a
		 * center shift of (10,0) give (7,0). When the previous sample had one finger, the filters
		 * restart from the raw distance and zero translation.
		 */
		public void setBeforeState(EventState beforeState) {

			if (isMultiTouch()) {
				if (beforeState.isMultiTouch()) {
					AGPointF fp = compareCenter(beforeState);
					distanceFiltered = beforeState.distanceFiltered * DISTANCE_FILTER + getDistance() * (1 - DISTANCE_FILTER);
					translationFiltered.set(beforeState.translationFiltered.x * TRANSLATION_FILTER + fp.x * (1 - TRANSLATION_FILTER),
							beforeState.translationFiltered.y * TRANSLATION_FILTER + fp.y * (1 - TRANSLATION_FILTER));
				} else {
					distanceFiltered = nowState.getDistance();
					translationFiltered.set(0, 0);
				}
			}
		}
		
		public boolean isMultiTouch() {

			return secondaryId != INVALID_POINTER_ID;
		}
		
		/**
		 * Straight-line distance between the two pointers; it is meaningful only when isMultiTouch
		 * is true, because secondaryCoords otherwise keeps older values.
		 */
		public float getDistance() {

			return (float) Math.sqrt(
					Math.pow(primaryCoords.x - secondaryCoords.x, 2) +
					Math.pow(primaryCoords.y - secondaryCoords.y, 2));
		}
		
		public long compareEventTime(EventState beforeState) {

			return eventTime - beforeState.eventTime;
		}

		/**
		 * How far the gesture center, meaning the midpoint or the single pointer, moved since
		 * beforeState.
		 */
		public float compareDistance(EventState beforeState) {

			return (float) Math.sqrt(
					Math.pow(getCenterX() - beforeState.getCenterX(), 2) +
					Math.pow(getCenterY() - beforeState.getCenterY(), 2));
		}
		
		public AGPointF compareCenter(EventState beforeState) {

			AGPointF cp = new AGPointF();
			cp.set(getCenterX() - beforeState.getCenterX(), getCenterY() - beforeState.getCenterY());
			
			return cp;
		}

		/**
		 * Gesture center on x: the midpoint of both pointers when two are down, otherwise the
		 * primary pointer.
		 */
		public float getCenterX() {

			return isMultiTouch() ? (primaryCoords.x + secondaryCoords.x) / 2f : primaryCoords.x;
		}
		
		public float getCenterY() {

			return isMultiTouch() ? (primaryCoords.y + secondaryCoords.y) / 2f : primaryCoords.y;
		}
	}
	
	/**
	 * Offset from the canvas top to the usable area: margin plus padding, for example 10 + 5 = 15.
	 */
	protected float getSpacingTop() {
		
		return canvasMarginF.top + basePadding.height;
	}
	
	protected float getSpacingLeft() {
		
		return canvasMarginF.left + basePadding.width;
	}
	
	/**
	 * The padding is passed doubled so it takes space on both sides, while getSpacingLeft and
	 * getSpacingTop add it once as the leading offset.
	 */
	protected AGSizeF getSpacedSize(AGSizeF sizeF) {
		
		return sizeF.getMarginSize(canvasMarginF).getInsetSize(basePadding.width * 2, basePadding.height * 2);
	}
	
	protected AGRectF getSpacedRect(AGSizeF sizeF) {
		
		return new AGRectF(getSpacingLeft(), getSpacingTop(), getSpacedSize(sizeF));
	}
	
	protected AGSizeF getSpacedCanvasSize() {
		
		return getSpacedSize(canvasSizeF);
	}
	
	protected AGRectF getSpacedCanvasRect() {
		
		return getSpacedRect(canvasSizeF);
	}
	
	protected AGPointF getCanvasCenter() {
		
		return getCanvasRect().center();
	}
	
	/**
	 * Starts from the canvas center and, when the pivot is not the middle, shifts by the pivot's
	 * distance from 0.5 times the content size at toScale; for example pivot x 0.75 and width 200
	 * add 50.
	 */
	protected AGPointF getCanvasCenterPivot(float toScale) {
		
		AGPointF canvasCenterPivot = getCanvasCenter();

		if (pivot.x != 0.5f || pivot.y != 0.5f) {
			AGSizeF measuredContentSizeF = getMeasuredContentSizeF(toScale);
			canvasCenterPivot.x += (pivot.x - 0.5f) * measuredContentSizeF.width;
			canvasCenterPivot.y += (pivot.y - 0.5f) * measuredContentSizeF.height;
		}
		
		return canvasCenterPivot;
	}
	
	protected AGRectF getCanvasRect() {
		
		return getCanvasRect(0);
	} 

	/**
	 * Uses the smaller of the two ratio-based insets on every side; a 400x300 rect with 0.3 is
	 * inset by min(120, 90) = 90.
	 */
	protected AGRectF getCanvasRect(float ratioInset) {
		
		AGRectF spacedFrameRect = getSpacedCanvasRect();
		AGRectF canvasRect = spacedFrameRect.getInsetRect(Math.min(spacedFrameRect.width() * ratioInset, spacedFrameRect.height() * ratioInset));
		
		return canvasRect;
	}
	
	protected AGRectF getFitRect() {
		
		return getSpacedCanvasRect().getInnerFitRect(this.contentSizeF);
	}
	
	protected AGRectF getFitRect(AGRectF centerRectF, AGSizeF sizeF) {
		
		return getSpacedRect(centerRectF.size).getInnerFitRect(sizeF);
	}

	protected AGSizeF getMeasuredContentSizeF() {

		return getMeasuredContentSizeF(1f, 1f);
	}


	protected AGSizeF getMeasuredContentSizeF(float rateWidth, float rateHeight) {

		return getMeasuredContentSizeF(scale, rateWidth, rateHeight);
	}

	protected AGSizeF getMeasuredContentSizeF(float toScale) {

		return getMeasuredContentSizeF(toScale, 1f, 1f);
	}

	/**
	 * All size overloads lead here: the content is fitted into the spaced canvas, then scaled by
	 * baseScale times toScale times the axis rate, so a fit of 300x200 at baseScale 1 and toScale
	 * 2 becomes 600x400. Overloads without toScale use the current scale.
	 */
	protected AGSizeF getMeasuredContentSizeF(float toScale, float rateWidth, float rateHeight) {

		return getSpacedCanvasSize().getInnerFitSize(contentSizeF).getScaledSize(baseScale * toScale * rateWidth, baseScale * toScale * rateHeight);
	}

	protected AGSize getMeasuredContentSize() {

		return getMeasuredContentSizeF().toIntSize();
	}
	
	protected AGPointF getCenter() {
		
		return center;
	}
	
	protected AGRectF getCenterRect(float toScale) {
		
		return getContentRect(center.x, center.y, toScale);
	}

	/**
	 * from view
	 */
	protected float getRelationX(float x, float toScale, boolean fitCanvas) {

		AGSizeF contentSizeF = getMeasuredContentSizeF(toScale);
		// Padding is half the free canvas width when the content is narrower, for example (400 -
		// 300) / 2 = 50; with fitCanvas and content at least as wide as the canvas it is 0. It
		// uses the full canvasSizeF, not the spaced size.
		float padding = (fitCanvas && !(canvasSizeF.width > contentSizeF.width)) ? 0f : (canvasSizeF.width - contentSizeF.width) / 2f;
		
		// Pivot offset inside the content, minus x, plus padding and left margin; width 300, pivot
		// 0.5, x 100, padding 50, margin 0 give 150 - 100 + 50 = 100.
		return ((contentSizeF.width * pivot.x) - x + padding + canvasMarginF.left);
	}

	/**
	 * from view
	 */
	protected float getRelationY(float y, float toScale, boolean fitCanvas) {

		AGSizeF contentSizeF = getMeasuredContentSizeF(toScale);
		float padding = (fitCanvas && !(canvasSizeF.height > contentSizeF.height)) ? 0f : (canvasSizeF.height - contentSizeF.height) / 2f;
		
		return ((contentSizeF.height * pivot.y) - y + padding + canvasMarginF.top);	
	}

	/**
	 * from view
	 */
	protected float getRelationCenterX(float x, float toScale, boolean fitCanvas) {
		
		AGSizeF contentSizeF = getMeasuredContentSizeF(toScale);
		// Same formula as getRelationX, kept as a separate entry point for center-based callers.
		float padding = (fitCanvas && !(canvasSizeF.width > contentSizeF.width)) ? 0f : (canvasSizeF.width - contentSizeF.width) / 2f;
		
		return ((contentSizeF.width * pivot.x) - x + padding + canvasMarginF.left);	
	}
	
	/**
	 * from view
	 */
	protected float getRelationCenterY(float y, float toScale, boolean fitCanvas) {
		
		AGSizeF contentSizeF = getMeasuredContentSizeF(toScale);
		float padding = (fitCanvas && !(canvasSizeF.height > contentSizeF.height)) ? 0f : (canvasSizeF.height - contentSizeF.height) / 2f;
				
		return ((contentSizeF.height * pivot.y) - y + padding + canvasMarginF.top);	
	}
	
	protected AGPointF getInset(AGPointF pointF, float toScale) {

		return new AGPointF(
				getRelationX(pointF.x, toScale, true),
				getRelationY(pointF.y, toScale, true));
	}

	protected AGPointF getInset(float x, float y, float toScale) {

		return new AGPointF(
				getRelationX(x, toScale, true),
				getRelationY(y, toScale, true));
	}

	protected AGSizeF getInsetSize(float toScale) {

		return new AGSizeF(getInsetWidth(toScale), getInsetHeight(toScale));
	}
	
	/**
	 * Width by which the content at toScale overflows the canvas, for example 600 - 400 = 200, or
	 * 0 when it fits.
	 */
	protected float getInsetWidth(float toScale) {
		
		AGSizeF contentSizeF = getMeasuredContentSizeF(toScale);
		return (contentSizeF.width > canvasSizeF.width ? contentSizeF.width - canvasSizeF.width : 0f);
	}
	 
	protected float getInsetHeight(float toScale) {
		
		AGSizeF contentSizeF = getMeasuredContentSizeF(toScale);
		return (contentSizeF.height > canvasSizeF.height ? contentSizeF.height - canvasSizeF.height : 0f);
	}
	
	protected AGPointF getInsetCenter(AGPointF pointF, float toScale) {

		return new AGPointF(
				getRelationCenterX(pointF.x, toScale, true),
				getRelationCenterY(pointF.y, toScale, true));
	}

	protected AGPointF getInsetCenter(float x, float y, float toScale) {

		return new AGPointF(
				getRelationCenterX(x, toScale, true),
				getRelationCenterY(y, toScale, true));
	}
	
	/**
	 * Integer variant placed the same way as the float version; the (int) casts truncate the
	 * origin toward zero.
	 */
	protected AGRect getContentRect(int width, int height) {
		
		return new AGRect((int)(center.x - pivot.x * width), (int)(center.y - pivot.y * height), width, height);
	}
	
	protected AGRectF getContentRect(AGPointF center, float toScale) {
		
		return getContentRect(center.x, center.y, toScale);
	}
	
	/**
	 * Origin is the center minus the pivot share of the size; center (200,150), pivot 0.5 and size
	 * 600x400 give origin (-100,-50).
	 */
	protected AGRectF getContentRect(float center_x, float center_y, float toScale) {
		
		AGSizeF contentSizeF = getMeasuredContentSizeF(toScale);
		return new AGRectF((center_x - pivot.x * contentSizeF.width), (center_y - pivot.y * contentSizeF.height), contentSizeF.width, contentSizeF.height);
	}
	
	protected AGRectF getStandardRect(float toScale) {
		
		return getStandardRect(toScale, 0);
	}

	/**
	 * Bounds for the content edges: the canvas rect, except that on any axis where the content
	 * centered in the canvas at toScale is smaller, that centered extent replaces it; a 300-wide
	 * content in a 400-wide canvas yields x from 50 to 350.
	 */
	protected AGRectF getStandardRect(float toScale, float ratioInset) {

		AGRectF centerRectF = getContentRect(getCanvasCenter(), toScale);

		AGSizeF spacedCanvasSize = getSpacedCanvasSize();
		AGRectF standardRectF = getCanvasRect();

		if (standardRectF.width() > centerRectF.width()) {
			standardRectF.origin.x = centerRectF.origin.x;
			standardRectF.size.width = centerRectF.size.width;
		}

		if (standardRectF.height() > centerRectF.height()) {
			standardRectF.origin.y = centerRectF.origin.y;
			standardRectF.size.height = centerRectF.size.height;
		}

		// Inset is the spaced canvas's shorter side times the ratio, for example 300 * 0.3 = 90.
		return standardRectF.getInsetRect(spacedCanvasSize.getShortLength() * ratioInset);
	}
	
	/**
	 * Turns a coordinate in the content view's parent space into the view's local space by
	 * subtracting its left edge.
	 */
	public float getXOnContentView(float upX) {
		
		return upX - contentView.get().getLeft();
	}
	
	public float getYOnContentView(float upY) {
		
		return upY - contentView.get().getTop();
	}
	
	/**
	 * A down event clears nowState's pointers and leaves oldState as it is, so a new gesture does
	 * not blend with the previous nowState; any other event first copies nowState into oldState.
	 * setMotionEvent must come before setBeforeState because smoothing reads the new coordinates.
	 * Down snapshots then rotate into oldDownState and nowDownState.
	 */
	protected void changeStatesFromMotionEvent(MotionEvent motionEvent, int valueType) {

		boolean isActionDown = (motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN;

		if (!isActionDown) {
			oldState.set(nowState);
		} else {
			nowState.clear();
		}
		nowState.setMotionEvent(motionEvent);
		nowState.setBeforeState(oldState);
		
		nowState.eventId = valueType;
		nowState.eventType = EventType.fromMotionEvent(motionEvent);

		if (isActionDown) {
			
			oldDownState.set(nowDownState);
			nowDownState.set(nowState);
		}
	}
	
	/**
	 * Clearing oldState's pointers makes the next two-finger sample restart the filters instead of
	 * blending with the ended gesture.
	 */
	protected void changeStatesFinalize() {

		oldState.clear();
	}
	
	/**
	 * Relative zoom: a factor of 1.1 at scale 2 requests 2.2 before any clamping.
	 */
	protected float changeScaleValues(float changingScale, boolean resist, boolean withRestriction) {

		return changeScale(scale * changingScale, resist, withRestriction);
	}
	
	protected float changeScale(float toScale, boolean resist, boolean withRestriction) {

		this.scale = calculateScale(toScale, resist, withRestriction);
		return this.scale;
	}
	
	protected AGPointF changeCenter(float toCenter_x, float toCenter_y, boolean withRestriction) {

		// The requested center is resolved at the current scale, stored, and returned through
		// clone.
		this.center.set(calculateCenter(this.scale, toCenter_x, toCenter_y, this.center.x, this.center.y, withRestriction));
		return this.center.clone();
	}
	
	protected AGPointF changeCenterFromPoint(AGPointF centerPointF, boolean withRestriction) {

		return changeCenter(centerPointF.x, centerPointF.y, withRestriction);
	}
	
	protected AGPointF changeCenterFromTranslation(float translation_x, float translation_y, boolean withRestriction) {

		return changeCenter(center.x + translation_x, center.y + translation_y, withRestriction);
	}
	
	/**
	 * Converts the point to fractions of the content view size; with left 100 and width 400, x 300
	 * gives (300 - 100) / 400 = 0.5. A zero width gives an infinite or NaN pivot.
	 */
	protected void changePivotFromPoint(float paramX, float paramY) {
		
		float contentWidth = contentView.get().getWidth();
		float contentHeight = contentView.get().getHeight();
		
		float relativeX = getXOnContentView(paramX) / contentWidth;
		float relativeY = getYOnContentView(paramY) / contentHeight;
		
		changePivot(relativeX, relativeY);
	}
	
	/**
	 * Moves center by the pivot change times the content view's current size, so center keeps
	 * tracking the pivot point; pivot x 0.5 to 0.75 on a 400-wide view adds 100 to center.x.
	 */
	protected void changePivot(float toPivot_x, float toPivot_y) {
		
		float contentWidth = contentView.get().getWidth();
		float contentHeight = contentView.get().getHeight();
		
		float diff_x = (toPivot_x - pivot.x) * contentWidth;
		float diff_y = (toPivot_y - pivot.y) * contentHeight;

		// set
		center.x += diff_x;
		center.y += diff_y;
		
		pivot.x = toPivot_x;
		pivot.y = toPivot_y;
	}
	
	/**
	 * Without resist, the value is clamped to the configured range only when withRestriction is
	 * set, and is otherwise returned unchanged. With resist, the step is damped between the
	 * configured and hard limits and then clamped to the hard limits in every case.
	 */
	protected float calculateScale(float toScale, boolean resist, boolean withRestriction) {

		float resultScale = toScale;

		if (resist) {
			
			// Damp the change while the scale is between the configured and the hard limits
			float rate = resultScale / scale;

			if (rate < 1.0 && (scale < minimumScale && scale > RESTRICTION_MINIMUM_SCALE)) {
				
				// Damping grows as scale nears the hard minimum: with minimumScale 1 and scale
				// 0.875 the factor is 0.5 squared = 0.25, so a requested rate of 0.9 becomes 1 -
				// 0.1 * 0.25 = 0.975.
				double restrictionRate = ((scale - RESTRICTION_MINIMUM_SCALE) / (minimumScale - RESTRICTION_MINIMUM_SCALE));
				rate = 1 + (rate - 1) * (float) Math.pow(restrictionRate, 2);
				
			} else if (rate > 1.0 && (scale > maximumScale && scale < RESTRICTION_MAXIMUM_SCALE)) {
				
				// Mirror of the case above between maximumScale and the hard maximum of 5.
				double restrictionRate = ((RESTRICTION_MAXIMUM_SCALE - scale) / (RESTRICTION_MAXIMUM_SCALE - maximumScale));
				rate = 1 + (rate - 1) * (float) Math.pow(restrictionRate, 2);
			}
			
			resultScale = scale * rate;
			
			if (withRestriction) {
				if (resultScale < minimumScale) {
					resultScale = minimumScale;
				}
				
				if (resultScale > maximumScale) {
					resultScale = maximumScale;
				}
			}
			
			if (resultScale < RESTRICTION_MINIMUM_SCALE) {
				resultScale = RESTRICTION_MINIMUM_SCALE;
			}
			
			if (resultScale > RESTRICTION_MAXIMUM_SCALE) {
				resultScale = RESTRICTION_MAXIMUM_SCALE;
			}
			
		} else {
			
			if (withRestriction) {
				if (resultScale < minimumScale) {
					resultScale = minimumScale;
				}
				
				if (resultScale > maximumScale) {
					resultScale = maximumScale;
				}
			}
		}

		return resultScale;
	}

	/**
	 * At a scale of exactly 1 the target is ignored and the previous center is kept. Without
	 * restriction at any other scale the target passes through unchanged.
	 */
	protected AGPointF calculateCenter(float toScale, float toCenter_x, float toCenter_y, float fromCenter_x, float fromCenter_y, boolean withRestriction) {

		if (toScale != 1f) {
			if (withRestriction) {

				// Outer bounds, current content rect, proposed content rect, and bounds inset by
				// 30% of the shorter spaced side.
				AGRectF toScaleRectF = getStandardRect(toScale);
				AGRectF toCenterRectF = getCenterRect(toScale);
				AGRectF toFrameRectF = getContentRect(toCenter_x, toCenter_y, toScale);
				AGRectF resistRectF = getStandardRect(toScale, RESTRICTION_RECT_INSET);

				float dx = toCenter_x - fromCenter_x;
				float dy = toCenter_y - fromCenter_y;

				float left = toFrameRectF.left();
				float top = toFrameRectF.top();
				float right = toFrameRectF.right();
				float bottom = toFrameRectF.bottom();

				boolean isDxPlus = dx > 0;
				boolean isDyPlus = dy > 0;
				boolean isDxMinus = dx < 0;
				boolean isDyMinus = dy < 0;

				// When the proposed left edge lies between the outer and resist left bounds and
				// the move is rightward, dx shrinks by the square of the remaining fraction; outer
				// 0, resist 90 and left 45 give 0.25, so dx 8 becomes 2. The other three edges
				// work the same way.
				if (left > toScaleRectF.left() && left < resistRectF.left() && isDxPlus) {
					dx *= (float) Math.pow((resistRectF.left() - left) / (resistRectF.left() - toScaleRectF.left()), 2);
				}

				if (right < toScaleRectF.right() && right > resistRectF.right() && isDxMinus) {
					dx *= (float) Math.pow((right - resistRectF.right()) / (toScaleRectF.right() - resistRectF.right()), 2);
				}

				if (top > toScaleRectF.top() && top < resistRectF.top() && isDyPlus) {
					dy *= (float) Math.pow((resistRectF.top() - top) / (resistRectF.top() - toScaleRectF.top()), 2);
				}

				if (bottom < toScaleRectF.bottom() && bottom > resistRectF.bottom() && isDyMinus) {
					dy *= (float) Math.pow((bottom - resistRectF.bottom()) / (toScaleRectF.bottom() - resistRectF.bottom()), 2);
				}

				// Stop movement that would leave the resist rect
				if (left + dx > resistRectF.left() || right + dx < resistRectF.right()) {
					dx = 0;
				}

				if (top + dy > resistRectF.top() || bottom + dy < resistRectF.bottom()) {
					dy = 0;
				}

				// The damped delta moves the current content rect, not the proposed one, and the
				// new center is read back at the pivot fractions, which reverses getContentRect's
				// origin formula.
				toCenterRectF.origin.translate(dx, dy);

				AGPointF centerPoint = toCenterRectF.point(pivot.x, pivot.y);
				toCenter_x = centerPoint.x;
				toCenter_y = centerPoint.y;
			}
		} else {
			toCenter_x = fromCenter_x;
			toCenter_y = fromCenter_y;
		}

		return new AGPointF(toCenter_x, toCenter_y);
	}
}
