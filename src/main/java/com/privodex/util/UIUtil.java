/*
 * Static helpers for walking an Android view hierarchy in both directions. The enumerate methods
 * recurse depth-first through ViewGroup children and pass each view to a callback after its
 * children. The parent lookups climb ViewParent links until a class-name substring matches or the
 * chain ends. Other helpers read sizes with a measured-size fallback, detach a view, force child
 * measurement or frames from layout params, and log trees and sizes through the project's Log
 * class; nothing is shared between calls.
 */
package com.privodex.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.lang.Log;

import java.util.concurrent.atomic.AtomicReference;

public class UIUtil {

	public static final String NO_TAG = "";
	
	private static final String TAG = UIUtil.class.getSimpleName();

	public static interface UIUtilViewEnumerable { 
		
		public void enumerateView(View view, int tag); 
	}
	
	public static interface UIUtilViewTagEnumerable { 
		
		public void enumerateView(View view, int tag, String tagParam); 
	}
	
	public static interface UIUtilViewStubTagEnumerable { 
		
		public void enumerateView(View view, ViewStub stub, int tag, String tagParam);
	}
	
	public static interface UIUtilViewParentEnumerable { 
		
		public void enumerateViewParent(ViewParent viewParent);
	}
	
	/**
	 * Post-order walk: every descendant is reported before its ancestor, with the tag set to its
	 * depth. Starting at parentIndex 0, the root's children get 1 and their children get 2. A null
	 * view reports nothing.
	 */
	public static void enumerateChildForParentIndex(View view, UIUtilViewEnumerable enumerable, int parentIndex) { 
		
		if (view instanceof ViewGroup) { 
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { 
				UIUtil.enumerateChildForParentIndex(((ViewGroup) view).getChildAt(i), enumerable, parentIndex+1);
			}
		}
		if (view != null) enumerable.enumerateView(view, parentIndex);
	}
	
	/**
	 * Same post-order walk, but the tag passed is each view's id, so views without an id all
	 * report View.NO_ID.
	 */
	public static void enumerateChild(View view, UIUtilViewEnumerable enumerable) { 
		
		if (view instanceof ViewGroup) { 
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { 
				UIUtil.enumerateChild(((ViewGroup) view).getChildAt(i), enumerable);
			}
		}
		if (view != null) enumerable.enumerateView(view, view.getId());
	}
	
	public static void enumerateChild(View view, UIUtilViewTagEnumerable enumerable) { 
		
		if (view instanceof ViewGroup) { 
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { 
				UIUtil.enumerateChild(((ViewGroup) view).getChildAt(i), enumerable);
			}
		}
		// Only a String tag is forwarded; any other tag object, or no tag, reports an empty tag
		// string.
		if (view.getTag() != null && view.getTag() instanceof String) { 
			enumerable.enumerateView(view, view.getId(), (String) view.getTag());
		} else {
			enumerable.enumerateView(view, view.getId(), "");
		}
	}
	
	public static void enumerateChild(View view, UIUtilViewStubTagEnumerable enumerable) { 
		
		if (view instanceof ViewGroup) { 
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { 
				UIUtil.enumerateChild(((ViewGroup) view).getChildAt(i), enumerable);
			}
		}
		ViewStub viewStub = null;
		// viewStub is non-null only when the visited view is itself a ViewStub, so callbacks can
		// tell stubs apart without casting.
		if (view instanceof ViewStub) viewStub = (ViewStub) view;
		if (view.getTag() != null && view.getTag() instanceof String) { 
			enumerable.enumerateView(view, viewStub, view.getId(), (String) view.getTag());
		} else {
			enumerable.enumerateView(view, viewStub, view.getId(), "");
		}
	}
	
	public static void enumerateParent(ViewParent viewParent, UIUtilViewParentEnumerable enumerable) { 
		
		if (viewParent != null) { 
			// Recursing before the callback makes the order root-first: the topmost ancestor is
			// reported first and the given viewParent last.
			if (viewParent.getParent() != null) enumerateParent(viewParent.getParent(), enumerable);
			enumerable.enumerateViewParent(viewParent);
		}
	}
	
	/**
	 * Climbs toward the root and returns the first View whose fully qualified class name contains
	 * className, or null. When refLocation holds a point, each visited View's left and top are
	 * added first, including the match's own: (5,5) passing a parent at left 10, top 20 becomes
	 * (15,25). Non-View parents count for neither the offset nor the match.
	 */
	public static View getParentView(ViewParent viewParent, String className, AtomicReference<AGPointF> refLocation) { 

		if (viewParent != null) { 
			if (viewParent instanceof View) { 
				View view = (View) viewParent;
				if (refLocation != null && refLocation.get() != null) { 
					refLocation.set(new AGPointF(refLocation.get().x+view.getLeft(), refLocation.get().y+view.getTop()));
				}
				if (view.getClass().getName().contains(className)) return view; 
			}
			return getParentView(viewParent.getParent(), className, refLocation);
		}
		return null;
	}
	
	/**
	 * Returns null when the view has no parent or its parent is not a ViewGroup, as at a
	 * hierarchy's root.
	 */
	public static ViewGroup getParentViewGroup(View view) { 
		
		if (view != null) { 
			ViewParent viewParent = view.getParent();
			if (viewParent != null) { 
				if (viewParent instanceof ViewGroup) return (ViewGroup) viewParent;
			}
		}
		return null;
	}
	
