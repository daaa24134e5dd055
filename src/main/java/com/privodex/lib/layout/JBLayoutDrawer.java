/*
 * Renders layouts of three kinds onto Android canvases: JOIN grids of equal cells, MOLDIV_BASIC
 * polygons built from normalized points, and MAGAZINE element lists scaled from a base size. One
 * drawLayout overload draws outlines, selection and focus highlights for thumbnails; the other
 * fills every slot with a caller image to compose a picture. getSize turns a DrawingOptions into
 * pixel dimensions, the two option builders fill DrawingOptions in, and the thumbnail and
 * getLayoutBitmap helpers allocate a bitmap of that size and hand its canvas to drawLayout.
 * getFrame and getMaskPath fit one slot's aspect ratio, centered, inside a maximum size.
 */
package com.privodex.lib.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBDrawUtil;

import java.util.ArrayList;
import java.util.List;

public class JBLayoutDrawer
{
	/**
	 * Log tag taken from the class's simple name; it is used only when the thumbnail path of a
	 * magazine layout is logged.
	 */
	private static String TAG = JBLayoutDrawer.class.getSimpleName();
	
	
	
	
	
	// Layout to Canvas
	public static void drawLayout(JBLayout layout, Canvas canvas, float strokeWidth, int strokeColor, boolean drawSelected, int drawSelectedColor, List<Integer> selectedIndexes, boolean drawFocused, int focusedColor, int focusedIndex)
	{
		// Works in one of two modes. When drawFocused is true, only the slot whose index equals
		// focusedIndex is filled and nothing else is drawn. Otherwise, selected slots are filled
		// and then every slot is stroked, so the outline stays on top of the fill. The matching
		// restore at the end puts the canvas state back for the caller.
		canvas.save();
		
		// All slot geometry is scaled to the canvas's full pixel size, so the bitmap behind the
		// canvas sets the drawing size.
		JBSize<Float> contentSize	= new JBSize<Float>((float)canvas.getWidth(), (float)canvas.getHeight());
		Paint drawPaint				= new Paint();
		
		drawPaint.setColor(drawSelectedColor);
		
		if (layout.type == JBLayout.Type.JOIN)
		{
			// The grid dimensions are stored as strings in the options map; Integer.parseInt
			// throws NumberFormatException if a key is missing or not numeric.
			int joinWidth	= Integer.parseInt((String)layout.getOptions().get("joinWidth"));
			int joinHeight	= Integer.parseInt((String)layout.getOptions().get("joinHeight"));
			
			// The grid starts one stroke width in from the top-left so the outer strokes are not
			// clipped at the canvas edge.
			JBPoint<Float> startPoint	= new JBPoint<Float>(strokeWidth, strokeWidth);
			// The inner area, less a stroke width on each side, is split evenly. For example, a
			// 200x100 canvas with stroke 2 and a 2x1 grid gives slots of (200-4)/2 = 98 by
			// (100-4)/1 = 96.
			JBSize<Float> slotSize		= new JBSize<Float>((contentSize.width - strokeWidth * 2.0f) / (float)joinWidth, (contentSize.height - strokeWidth * 2.0f) / (float)joinHeight);
			JBRect<Float> aSlotFrame;
			Path slotPath;
			
			int contentIndex;
			for (int x = 0; x < joinWidth; x++)
			for (int y = 0; y < joinHeight; y++)
			{
				// Continuing the example, the cell at x=1, y=0 starts at (2 + 98, 2) = (100, 2)
				// and measures 98x96. Neighbouring cells share an edge, so their strokes overlap.
				aSlotFrame	= new JBRect<Float>(startPoint.x + x * slotSize.width, startPoint.y + y * slotSize.height, slotSize.width, slotSize.height);
				
				// One rectangle path serves for both the fill and the stroke of this cell.
				slotPath = JBDrawUtil.getRectPath(aSlotFrame);
				
				// slots are indexed row by row
				contentIndex	= y * joinWidth + x;
				
				// Focused and selected slots are matched by the same row-major index that the
				// image-drawing overload uses to pick images.
				if (drawFocused && contentIndex == focusedIndex)	canvas.drawPath(slotPath, JBDrawUtil.getFillPaint(focusedColor));
				if (! drawFocused)
				{
					// A null selectedIndexes list means nothing is selected, so only outlines are
					// drawn.
					if (drawSelected && selectedIndexes != null && selectedIndexes.contains(contentIndex))	canvas.drawPath(slotPath, JBDrawUtil.getFillPaint(drawSelectedColor));
					canvas.drawPath(slotPath, JBDrawUtil.getStrokePaint(strokeColor, strokeWidth));
				}
			}
		}
		else if (layout.type == JBLayout.Type.MOLDIV_BASIC)
		{
			Path slotPath;
			JBPoint<Float> firstPoint	= new JBPoint<Float>();

			JBSize<Float> mainSize		= new JBSize<Float>(contentSize.width - strokeWidth * 2.0f, contentSize.height - strokeWidth * 2.0f);
			
			// points holds shared vertices as fractions of the inner area, and slots holds, for
			// each slot, a list of indexes into points that trace its polygon in order.
			List<JBPoint<Float>> points	= (List<JBPoint<Float>>)layout.getOptions().get("points");
			List<List<Integer>> slots	= (List<List<Integer>>)layout.getOptions().get("slots");
			int contentIndex			= 0;
			
			for (List<Integer> aSlotData : slots)
			{
				slotPath	= new Path();
				
				for (int pointIndex = 0; pointIndex < aSlotData.size(); pointIndex++)
				{
					// A vertex shared by two slots is scaled separately for each one, so both
					// slots land on the same pixel.
					JBPoint<Float> aPoint	= points.get(aSlotData.get(pointIndex)).clone();

					// The normalized coordinate is scaled to the inner area, shifted by the stroke
					// inset and rounded to a whole pixel. For example, with an inner width of 196
					// and stroke 2, x = 0.5 becomes round(98 + 2) = 100.
					aPoint.x				= (float)Math.round(mainSize.width * (float)aPoint.x + strokeWidth);
					aPoint.y				= (float)Math.round(mainSize.height * (float)aPoint.y + strokeWidth);
					
					if (pointIndex == 0)
					{
						// The first vertex is remembered so the polygon can be lined back to it
						// after the last vertex.
						firstPoint.set(aPoint);
						slotPath.moveTo((float)aPoint.x, (float)aPoint.y);
					}
					else slotPath.lineTo((float)aPoint.x, (float)aPoint.y);
				}
				
				// close path
				slotPath.lineTo((float)firstPoint.x, (float)firstPoint.y);
				slotPath.close();
				
				// contentIndex counts slots in the order of the slots list, so index n always
				// refers to the n-th polygon.
				if (drawFocused && contentIndex == focusedIndex)	canvas.drawPath(slotPath, JBDrawUtil.getFillPaint(focusedColor));
				if (! drawFocused)
				{
					if (drawSelected && selectedIndexes != null && selectedIndexes.contains(contentIndex))	canvas.drawPath(slotPath, JBDrawUtil.getFillPaint(drawSelectedColor));
					canvas.drawPath(slotPath, JBDrawUtil.getStrokePaint(strokeColor, strokeWidth));
				}
				
				contentIndex++;
			}
		}
		else if (layout.type == JBLayout.Type.MAGAZINE)
		{
			// The magazine thumbnail image serves as a backdrop only outside focus mode; in focus
			// mode only the focused slot's highlight is painted.
			if (! drawFocused)
			{
				canvas.save();

				// The thumbnail is looked up as an asset with a jpg extension.
				String thumbPath	= layout.getThumbnailPath("jpg");
				
				try
				{
					Log.e(TAG, thumbPath);
					
					// Any failure to open or decode the asset is printed and the backdrop is
					// skipped; the slot highlights below are still drawn.
					Bitmap anElementBitmap		= BitmapFactory.decodeStream(JBAssetUtil.open(thumbPath));
					Rect fromRect				= JBDrawUtil.getBitmapRect(anElementBitmap);
					// The thumbnail is stretched to the whole canvas, so its aspect ratio is not
					// kept.
					RectF toRect				= new RectF(0, 0, contentSize.width, contentSize.height);
					
					canvas.drawBitmap(anElementBitmap, fromRect, toRect, JBDrawUtil.getBitmapPaint());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				canvas.restore();
			}
			
			canvas.save();
			
			Path slotPath;
			// Unlike the other two types, magazine slots use the full canvas with no stroke inset.
			JBSize<Float> mainSize	= new JBSize<Float>(contentSize.width, contentSize.height);
			JBSize<Float> ratioSize;
			int index				= 0;
			
			// Only SLOT elements are drawn here. Selection and focus are matched by the element's
			// tag, not by its position in the element list.
			for (JBLayoutElement anElement :  layout.getElements())
			{
				if (anElement.type == JBLayoutElement.Type.SLOT)
				{
					// The scale is canvas pixels per base-size unit. For example, a 152x152 canvas
					// over a 760x760 base size gives 0.2 on each axis, which getDrawPath applies
					// to the slot's shape.
					ratioSize 		= new JBSize<Float>(mainSize.width / layout.baseSize.width.floatValue(), mainSize.height / layout.baseSize.height.floatValue());
				
					slotPath		= anElement.getDrawPath(ratioSize);
					
					// The fill and stroke use the same selected colour, so the highlight has no
					// separate outline colour.
					if (! drawFocused && drawSelected)
					{
						if (selectedIndexes != null && selectedIndexes.contains(anElement.tag))
						{
							canvas.drawPath(slotPath, JBDrawUtil.getFillPaint(drawSelectedColor));
							canvas.drawPath(slotPath, JBDrawUtil.getStrokePaint(drawSelectedColor, strokeWidth));
						}
					}
					if (drawFocused)
					{
						if (focusedIndex == anElement.tag)
						{
							canvas.drawPath(slotPath, JBDrawUtil.getFillPaint(focusedColor));
							canvas.drawPath(slotPath, JBDrawUtil.getStrokePaint(focusedColor, strokeWidth));
						}
					}
				}
				
				index++;
			}
			
			canvas.restore();
		}
		
		// Matches the save at the top of the method.
		canvas.restore();
	}

	// Layout to Canvas
	public static void drawLayout(JBLayout layout, Canvas canvas, List<String> imageFilePaths, List<Bitmap> imageBitmaps)
	{
		// Composes a picture by drawing one image per slot. When imageFilePaths is non-null it
		// takes precedence and each image is decoded from file; otherwise images come from
		// imageBitmaps. Either list is indexed by slot number (row-major for JOIN, slots-list
		// order for MOLDIV_BASIC, element tag for MAGAZINE), so it needs an entry for every index
		// used.
		canvas.save();
		
		if (layout.type == JBLayout.Type.JOIN)
		{
			int joinWidth			= Integer.parseInt((String)layout.getOptions().get("joinWidth"));
			int joinHeight			= Integer.parseInt((String)layout.getOptions().get("joinHeight"));
			// Cells here fill the canvas exactly, with no stroke inset, unlike the outline
			// overload.
			JBSize<Float> slotSize	= new JBSize<Float>((float)canvas.getWidth() / (float)joinWidth, (float)canvas.getHeight() / (float)joinHeight);
			JBRect<Float> targetRect;
			
			Bitmap bitmap;
			int currentIndex		= 0;
			
			for (int x = (int)(joinWidth - 1); x >= 0; x--)
			for (int y = (int)(joinHeight - 1); y >= 0; y--)
			{
				// The row-major index matches the outline overload. For example, in a 3x2 grid the
				// cell at x=2, y=1 takes image 5.
				currentIndex			= y * joinWidth + x;
				targetRect				= new JBRect<Float>(slotSize.width * (float)x, slotSize.height * (float)y, slotSize.width, slotSize.height);
				
				if (imageFilePaths != null)	
				{
					String filePath		= imageFilePaths.get(currentIndex);
					
					// BitmapFactory.decodeFile returns null when the file cannot be decoded.
					bitmap				= BitmapFactory.decodeFile(filePath);
				}
				else
				{
					bitmap				= imageBitmaps.get(currentIndex);
				}
				
				// Each image is stretched to its cell, so its aspect ratio is not kept.
				canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), targetRect.getRectF(), JBDrawUtil.getBitmapPaint());
			}
		}
		else if (layout.type == JBLayout.Type.MOLDIV_BASIC)
		{
			List<JBPoint<Float>> points	= (List<JBPoint<Float>>)layout.getOptions().get("points");
			List<List<Integer>> slots	= (List<List<Integer>>)layout.getOptions().get("slots");
			List<Path> slotPaths		= new ArrayList<Path>();
			JBPoint<Float> firstPoint	= new JBPoint<Float>();
			
			// Here polygon vertices are scaled to the full canvas without rounding or stroke
			// inset.
			JBSize<Float> mainSize		= new JBSize<Float>((float)canvas.getWidth(), (float)canvas.getHeight());
			Path slotPath;
	
			for (List<Integer> aSlotData : slots)
			{
				slotPath	= new Path();
				
				for (int pointIndex = 0; pointIndex < aSlotData.size(); pointIndex++)
				{
					JBPoint<Float> aPoint	= points.get(aSlotData.get(pointIndex)).clone();
	
					aPoint.x				= (float)aPoint.x * mainSize.width;
					aPoint.y				= (float)aPoint.y * mainSize.height;
					
					if (pointIndex == 0)
					{
						firstPoint.set(aPoint);
						slotPath.moveTo((float)aPoint.x, (float)aPoint.y);
					}
					else slotPath.lineTo((float)aPoint.x, (float)aPoint.y);
				}
				
				// close path
				slotPath.lineTo((float)firstPoint.x, (float)firstPoint.y);
				slotPath.close();
				
				slotPaths.add(slotPath);
			}
			
			// masking
			Bitmap bitmap;
			int index					= 0;
			
			// First pass: each image is drawn over its polygon's whole bounding box, so every
			// slot's box is filled before any slot is masked.
			for (Path aPath : slotPaths)
			{
				canvas.save();
				
				// When paths are given, each file is decoded here and decoded again in the second
				// pass.
				if (imageFilePaths != null)	bitmap	= BitmapFactory.decodeFile(imageFilePaths.get(index));
				else						bitmap	= imageBitmaps.get(index);
				
				canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), JBDrawUtil.getPathBounds(aPath), JBDrawUtil.getBitmapPaint());
				
