/*
 * Works out where an image lands inside a target frame when scaled to fit or to fill while keeping
 * its aspect ratio. The result is first given as fractions of the frame and then converted using
 * the frame size, and quad corners are written into shared FloatBuffers. The render methods
 * overwrite floats 0 to 7 by absolute index in one corner order, so each buffer must already hold
 * at least eight floats, and they then reset the position to 0.
 */
package com.privodex.gl.util;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * GLUtilFrame
 *
 * 뷰 프레임과 이미지 사이즈의 비율 등을 기준으로 프레임 생성 시 필요한 정보 얻는 기능 제공.
 */
public class GLUtilFrame {

    /**
     * 프레임 사이즈 기준으로 이미지 aspect 비율을 유지하면서 프레임 안에 맞춘 비율(0.0 ~ 1.0) 프레임 반환.
     */
    public static AGRectF getAspectFitRatioFrame(AGSizeF sourceImageSize, AGSizeF targetFrameSize) {

        AGRectF ratioFrame = new AGRectF();

        AGSizeF ratioSize = new AGSizeF();
        // When the frame is relatively wider than the image, the image spans the full height and
        // its width shrinks. An image of 400x300 in a frame of 800x300 gives width
        // (400/300)*300/800 = 0.5 and height 1.
        if (targetFrameSize.width / targetFrameSize.height > sourceImageSize.width / sourceImageSize.height) {
            ratioSize.width = (sourceImageSize.width / sourceImageSize.height) * targetFrameSize.height / targetFrameSize.width;
            ratioSize.height = 1f;
        } else {
            ratioSize.height = (sourceImageSize.height / sourceImageSize.width) * targetFrameSize.width / targetFrameSize.height;
            ratioSize.width = 1f;
        }

        // Centers the scaled size in the unit square: a width of 0.5 gives origin x (1-0.5)/2 =
        // 0.25, and y stays 0.
        ratioFrame.origin.x = (1.0f - ratioSize.width) / 2.0f;
        ratioFrame.origin.y = (1.0f - ratioSize.height) / 2.0f;
        ratioFrame.size = ratioSize;

        return ratioFrame;
    }

    /**
     * 프레임 사이즈 기준으로 이미지 aspect 비율을 유지하면서 프레임 안에 맞춘 프레임 반환.
     */
    public static AGRectF getAspectFitFrame(AGSizeF sourceImageSize, AGSizeF targetFrameSize) {
        AGRectF ratioFrame = getAspectFitRatioFrame(sourceImageSize, targetFrameSize);

        AGRectF frame = new AGRectF();

        // Converts fractions to frame units, so the example above becomes origin (200, 0) with
        // size 400x300.
        frame.origin.x = ratioFrame.origin.x * targetFrameSize.width;
        frame.origin.y = ratioFrame.origin.y * targetFrameSize.height;
        frame.size.width = ratioFrame.size.width * targetFrameSize.width;
        frame.size.height = ratioFrame.size.height * targetFrameSize.height;

        return frame;
    }

    /**
     * 프레임 사이즈 기준으로 이미지 aspect 비율을 유지하면서 꽉 찬 비율(0.0 ~ 1.0) 프레임 반환.
     * {@link #getAspectFitRatioFrame(AGSizeF, AGSizeF)}와 반대로 동작.
     */
    public static AGRectF getAspectFillRatioFrame(AGSizeF sourceImageSize, AGSizeF targetFrameSize) {

        AGRectF ratioFrame = new AGRectF();

        AGSizeF ratioSize = new AGSizeF();
        // The comparison is reversed, so the image covers the whole frame and one side exceeds 1,
        // which gives a negative origin. An image of 400x300 in a 300x300 frame yields width 1.333
        // and origin x (1-1.333)/2 ≈ -0.167.
        if (targetFrameSize.width / targetFrameSize.height < sourceImageSize.width / sourceImageSize.height) {
            ratioSize.width = (sourceImageSize.width / sourceImageSize.height) * targetFrameSize.height / targetFrameSize.width;
            ratioSize.height = 1f;
        } else {
            ratioSize.height = (sourceImageSize.height / sourceImageSize.width) * targetFrameSize.width / targetFrameSize.height;
            ratioSize.width = 1f;
        }

        ratioFrame.origin.x = (1.0f - ratioSize.width) / 2.0f;
        ratioFrame.origin.y = (1.0f - ratioSize.height) / 2.0f;
        ratioFrame.size = ratioSize;

        return ratioFrame;
    }