	/**
	 * Prefers the laid-out width and falls back to the measured width, so a view that is measured
	 * but not yet laid out still reports a size; otherwise 0.
	 */
	public static int getViewWidth(View view) { 
		if (view == null) return 0;
		
		if (view.getWidth() > 0) {
			return view.getWidth();
		} else if (view.getMeasuredWidth() > 0) {
			return view.getMeasuredWidth();
		}
		
		return 0;
	}
	
	public static int getViewHeight(View view) { 
	    if (view == null) return 0;

	    if (view.getHeight() > 0) {
            return view.getHeight();
        } else if (view.getMeasuredHeight() > 0) {
            return view.getMeasuredHeight();
        }

	    return 0;
    }
	
	/**
	 * Goes up depth ViewGroup levels: depth 1 gives the direct parent, depth 2 the grandparent,
	 * and depth 0 or less gives null. Once a level is null, later steps stay null.
	 */
	public static ViewGroup getParentViewGroup(View view, int depth) { 
		
		ViewGroup ret = null; 
		if (view != null) { 
			View tempView = view;
			for (int i = 0; i < depth; i++) { 
				ret = getParentViewGroup(tempView);
				tempView = ret;
			}
		}
		return ret;
	}
	
	/**
	 * Matching starts at the parent, never at view itself, and treats className as a substring of
	 * the fully qualified class name.
	 */
	public static ViewGroup getParentViewGroup(View view, String className) { 
		
		if (view != null) { 
			ViewGroup viewGroup = getParentViewGroup(view);
			if (viewGroup != null) { 
				if (viewGroup.getClass().getName().contains(className)) { 
					return viewGroup;
				}
				return getParentViewGroup(viewGroup, className);
			}
		}
		return null;
	}
	
	public static boolean removeFromParent(View view) { 
		
		if (view != null) { 
			ViewGroup parentViewGroup = getParentViewGroup(view);
			if (parentViewGroup != null) { 
				parentViewGroup.removeView(view);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Logs each ancestor up to the root; for ViewGroup ancestors it also logs each child and
	 * grandchild with its class and global visible rectangle.
	 */
	public static void printAllViewParentTrees(ViewParent viewParent) { 
		
		if (viewParent == null) return;
		
		ViewParent previousViewParent = null;
		while (viewParent != null) {
			
			previousViewParent = viewParent;
			
			if (viewParent instanceof ViewGroup) { 
				ViewGroup viewGroup = (ViewGroup) viewParent;
				
				Log.logInfo("GROUP CLASS > " + viewGroup.getClass().getName());
				for (int i = 0; i < viewGroup.getChildCount(); i++) { 
					View view = viewGroup.getChildAt(i);
					Rect viewRect = new Rect();
					view.getGlobalVisibleRect(viewRect);
					
					Log.logInfo("- CHILD CLASS > " + view.getClass().getName());
					Log.logInfo("-       RECT =" + viewRect);
					
					if (view instanceof ViewGroup) { 
						for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) { 
							View child = ((ViewGroup) view).getChildAt(j);
							Rect childRect = new Rect();
							child.getGlobalVisibleRect(childRect);
							Log.logInfo("-- CHILD CLASS > " + child.getClass().getName());
							Log.logInfo("--      RECT =" + childRect);
						}
					}
				}
			} else { 
				Log.logInfo("PARENT CLASS > " + viewParent.getClass().getName());
			}
			
			viewParent = viewParent.getParent();
		}

		if (previousViewParent.getClass().getSimpleName().contains("ViewRoot")) { 

		}
	}
	
	/**
	 * Sets the frame directly from layout params, using width and height as pixel sizes. With
	 * margins, leftMargin 10 and width 100 give left 10 and right 110; without margins the frame
	 * starts at 0,0.
	 */
	public static void changeLeftTopRightBottom(View view, ViewGroup.LayoutParams layoutParams) { 
		
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) { 
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
			view.setLeft(marginParams.leftMargin);
			view.setTop(marginParams.topMargin);
			view.setRight(marginParams.leftMargin + marginParams.width);
			view.setBottom(marginParams.topMargin + marginParams.height);
		} else { 
			view.setLeft(0);
			view.setTop(0);
			view.setRight(layoutParams.width);
			view.setBottom(layoutParams.height);
		}
	}
	
	/**
	 * Logs each child's previous measured size and state, then measures it EXACTLY at its
	 * layout-params width and height, or at 0x0 when it has no params.
	 */
	public static void measureCheckChildren(ViewGroup viewGroup) { 
		
		for (int i = 0; i < viewGroup.getChildCount(); i++) { 
			View view = viewGroup.getChildAt(i);
			Log.logInfo("view.getMeasuredWidthAndState():"+view.getMeasuredWidthAndState());
			Log.logInfo("view.getMeasuredHeightAndState():"+view.getMeasuredHeightAndState());
			if (view.getLayoutParams() != null) {
				view.measure(View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().width, View.MeasureSpec.EXACTLY), 
							 View.MeasureSpec.makeMeasureSpec(view.getLayoutParams().height, View.MeasureSpec.EXACTLY));
			} else { 
				view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), 
						     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
			}
		}
	}
	
	public static void logMeasuredSize(View view) { 
		logMeasuredSize(view, "");
	}
	
	/**
	 * A null message is left out; the one-argument form passes an empty message, which still
	 * appends a trailing space.
	 */
	public static void logMeasuredSize(View view, String message) { 
		
		String printLog = "logMeasuredSize [" + view.getClass().getSimpleName() + "]" + 
						  " m-size:" + view.getMeasuredWidth() + "x" + view.getMeasuredHeight() + 
						  " size:" + view.getWidth() + "x" + view.getHeight(); 
		
		if (message != null) { 
			printLog += " " + message;
		}
		Log.logInfo(printLog);
	}
}