				canvas.restore();
				
				index++;
			}
			
			index						= 0;
			
			// Second pass: slot by slot, the polygon is painted with JBDrawUtil's clear paint and
			// the same image is drawn again into its bounding box with its over paint. This pass
			// relies on the first pass having finished for all slots.
			for (Path aPath : slotPaths)
			{
				canvas.save();
				
				if (imageFilePaths != null)	bitmap	= BitmapFactory.decodeFile(imageFilePaths.get(index));
				else						bitmap	= imageBitmaps.get(index);

				canvas.drawPath(aPath, JBDrawUtil.getClearPaint());
				
				canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), JBDrawUtil.getPathBounds(aPath), JBDrawUtil.getBitmapOverPaint());
				
				canvas.restore();
				
				index++;
			}
		}
		else if (layout.type == JBLayout.Type.MAGAZINE)
		{
			// background
			canvas.drawColor(Color.WHITE);
			
			JBSize<Float> mainSize	= new JBSize<Float>((float)canvas.getWidth(), (float)canvas.getHeight());
			// The scale in canvas pixels per base-size unit, shared by every element and stamp
			// below.
			JBSize<Float> ratioSize	= new JBSize<Float>(mainSize.width / layout.baseSize.width.floatValue(), mainSize.height / layout.baseSize.height.floatValue());
			
			// draw slot image
			{
				Path slotPath;
				
				Bitmap slotBitmap		= null;
				
				// Elements are painted in list order, so later elements cover earlier ones. Each
				// element is drawn between its own save and restore.
				for (JBLayoutElement anElement :  layout.getElements())
				{
					canvas.save();
					
					if (anElement.type == JBLayoutElement.Type.SLOT)
					{
						slotPath		= anElement.getDrawPath(ratioSize);
						
						RectF slotRectF	= new RectF();
						// The image is stretched to the bounding box of the scaled slot shape.
						slotPath.computeBounds(slotRectF, true);

						// The slot shape is painted with JBDrawUtil's clear paint before the image
						// goes in with its over paint.
						canvas.drawPath(slotPath, JBDrawUtil.getClearPaint());
						
						// The image is picked by the element's tag. When neither list is given,
						// only the clear-paint shape is drawn.
						if (imageFilePaths != null)				slotBitmap	= BitmapFactory.decodeFile(imageFilePaths.get(anElement.tag));
						else if (imageBitmaps != null)			slotBitmap	= imageBitmaps.get(anElement.tag);
						else 									slotBitmap	= null;
						
						if (slotBitmap != null)		canvas.drawBitmap(slotBitmap, JBDrawUtil.getBitmapRect(slotBitmap), slotRectF, JBDrawUtil.getBitmapOverPaint());
						
						// Only bitmaps decoded here are recycled; bitmaps passed in by the caller
						// are left alone.
						if (imageFilePaths != null && slotBitmap != null)	slotBitmap.recycle();
					}
					// A GLASS element places a blurred copy of one slot image into its own frame.
					// Its source field holds that image's index as a decimal string.
					if (anElement.type == JBLayoutElement.Type.GLASS)
					{
						JBSize<Float> ratioScale	= new JBSize<Float>(mainSize.width / layout.baseSize.width.floatValue()
																		,mainSize.height / layout.baseSize.height.floatValue());	
						
						JBRect<Float> frame			= anElement.getFrame(ratioScale);
						// The strength option must be a Float; unboxing throws
						// NullPointerException if the key is absent.
						float strength				= (Float)(anElement.getOptions().get("strength"));
						
						int imageTag				= Integer.parseInt(anElement.source);
						
						Bitmap bitmap				= null;
						
						if (imageFilePaths != null)	bitmap	= BitmapFactory.decodeFile(imageFilePaths.get(imageTag));
						else if (imageBitmaps != null)					bitmap	= imageBitmaps.get(imageTag);
						
						// Limit to resize.
						JBSize<Float> resizeSize	= sizeForResize(new JBSize<Float>((float)bitmap.getWidth(), (float)bitmap.getHeight()), 599f);
						// The image is downscaled so its longer side is at most 599 before
						// blurring; the false argument turns off filtering.
						Bitmap resizeBitmap			= Bitmap.createScaledBitmap(bitmap, resizeSize.width.intValue(), resizeSize.height.intValue(), false);
						
						JBBitmapInfo srcBitmapInfo	= JBImage.createBitmapInfoWithBitmap(resizeBitmap);
						// The blur radius grows with the square root of the resized area. For
						// example, a 599x400 image gives sqrt(239600) ≈ 489.5, times 0.15 ≈ 73.4;
						// with a strength of 0.5, ivState becomes 36.
						double radius				= Math.sqrt(resizeSize.height * resizeSize.width) * 0.15f;
						int ivState					= (int)(radius * strength);
						
						JBBitmapInfo resultBitmapInfo	= JBImage.BlurImage(ivState, srcBitmapInfo);
						
						// The source info is released once the blur has run, and the result's
						// bitmap is taken out before the result info itself is released.
						JBImage.releaseBitmapInfo(srcBitmapInfo);
						Bitmap blurredBitmap		= resultBitmapInfo.getBitmap();
						JBImage.releaseBitmapInfo(resultBitmapInfo);
						
						if (blurredBitmap != null)
						{
							canvas.drawBitmap(blurredBitmap, JBDrawUtil.getBitmapRect(blurredBitmap), frame.getRectF(), JBDrawUtil.getBitmapPaint());
						}
						
						// As with slots, only a bitmap decoded from a file is recycled; the
						// resized copy and the blurred result were made here and are always freed.
						if (imageFilePaths != null)				bitmap.recycle();
						
						resizeBitmap.recycle();
						if (blurredBitmap != null)				blurredBitmap.recycle();
					}
					if (anElement.type == JBLayoutElement.Type.SHAPE)
					{
						// SHAPE elements are filled rectangles in the element's background colour,
						// with the frame scaled by the same ratio.
						canvas.drawRect(anElement.getFrame(ratioSize).getRectF(), JBDrawUtil.getFillPaint(anElement.backgroundColor));
					}
					if (anElement.type == JBLayoutElement.Type.IMAGE)
					{
						JBRect<Float> frame			= anElement.getFrame(ratioSize);
						
						try
						{
							// IMAGE elements load a png asset named by the element. A failure is
							// printed and only this element is skipped.
							Bitmap aImageBitmap		= BitmapFactory.decodeStream(JBAssetUtil.open(anElement.getSourcePath("png")));
							Rect fromRect			= JBDrawUtil.getBitmapRect(aImageBitmap);
							RectF toRect			= frame.getRectF();

							canvas.drawBitmap(aImageBitmap, fromRect, toRect, JBDrawUtil.getBitmapPaint());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					
					canvas.restore();
				}
			}
			
			// Draw Stamp
			for (JBLayoutAttachment anAttachment :  layout.getAttachments())
			{
				// Only STAMP attachments are drawn. They come after every element, so they always
				// sit on top.
				if (anAttachment.type == JBLayoutAttachment.Type.STAMP)
				{
					JBRect<Float> afterRect	= anAttachment.getFrame(ratioSize);
					
					Bitmap bitmap;
					Rect fromRect;
					RectF toRect;
					
					try
					{
						// Stamps load png assets through the attachment's source path; a failure
						// is printed and that stamp is skipped.
						bitmap		= BitmapFactory.decodeStream(JBAssetUtil.open(anAttachment.getSourcePath("png")));
						fromRect	= JBDrawUtil.getBitmapRect(bitmap);
						toRect		= afterRect.getRectF();
						
						canvas.drawBitmap(bitmap, fromRect, toRect, JBDrawUtil.getBitmapPaint());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		// Matches the save at the top of the method.
		canvas.restore();
	}
	
	
	
	/**
	 * Get layout frame position  by slot index.
	 * 
	 * @param layout	Target layout.
	 * @param index		Slot index.
	 * @param maxSize	Maximum size.
	 * @return			Layout drawing frame.
	 */
	public static JBRect<Float> getFrame(JBLayout layout, int index, JBSize<Float> maxSize)
	{
		// Uses the layout's own ratio; the overload below takes the ratio argument into account
		// only for JOIN layouts.
		return getFrame(layout, layout.ratio, index, maxSize);
	}
	
	/**
	 * Get layout frame position  by slot index.
	 * 
	 * @param layout	Target layout.
	 * @param ratio		Target ratio.
	 * @param index		Slot index.
	 * @param maxSize	Maximum size.
	 * @return			Layout drawing frame.
	 */
	public static JBRect<Float> getFrame(JBLayout layout, JBSize<Float> ratio, int index, JBSize<Float> maxSize)
	{
		// Fit the frame into the maximum size.
		JBRect<Float> returnFrame	= new JBRect<Float>();
		// Both fitted sizes fill one axis of maxSize and scale the other: if the content is
		// relatively wider than the box, width is kept, otherwise height is kept.
		float maxRatio			= (float)maxSize.width / (float)maxSize.height;
		
		// JOIN cells all share one aspect, so the frame depends only on the ratio, not on index.
		// For example, maxSize 300x200 (ratio 1.5) with ratio 4:3 (1.33) is limited by height:
		// 266.67x200, left = (300 - 266.67) / 2 = 16.67, top = 0.
		if (layout.type == JBLayout.Type.JOIN)
		{
			float curRatio		= (float)ratio.width / (float)ratio.height;
			JBSize<Float> frameSize	= new JBSize<Float>();
			
			if (curRatio > maxRatio)
			{
				frameSize.width	= maxSize.width;
				frameSize.height	= maxSize.width * (float)ratio.height / (float)ratio.width;
			}
			else
			{
				frameSize.height	= maxSize.height;
				frameSize.width	= maxSize.height * (float)ratio.width / (float)ratio.height;
			}
			
			returnFrame	= new JBRect<Float>((maxSize.width - frameSize.width) / 2f, (maxSize.height - frameSize.height) / 2f, frameSize.width, frameSize.height);
		}
		else if (layout.type == JBLayout.Type.MOLDIV_BASIC)
		{
			List<JBPoint<Float>> points	= (List<JBPoint<Float>>)layout.getOptions().get("points");
			List<List<Integer>> slots	= (List<List<Integer>>)layout.getOptions().get("slots");
			
			// The index picks a polygon from the slots list and must be in range, or List.get
			// throws.
			List<Integer> aSlotData	= slots.get(index);
			JBSize<Float> slotSize		= new JBSize<Float>();
			JBSize<Float> frameSize	= new JBSize<Float>();
			
			// The bounding box of the slot's normalized vertices gives its aspect ratio.
			float minX				= Float.MAX_VALUE;
			float minY				= Float.MAX_VALUE;
			float maxX				= Float.MIN_VALUE;
			float maxY				= Float.MIN_VALUE;
			
			for (int pointIndex : aSlotData)
			{
				JBPoint<Float> aPoint	= points.get(pointIndex).clone();
				
				if ((float)aPoint.x < minX)	minX = (float)aPoint.x;
				if ((float)aPoint.x > maxX)	maxX = (float)aPoint.x;
				if ((float)aPoint.y < minY)	minY = (float)aPoint.y;
				if ((float)aPoint.y > maxY)	maxY = (float)aPoint.y;
			}
			
			// The size is in normalized units, so the layout's own ratio is not applied. For
			// example, vertices spanning x 0..0.5 and y 0..1 give 0.5x1, a ratio of 0.5.
			slotSize.set(maxX - minX, maxY - minY);
			
			float curRatio				= (float)slotSize.width / (float)slotSize.height;
			
			if (curRatio > maxRatio)
			{
				frameSize.width	= maxSize.width;
				frameSize.height	= maxSize.width * (float)slotSize.height / (float)slotSize.width;
			}
			else
			{
				frameSize.height	= maxSize.height;
				frameSize.width	= maxSize.height * (float)slotSize.width / (float)slotSize.height;
			}
			
			returnFrame	= new JBRect<Float>((maxSize.width - frameSize.width) / 2f, (maxSize.height - frameSize.height) / 2f, frameSize.width, frameSize.height);
		}
		else if (layout.type == JBLayout.Type.MAGAZINE)
		{
			// Searches for the SLOT whose tag equals index. If several match, the last wins; if
			// none match, the default-constructed rectangle is returned.
			for (JBLayoutElement anElement : layout.getElements())
			{
				if (anElement.type == JBLayoutElement.Type.SLOT && anElement.tag == index)
				{
					// The aspect comes from the element's unscaled frame in base-size units.
					float curRatio	= (float)anElement.frame.size.width / (float)anElement.frame.size.height;
					
					JBSize<Float> frameSize	= new JBSize<Float>();
					
					if (curRatio > maxRatio)
					{
						frameSize.width	= maxSize.width;
						frameSize.height	= maxSize.width * (float)anElement.frame.size.height / (float)anElement.frame.size.width;
					}
					else
					{
						frameSize.height	= maxSize.height;
						frameSize.width	= maxSize.height * (float)anElement.frame.size.width / (float)anElement.frame.size.height;
					}
					
					returnFrame	= new JBRect<Float>();
					returnFrame.set((maxSize.width - frameSize.width) / 2f, (maxSize.height - frameSize.height) / 2f, frameSize.width, frameSize.height);
				}
			}
		}
		
		return returnFrame;
	}
	
	/**
	 * Get layout bitmap.
	 * 
	 * @param layout		Target layout.
	 * @param filePaths		File Path list of image for drawing layout.
	 * @param bitmaps		Bitmap list of image for drawing layout.
	 * @param size			Bitmap size.
	 * @return				Result bitmap.
	 */
	public static Bitmap getLayoutBitmap(JBLayout layout, List<String> filePaths, List<Bitmap> bitmaps, JBSize<Float> size)
	{
		// Fractional sizes are truncated by intValue, so 199.9 becomes 199 pixels.
		Bitmap anImage		= Bitmap.createBitmap(size.width.intValue(), size.height.intValue(), Bitmap.Config.ARGB_8888);
		Canvas canvas		= new Canvas(anImage);
		
		// The canvas is cleared to transparent first, so areas no slot covers stay transparent.
		canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());
		drawLayout(layout, canvas, filePaths, bitmaps);
		
		return anImage;
	}
	
	
	
	
	
	/**
	 * Return fixed length for drawing basic layout thumbnail.
	 * 
	 * @return Fixed length.
	 */
	public static float getListBasicStandardLength()
	{
		// Base long-side length for list thumbnails of non-magazine layouts, before
		// getListThumbnailDrawingOptions multiplies it by the default scale.
		return (float)50;
	}
	
	/**
	 * Return fixed length for drawing magazine layout thumbnail.
	 * 
	 * @return Fixed length
	 */
	public static float getListMagazineStandardLength()
	{
		// Base long-side length for list thumbnails of magazine layouts, before the same
		// default-scale multiplication.
		return (float)76;
	}
	
	/**
	 * Return drawing bitmap of layout selection thumbnail. (list)
	 * 
	 * @param layout	Target JBLayout.
	 * @param options	Drawing options.
	 * @return			Result bitmap.
	 */
	public static Bitmap getListThumbnailBitmap(JBLayout layout, DrawingOptions options)
	{
		// The bitmap size comes from getSize, so the options should come from
		// getListThumbnailDrawingOptions for the same layout.
		JBSize<Float> drawingSize	= getSize(layout, options);
		
		Bitmap resultBitmap	= Bitmap.createBitmap(drawingSize.width.intValue(), drawingSize.height.intValue(), Bitmap.Config.ARGB_8888);
		Canvas drawingCanvas	= new Canvas(resultBitmap);
		
		drawingCanvas.drawPaint(JBDrawUtil.getTransparentFillPaint());
		
		// Magazine layouts get a transparent bitmap of the right size with nothing drawn; other
		// layouts get white outlines with no selection or focus.
		if (layout.type != JBLayout.Type.MAGAZINE)
		{
			drawLayout(layout, drawingCanvas, options.lineWidth, Color.WHITE, false, 0, null, false, 0, 0);
		}
		
		return resultBitmap;
	}
	
	/**
	 * Return fixed length for drawing thumbnail of layout selection. (list)
	 * 
	 * @param layout	Target JBLayout.
	 * @return 			Result DrawingOptions.
	 * 
	 */
	public static DrawingOptions getListThumbnailDrawingOptions(JBLayout layout)
	{
		// Non-magazine layouts with an empty base size are sized by their long side. Those with a
		// base size use it as a fixed size, which getSize multiplies by the default scale.
		DrawingOptions returnOptions	= new DrawingOptions();
		
		if (layout.type != JBLayout.Type.MAGAZINE)
		{
			if(layout.baseSize.isEmpty())
			{
				returnOptions.length	= JBLayoutDrawer.getListBasicStandardLength() * JBLayoutUtil.getDefaultScale();
				returnOptions.standardType	= StandardType.LONG_LENGTH;
			}
			else
			{
				returnOptions.size.set(layout.baseSize);
				returnOptions.standardType	= StandardType.SIZE;
			}
		}
		else
		{
			returnOptions.length	= JBLayoutDrawer.getListMagazineStandardLength() * JBLayoutUtil.getDefaultScale();
			returnOptions.standardType	= StandardType.LONG_LENGTH;
		}
		
		// The stroke width equals the default scale, so outlines grow with it.
		returnOptions.lineWidth	= JBLayoutUtil.getDefaultScale();
		
		return returnOptions;
	}
	
	
	
	
	
	/**
	 * Return fixed length for drawing current layout thumbnail. (main)
	 * 
	 * @return Result length.
	 */
	public static float getMainStandardLength()
	{
		// The value 34 is passed through JBResource.getPxInt and returned as a float;
		// getMainThumbnailDrawingOptions then multiplies it by the default scale.
		return (float)JBResource.getPxInt(34f);
	}
	
	/**
	 * Return drawing bitmap of current layout selection thumbnail. (main)
	 * 
	 * @param layout		Target JBLayout.
	 * @param index			Selected index.
	 * @param hasFocused	Selected index flag.
	 * @param options		Drawing options.
	 * @return				Result bitmap.
	 */
	public static Bitmap getMainThumbnailBitmap(JBLayout layout, int index, boolean hasFocused, DrawingOptions options)
	{
		// The bitmap size is computed from the options, as in the list thumbnail.
		JBSize<Float> drawingSize	= getSize(layout, options);
		
		Bitmap resultBitmap	= Bitmap.createBitmap(drawingSize.width.intValue(), drawingSize.height.intValue(), Bitmap.Config.ARGB_8888);
		Canvas drawingCanvas	= new Canvas(resultBitmap);
		
		drawingCanvas.drawPaint(JBDrawUtil.getTransparentFillPaint());
		
		if (layout.type != JBLayout.Type.MAGAZINE)
		{
			int subIndex		= 0;
			int strokeColor		= Color.argb(127, 255, 255, 255);	// 50%, 1.0(white)
			int fillColor		= Color.argb(229, 255, 136, 35);	// 90%, 0xff8823(orange)
			
			// The white translucent colour is passed as the selection fill, and plain white is the
			// stroke. When hasFocused is true, only slot index is filled in orange and no outline
			// is drawn.
			drawLayout(layout, drawingCanvas, options.lineWidth, Color.WHITE, true, strokeColor, JBDrawUtil.getIndexSet(subIndex, index), hasFocused, fillColor, index);
		}
		else
		{
			int subIndex		= 0;
			int strokeColor		= Color.argb(178, 255, 255, 255);	// 70%, 1.0(white)
			int fillColor		= Color.argb(229, 255, 136, 35);	// 90%, 0xff8823(orange)
			
			// Same call as the non-magazine branch. Only the selection alpha differs, and the
			// magazine thumbnail backdrop is loaded inside drawLayout.
			drawLayout(layout, drawingCanvas, options.lineWidth, Color.WHITE, true, strokeColor, JBDrawUtil.getIndexSet(subIndex, index), hasFocused, fillColor, index);
		}
		
		return resultBitmap;
	}
	
	/**
	 * Return fixed length for drawing thumbnail of current layout selection. (main)
	 * 
	 * @param layout	Target JBLayout.
	 * @return 			Result DrawingOptions.
	 * 
	 */
	public static DrawingOptions getMainThumbnailDrawingOptions(JBLayout layout)
	{
		DrawingOptions returnOptions	= new DrawingOptions();
		
		// The main thumbnail is always sized by its long side.
		returnOptions.length	= JBLayoutDrawer.getMainStandardLength() * JBLayoutUtil.getDefaultScale();
		returnOptions.standardType	= StandardType.LONG_LENGTH;
		
		// A one-unit stroke from JBResource.getPxInt, scaled by the default scale like the length.
		returnOptions.lineWidth	= JBResource.getPxInt(1f) * JBLayoutUtil.getDefaultScale();
		
		return returnOptions;
	}
	
	
	
	
	/**
	 * Return path for masking.
	 * 
	 * @param layout	Target JBLayout.
	 * @param index		Content index.
	 * @param maxSize	Maximum size.
	 * @return			Result path.
	 */
	public static Path getMaskPath(JBLayout layout, int index, JBSize<Float> maxSize)
	{
		// Uses the layout's own ratio; the ratio argument of the overload below matters only for
		// JOIN layouts.
		return getMaskPath(layout, layout.ratio, index, maxSize);
	}
	
	/**
	 * Return path for masking.
	 * 
	 * @param layout	Target JBLayout.
	 * @param ratio		Target ratio.
	 * @param index		Content index.
	 * @param maxSize	Maximum size.
	 * @return			Result path.
	 */
	public static Path getMaskPath(JBLayout layout, JBSize<Float> ratio, int index, JBSize<Float> maxSize)
	{
		// Fit the path into the maximum size.
		float maxRatio			= (float)maxSize.width / (float)maxSize.height;
		// Stays null when the layout type matches no branch, or when a magazine layout has no SLOT
		// with this tag.
		Path returnPath			= null;
		
		// A JOIN mask is the plain fitted rectangle, placed exactly where getFrame would place it.
		if (layout.type == JBLayout.Type.JOIN)
		{
			float curRatio		= (float)ratio.width / (float)ratio.height;
			JBSize<Float> frameSize	= new JBSize<Float>();
			
			if (curRatio > maxRatio)
			{
				frameSize.width	= maxSize.width;
				frameSize.height	= maxSize.width * (float)ratio.height / (float)ratio.width;
			}
			else
			{
				frameSize.height	= maxSize.height;
				frameSize.width	= maxSize.height * (float)ratio.width / (float)ratio.height;
			}
			
			float left		= (maxSize.width - frameSize.width) / 2f;
			float top		= (maxSize.height - frameSize.height) / 2f;
			returnPath		= new Path();
			returnPath.addRect(new RectF(left, top, left + frameSize.width, top + frameSize.height), Path.Direction.CW);
			returnPath.close();
		}
		else if (layout.type == JBLayout.Type.MOLDIV_BASIC)
		{
			List<JBPoint<Float>> points	= (List<JBPoint<Float>>)layout.getOptions().get("points");
			List<List<Integer>> slots	= (List<List<Integer>>)layout.getOptions().get("slots");
			
			List<Integer> aSlotData	= slots.get(index);
			JBSize<Float> slotSize		= new JBSize<Float>();
			JBSize<Float> frameSize	= new JBSize<Float>();
			
			float minX				= Float.MAX_VALUE;
			float minY				= Float.MAX_VALUE;
			float maxX				= Float.MIN_VALUE;
			float maxY				= Float.MIN_VALUE;
			
			for (int pointIndex : aSlotData)
			{
				JBPoint<Float> aPoint	= points.get(pointIndex).clone();
				
				if ((float)aPoint.x < minX)	minX = (float)aPoint.x;
				if ((float)aPoint.x > maxX)	maxX = (float)aPoint.x;
				if ((float)aPoint.y < minY)	minY = (float)aPoint.y;
				if ((float)aPoint.y > maxY)	maxY = (float)aPoint.y;
			}
			
			slotSize.set(maxX - minX, maxY - minY);
			
			float curRatio				= (float)slotSize.width / (float)slotSize.height;
			
			if (curRatio > maxRatio)
			{
				frameSize.width	= maxSize.width;
				frameSize.height	= maxSize.width * (float)slotSize.height / (float)slotSize.width;
			}
			else
			{
				frameSize.height	= maxSize.height;
				frameSize.width	= maxSize.height * (float)slotSize.width / (float)slotSize.height;
			}
			
			// The offset centers the fitted frame inside maxSize on both axes.
			JBPoint<Float> offsetPoint	= new JBPoint<Float>((maxSize.width - frameSize.width) / 2f
																,(maxSize.height - frameSize.height) / 2f);
			
			returnPath		= new Path();
			
			int pathIndex		= 0;
			
			// Each vertex is moved to the slot's origin, scaled from normalized units to the
			// frame, and then centered. For example, a slot spanning x 0.5..1 and y 0..1 in a
			// 300x300 box fits as 150x300 at offset (75, 0), so the vertex (0.75, 0.5) maps to
			// (0.25 * 300 + 75, 0.5 * 300) = (150, 150).
			for (int pointIndex : aSlotData)
			{
				JBPoint<Float> aPoint	= points.get(pointIndex).clone();
				
				JBPoint<Float> pixelPoint2	= aPoint.clone();
				
				pixelPoint2.x	-= minX;
				pixelPoint2.y	-= minY;
				
				pixelPoint2.x	= (frameSize.width / slotSize.width) * (float)pixelPoint2.x;
				pixelPoint2.y	= (frameSize.height / slotSize.height) * (float)pixelPoint2.y;
				
				pixelPoint2.x	+= offsetPoint.x;
				pixelPoint2.y	+= offsetPoint.y;
				
				if (pathIndex == 0)	returnPath.moveTo((float)pixelPoint2.x, (float)pixelPoint2.y);
				else				returnPath.lineTo((float)pixelPoint2.x, (float)pixelPoint2.y);
				
				pathIndex++;
			}
			
			returnPath.close();
		}
		else if (layout.type == JBLayout.Type.MAGAZINE)
		{
			// The element's path from getDrawPath is moved so its bounding box starts at the
			// origin, scaled so its base frame becomes frameSize, and then centered. Matrix
			// post-operations apply in the order they are called.
			for (JBLayoutElement anElement : layout.getElements())
			{
				if (anElement.type == JBLayoutElement.Type.SLOT && anElement.tag == index)
				{
					float curRatio		= (float)anElement.frame.size.width / (float)anElement.frame.size.height;
					JBSize<Float> frameSize	= new JBSize<Float>();
					
					if (curRatio > maxRatio)
					{
						frameSize.width	= maxSize.width;
						frameSize.height	= maxSize.width * (float)anElement.frame.size.height / (float)anElement.frame.size.width;
					}
					else
					{
						frameSize.height	= maxSize.height;
						frameSize.width	= maxSize.height * (float)anElement.frame.size.width / (float)anElement.frame.size.height;
					}
					
					JBPoint<Float> offsetPoint	= new JBPoint<Float>((maxSize.width - frameSize.width) / 2f
																	,(maxSize.height - frameSize.height) / 2f);
					
					// The per-axis scale from base-size units to mask pixels.
					JBSize<Float> divideSize	= new JBSize<Float>(frameSize.width / (float)anElement.frame.size.width, frameSize.height / (float)anElement.frame.size.height);
					
					RectF bounds				= new RectF();
					Matrix matrix				= new Matrix();
					returnPath					= anElement.getDrawPath();
					
					returnPath.computeBounds(bounds, true);
					
					matrix.postTranslate(-bounds.left, -bounds.top);
					matrix.postScale(divideSize.width, divideSize.height);
					matrix.postTranslate(offsetPoint.x, offsetPoint.y);
					
					// The path returned by getDrawPath is transformed in place and returned.
					returnPath.transform(matrix);
				}
			}
		}
		
		return returnPath;
	}
	
	
	
	/**
	 * Return drawing size by options.
	 * 
	 * @param layout	Target JBLayout.
	 * @param options	Drawing options.
	 * @return			Result size.
	 */
	public static JBSize<Float> getSize(JBLayout layout, DrawingOptions options)
	{
		// The layout ratio is copied so its values can be read without touching the layout's own
		// ratio.
		JBSize<Float> layoutSizeRatio	= new JBSize<Float>(layout.ratio);
		JBSize<Float> drawingSize;
		
		float standardLength			= options.length;
		
		// A fixed size is multiplied by the default scale here, so callers pass it unscaled.
		if (options.standardType == StandardType.SIZE)
		{
			drawingSize						= new JBSize<Float>(options.size.width * JBLayoutUtil.getDefaultScale(), options.size.height * JBLayoutUtil.getDefaultScale());
		}
		else if (options.standardType == StandardType.SHORT_LENGTH || options.standardType == StandardType.LONG_LENGTH)
		{
			// For JOIN layouts the ratio describes one cell, so the grid's overall aspect is the
			// ratio multiplied by the cell counts.
			if (layout.type == JBLayout.Type.JOIN)
			{
				int joinWidth			= Integer.parseInt((String)layout.getOptions().get("joinWidth"));
				int joinHeight			= Integer.parseInt((String)layout.getOptions().get("joinHeight"));
				JBSize<Float> tmpSize	= new JBSize<Float>(layoutSizeRatio.width * joinWidth, layoutSizeRatio.height * joinHeight);
				
				// LONG_LENGTH fixes the longer side at length and SHORT_LENGTH fixes the shorter
				// side. A square grid always takes the height-fixed branch.
				if (((float)tmpSize.height < (float)tmpSize.width && options.standardType == StandardType.LONG_LENGTH)
						|| ((float)tmpSize.height > (float)tmpSize.width && options.standardType == StandardType.SHORT_LENGTH))
				{
					// Width is fixed and the grid's joinWidth + 1 strokes are subtracted first.
					// For example, length 100, line width 2, a 2x1 grid of 1:1 cells: (100 - 6) /
					// 2 = 47 per cell, height 47 + 2 * 2 = 51, so the result is 100x51.
					float standardWidth	= (standardLength - options.lineWidth * ((float)joinWidth + 1f)) / (float)joinWidth;
					float imageHeight	= standardWidth * (float)layoutSizeRatio.height / (float)layoutSizeRatio.width;
					
					float drawingWidth	= standardLength;
					float drawingHeight	= imageHeight * (float)joinHeight + options.lineWidth * ((float)joinHeight + 1.0f);
					
					drawingSize		= new JBSize<Float>((float)drawingWidth, (float)Math.floor((float)drawingHeight));
				}
				else
				{
					// The same calculation with height fixed, subtracting joinHeight + 1 strokes
					// before dividing among the rows.
					float standardHeight= (standardLength - options.lineWidth * ((float)joinHeight + 1f)) / (float)joinHeight;
					float imageWidth	= standardHeight * (float)layoutSizeRatio.width / (float)layoutSizeRatio.height;
					
					float drawingWidth	= imageWidth * (float)joinWidth + options.lineWidth * ((float)joinWidth + 1.0f);
					float drawingHeight	= standardLength;
					
					drawingSize		= new JBSize<Float>((float)Math.floor((float)drawingWidth), (float)drawingHeight);
				}
			}
			else
			{
				// Layouts other than JOIN use the ratio directly and floor the derived side. For
				// example, ratio 3:4 with LONG_LENGTH 76 gives floor(76 * 3 / 4) = 57 by 76.
				if (((float)layoutSizeRatio.height < (float)layoutSizeRatio.width && options.standardType == StandardType.LONG_LENGTH)
						|| ((float)layoutSizeRatio.height > (float)layoutSizeRatio.width && options.standardType == StandardType.SHORT_LENGTH))
				{
					float drawingWidth	= standardLength;
					float drawingHeight	= (float)Math.floor(standardLength * (float)layoutSizeRatio.height / (float)layoutSizeRatio.width);
					
					drawingSize		= new JBSize<Float>((float)drawingWidth, (float)drawingHeight);
				}
				else
				{
					float drawingWidth	= (float)Math.floor(standardLength * (float)layoutSizeRatio.width / (float)layoutSizeRatio.height);
					float drawingHeight	= standardLength;
					
					drawingSize		= new JBSize<Float>((float)drawingWidth, (float)drawingHeight);
				}
			}
		}
		else if (options.standardType == StandardType.SIZE_LIMIT_PIXELS)
		{
			// The size comes from options.size (per cell for JOIN, multiplied by the counts)
			// rather than from length.
			JBSize<Float> size			= new JBSize<Float>();
			
			if (layout.type == JBLayout.Type.JOIN)
			{
				int joinWidth			= Integer.parseInt((String)layout.getOptions().get("joinWidth"));
				int joinHeight			= Integer.parseInt((String)layout.getOptions().get("joinHeight"));
				
				size.set(options.size.width * joinWidth, options.size.height * joinHeight);
			}
			else
			{
				size.set(options.size);
			}
			
			int limitPixels		= JBLayoutSetting.limitPixelsCount;
			int pixelsCount		= (int)(size.width * size.height);
			
			// Sizes at or above the limit are shrunk to about limitPixels while keeping the
			// aspect. For example, a limit of 1,000,000 and a size of 2000x1000 gives
			// floor(sqrt(2,000,000)) = 1414 by floor(1414 * 0.5) = 707.
			if (pixelsCount >= limitPixels)
			{
				float ratio		= size.height / size.width;
				float limitWidth= (float)Math.floor(Math.sqrt(limitPixels * (size.width / size.height)));
				float limitHeight	= (float)Math.floor(limitWidth * (float)ratio);
				
				size.set(limitWidth, limitHeight);
			}

			drawingSize	= size;
		}
		else
		{
			// Reached when standardType is null, the default of a new DrawingOptions. Height is
			// set to length and width follows the layout ratio.
			float drawingWidth		= (float)Math.floor(standardLength * (float)layout.ratio.width / (float)layout.ratio.height);
			float drawingHeight		= standardLength;
			
			drawingSize				= new JBSize<Float>((float)drawingWidth, (float)drawingHeight);
		}
		
		return drawingSize;
	}
	
	
	
	/**
	 * Return transparent mask use flag of layout. This flag is only for Magazine Layout.
	 * 
	 * @param layout		Target JBLayout.
	 * @param index			Content index.
	 * @return				has transparent-mask flag.
	 */
	public static boolean getUseTransparentMask(JBLayout layout, int index)
	{
		// True only for a magazine layout with a SLOT whose tag matches index and whose
		// useTransparentMask is set; the search stops at the first such slot.
		boolean returnFlag	= false;
		
		if (layout.type == JBLayout.Type.MAGAZINE)
		{
			for (JBLayoutElement anElement : layout.getElements())
			{
				if (anElement.type == JBLayoutElement.Type.SLOT
						&& anElement.tag == index
						&& anElement.useTransparentMask)
				{
					returnFlag	= true;
					break;
				}
			}
		}
		
		return returnFlag;
	}
	
	
	
	// Scales the size down so that its longer side does not exceed the limit.
	private static JBSize<Float> sizeForResize(JBSize<Float> srcSizeF, float LIMIT_DIMENSION)
	{
		// The result starts as the source size rounded up and changes only when the longer side
		// exceeds the limit. For example, 300x200 stays 300x200, while 1200x800 with a limit of
		// 599 becomes 599 x 399.33.
		JBSize<Float> returnSizeF		= new JBSize<Float>();
		
		returnSizeF.set((float)Math.ceil(srcSizeF.width.floatValue()), (float)Math.ceil(srcSizeF.height.floatValue()));
		
		// Equal sides take the height branch, which gives the same result when both sides are
		// limited.
		if (srcSizeF.width.floatValue() > srcSizeF.height.floatValue())
		{
			if (srcSizeF.width.floatValue() > LIMIT_DIMENSION)
			{
				returnSizeF.set(LIMIT_DIMENSION, LIMIT_DIMENSION * srcSizeF.height / srcSizeF.width);
			}
		}
		else
		{
			if (srcSizeF.height.floatValue() > LIMIT_DIMENSION)
			{
				returnSizeF.set(LIMIT_DIMENSION * srcSizeF.width / srcSizeF.height, LIMIT_DIMENSION);
			}
		}
		
		return returnSizeF;
	}
	
	
	
	
	
	/**
	 * Input to getSize. standardType chooses whether size or length is read, and lineWidth both
	 * enters the JOIN length calculation and sets the stroke width of thumbnails.
	 */
	public static class DrawingOptions
	{
		/**
		 * Null unless set; getSize then falls back to a height equal to length.
		 */
		public StandardType standardType;
		public JBSize<Float> size	= new JBSize<Float>();
		public float length;
		
		public float lineWidth;
	}
	
	/**
	 * getSize has a branch for each constant; SIZE and SIZE_LIMIT_PIXELS read the size field,
	 * while the two length constants read length.
	 */
	public static enum StandardType
	{
		SIZE					// Fixed size.
		
		,LONG_LENGTH			// Fixed long width.	Landscape : width,	Portrait	: height.
		,SHORT_LENGTH			// Fixed short width.	Landscape : height,	Portrait	: width.
		
		,SIZE_LIMIT_PIXELS		// Limited pixel count.
	}
}