    /**
     * {@link #getAspectFillRatioFrame(AGSizeF, AGSizeF)} 결과를 프레임 사이즈로 나눈 프레임 반환.
     */
    public static AGRectF getAspectFillFrame(AGSizeF sourceImageSize, AGSizeF targetFrameSize) {
        AGRectF ratioFrame = getAspectFillRatioFrame(sourceImageSize, targetFrameSize);

        AGRectF frame = new AGRectF();

        frame.origin.x = ratioFrame.origin.x / targetFrameSize.width;
        frame.origin.y = ratioFrame.origin.y / targetFrameSize.height;
        frame.size.width = ratioFrame.size.width / targetFrameSize.width;
        frame.size.height = ratioFrame.size.height / targetFrameSize.height;

        return frame;
    }


    public static void renderCoordinates(AtomicReference<FloatBuffer> textureCoordinatesBuffer, AGRectF croppedRect) {
        // Order (x, y): top-left -> top-right -> bottom-left -> bottom-right
        textureCoordinatesBuffer.get().put(0, croppedRect.left());
        textureCoordinatesBuffer.get().put(1, croppedRect.top());
        textureCoordinatesBuffer.get().put(2, croppedRect.right());
        textureCoordinatesBuffer.get().put(3, croppedRect.top());
        textureCoordinatesBuffer.get().put(4, croppedRect.left());
        textureCoordinatesBuffer.get().put(5, croppedRect
                .bottom());
        textureCoordinatesBuffer.get().put(6, croppedRect.right());
        textureCoordinatesBuffer.get().put(7, croppedRect.bottom());

        // Absolute puts do not move the position, so this reset only undoes a position left
        // elsewhere by earlier relative reads or writes.
        textureCoordinatesBuffer.get().position(0);
    }

    public static void renderVertices(AtomicReference<FloatBuffer> vertices, AGRectF frame) {

        AGPointF startPoint = new AGPointF();

        // Maps the 0..1 frame range onto -1..1: an origin of 0.25 becomes -0.5, and a width of 0.5
        // doubles to 1, which puts the end x at 0.5.
        startPoint.x = frame.origin.x * 2 - 1;
        startPoint.y = frame.origin.y * 2 - 1;

        AGPointF endPoint = new AGPointF();

        endPoint.x = startPoint.x + frame.size.width * 2;
        endPoint.y = startPoint.y + frame.size.height * 2;

        renderVertices(vertices, startPoint, endPoint);

    }

    public static void renderVertices(AtomicReference<FloatBuffer> vertices, AGPointF startPoint, AGPointF endPoint) {

        // Uses the same corner order as renderCoordinates: start/start, end/start, start/end,
        // end/end.
        vertices.get().put(0, startPoint.x);
        vertices.get().put(1, startPoint.y);

        vertices.get().put(2, endPoint.x);
        vertices.get().put(3, startPoint.y);

        vertices.get().put(4, startPoint.x);
        vertices.get().put(5, endPoint.y);

        vertices.get().put(6, endPoint.x);
        vertices.get().put(7, endPoint.y);

        vertices.get().position(0);

    }

    public static void renderSize(AtomicReference<AGSizeF> size, AGSizeF imageSize) {

        // Changes the AGSizeF already held by the reference instead of replacing it, so any other
        // holder of that object also sees the doubled size.
        size.get().set(imageSize.width * 2, imageSize.height * 2);

    }
}
