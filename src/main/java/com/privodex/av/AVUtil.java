/*
 * Static helpers for video decoding and still-image preparation. Decoder creation can search the
 * decoder list for a software codec, and it falls back to the platform's default decoder for the
 * MIME type. getCropValue turns a 4x4 texture transform into a normalized texture rectangle
 * snapped to whole source pixels, using the shared static matrices and corner vectors. getSize
 * rounds dimensions up to alignment multiples. The bitmap helpers decode a clip's asset at a
 * quality-capped size, crop it by a rectangle given in media coordinates, and rotate or flip it
 * from the clip's settings.
 */
package com.privodex.av;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.opengl.Matrix;
import android.os.Build;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGEdgeF;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class AVUtil {

    //
    // MARK: - static
    // MARK: 인스턴스 타입 정의
    public static AVCodec.Type getType(MediaCodecInfo mediaCodecInfo) {

        // 코덱 이름, 디바이스 제조사와 모델 명으로 타입 정의
        return AVCodec.Type.from(mediaCodecInfo.getName(), Build.MANUFACTURER, Build.MODEL);

    }

    /**
     * Makes three passes over the list and returns the first match in list order. It prefers a
     * name containing the fixed tag, then a software-only non-vendor codec, then a software-only
     * vendor codec; null means none qualified.
     */
    private static String getPrimarySoftwareDecoderName(List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> infos) {

        for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo info : infos) {
            if (info.name.contains("OMX.SEC.avc.sw")){
                return info.name;
            }
        }

        for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo info : infos) {
            if (info.softwareOnly && !info.vendor) {
                // Non-vendor software decoder, we use the first one.
                return info.name;
            }
        }

        for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo info : infos) {
            if (info.softwareOnly && info.vendor) {
                // Alternative software decoder, we use the first one.
                return info.name;
            }
        }

        return null;
    }
    /**
     * When software is preferred, ExoPlayer is asked for the non-secure, non-tunneling decoders of
     * the MIME type. A failed query and a failed creation by name both drop through to the
     * platform's default decoder for the type.
     */
    public static MediaCodec createDecoderByType(String mimeTypeString, boolean prefeSoftware) throws IOException {

        String softwareName = null;
        if (prefeSoftware) {
            try {
                List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> mediaCodecInfos
                        = MediaCodecUtil.getDecoderInfos(mimeTypeString, false, false);
                softwareName = getPrimarySoftwareDecoderName(mediaCodecInfos);
            } catch (MediaCodecUtil.DecoderQueryException e) {
                e.printStackTrace();
            }
        }

        if (softwareName != null) {
            try {
                return MediaCodec.createByCodecName(softwareName);

            } catch (IOException e) {
            }
        }

        Log.logInfo("mimeType:" + mimeTypeString);
        // 기본적으로 지원하는 코덱으로 인스턴스를 만든다.
        return MediaCodec.createDecoderByType(mimeTypeString);

    }

    /**
     * <p>
     *     인코더 in-out 타입 별 크롭에 필요한 값 산출
     * </p>
     */
    public static AVCodec.CropValue getCropValue(AVCodec.Type type, AGSize size, AGSize displaySize, AGSize cropSize, AGRect cropRect, float[] cropMatrix) {

        AVCodec.CropValue cropValue = new AVCodec.CropValue(size, displaySize, cropSize, cropRect);

        // Image size and rect come straight from cropRect, the display offset stays zero and the
        // transform handed back is the identity, so only textureRect depends on cropMatrix.
        AGRect imageRect                = cropRect.clone();
        AGSize imageSize                = cropRect.size.clone();
        AGEdgeF contentDisplayOffset    = AGEdgeF.zero();
        AGRectF textureRect;

        if (cropMatrix != null) {

            double scaleX, scaleY, scaleZ ;

            // The matrix is column-major, as android.opengl.Matrix expects, so indices 0, 4 and 8
            // form the first row; each scale is the length of one of the first three rows.
            scaleX = Math.sqrt(
                    cropMatrix[0] * cropMatrix[0] +
                            cropMatrix[4] * cropMatrix[4] +
                            cropMatrix[8] * cropMatrix[8]);

            scaleY = Math.sqrt(
                    cropMatrix[1] * cropMatrix[1] +
                            cropMatrix[5] * cropMatrix[5] +
                            cropMatrix[9] * cropMatrix[9]);

            scaleZ = Math.sqrt(
                    cropMatrix[2] * cropMatrix[2] +
                            cropMatrix[6] * cropMatrix[6] +
                            cropMatrix[10] * cropMatrix[10]);


            float[] matrix = new float[16];
            // Index j + i * 4 is row j of column i. The upper 3x3 block is divided row by row by
            // its scale, the translation column and bottom row are cleared, and the corner is set
            // to 1.
            for(int i = 0; i < 4; i++){
                for(int j = 0; j < 4; j++) {
                    if(j == 3 && i == 3) {
                        matrix[ j + i * 4] = 1;
                    } else if(j == 3 || i == 3) {
                        matrix[ j + i * 4] = 0;
                    } else {
                        matrix[ j + i * 4] = (float) (cropMatrix[ j + i * 4] / (j == 0 ? scaleX : j == 1 ? scaleY : scaleZ));
                    }

                }
            }

            // 스케일을 제거한 매트릭스에서 회전 산출
            float[] degreeMatrix = new float[16];
            // This is the angle of the first column in the x-y plane, in degrees. For example,
            // matrix[0] = 0 and matrix[1] = -1 give atan2(1, 0), which is 90 degrees.
            double radian = Math.atan2(-matrix[1], matrix[0]);
            float degree = (float)(radian * 180.0f / Math.PI);

            // 크롭 매트릭스에서 선 회전 로테이션
            Matrix.translateM(degreeMatrix, 0, cropMatrix, 0, 0.5f, 0.5f, 0);
            // Applies a rotation by -degree about the texture center (0.5, 0.5) on top of
            // cropMatrix, then multiplies in the vertical flip.
            Matrix.rotateM(degreeMatrix, 0, -degree, 0f, 0f, 1f);
            Matrix.translateM(degreeMatrix, 0, -0.5f, -0.5f, 0);
            // multiplyMM's result array must not overlap its inputs, so the left operand is a
            // copy.
            Matrix.multiplyMM(degreeMatrix, 0, degreeMatrix.clone(), 0, staticFlipVerticalMatrix, 0);


            // 회전된 매트릭스에서 cropRect 산출
            float[] result = new float[4];
            Matrix.multiplyMV(result, 0, degreeMatrix, 0, staticLeftTopVector, 0);

            float x1 = result[0], y1 = result[1];

            Matrix.multiplyMV(result, 0, degreeMatrix, 0, staticRightBottomVector, 0);

            float x2 = result[0], y2 = result[1];



            // A rotation or flip can send (0,0) to a corner other than the top-left, so the two
            // mapped corners are reordered per axis to keep x1 <= x2 and y1 <= y2.
            if(!(x1 < x2)){
                float temp = x1;

                x1 = x2;
                x2 = temp;
            }

            if(!(y1 < y2)){
                float temp = y1;

                y1 = y2;
                y2 = temp;
            }

            // 텍스쳐 좌표를 원본 사진 기준 좌표로 정규화
            AGRect originCropRect = new AGRect(
                    (int)Math.floor((double)x1 * (double)size.width),
                    (int)Math.floor((double)y1 * (double)size.height),
                    (int)Math.ceil((double)(x2-x1) * (double)size.width),
                    (int)Math.ceil((double)(y2-y1) * (double)size.height));

            // The corners are snapped outward to whole pixels of size (origin floored, extent
            // ceiled) and then divided back. For width 1920 with x1 = 0.25 and x2 = 0.75, the
            // origin is 480 and the width 960, giving x 0.25 and width 0.5.
            textureRect = new AGRectF(
                    (float)originCropRect.origin.x / size.width,
                    (float)originCropRect.origin.y / size.height,
                    (float)originCropRect.size.width / size.width,
                    (float)originCropRect.size.height / size.height);

        } else {

            // Without a matrix the whole texture is used.
            textureRect = new AGRectF(0.0f, 0.0f, 1.0f, 1.0f);

        }


        cropValue.setResult(imageSize, imageRect, textureRect, contentDisplayOffset, staticIdentityMatrix);

        return cropValue;

    }

    static float staticIdentityMatrix[] = {
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f,
    };

    /**
     * Column-major vertical flip of texture coordinates that maps y to 1 - y and leaves x
     * unchanged.
     */
    static float staticFlipVerticalMatrix[] = {
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 1f, 0f, 1f,
    };

    static float staticFlipHorizontalMatrix[] = {
            -1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            1f, 0f, 0f, 1f,
    };


    /**
     * The texture-space corners (0,0) and (1,1) as homogeneous points; their images under the
     * adjusted matrix bound the crop.
     */
    static float[] staticLeftTopVector = {0f, 0f, 0f, 1f};
    static float[] staticRightBottomVector = {1f, 1f, 0f, 1f};

    public static AGSize getSize(int width, int height) {
        return new AGSize(width, height);
    }

    /**
     * Rounds each side up to a multiple of align * factor: first to whole align blocks, then the
     * block count up to a multiple of factor. For width 1000 and align 16, ceil(62.5) gives 63
     * blocks, which is 1008 with factor 1; with factor 2 the count becomes 64, giving 1024. align
     * and factor must be non-zero.
     */
    public static AGSize getSize(int width, int height, int align, int factor) {
        double hAlignedVideoWidth      = Math.ceil((double)width / (double)align);
        double roundAlignedVideoWidth  = Math.ceil(hAlignedVideoWidth / (double)factor) * factor;

        double wAlignedVideoHeight     = Math.ceil((double)height / (double)align);
        double roundAlignedVideoHeight = Math.ceil(wAlignedVideoHeight / (double)factor) * factor;

        return new AGSize((int)(roundAlignedVideoWidth * align), (int)(roundAlignedVideoHeight * align));
    }

    public static int defaultPrimaryFactor() {return 16;}
    public static int defaultSecondaryFactor() {return 1;}

    //
    // MARK: - meidia utils
    public static Bitmap getOriginalResizedBitmap(Clip clip){
        // Only AssetClip is handled; any other Clip type fails this cast with ClassCastException.
        Asset asset = ((AssetClip)clip).getAsset();

        Bitmap bitmapResult = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

        int intOriginalWidth = asset.width;
        int intOriginalHeight = asset.height;
        int width = intOriginalWidth, height = intOriginalHeight;

        // 화질 정책에 따른 속성 뽑아옴
        AGSize quality = GlobalFeature.getQualityVideoSize(new AGSize(intOriginalWidth, intOriginalHeight), GlobalFeature.Quality.HD);

        // 다운 스케일링
        if(intOriginalWidth > quality.width || intOriginalHeight > quality.height){
            // Doubles the sample size from 2 until one side divided by it drops below the quality
            // bound. With a 4000x3000 source and a 1280x720 bound, 2 keeps 2000x1500, while 4
            // gives 1000 < 1280 and stops the loop, so decoding reads about 1000x750.
            int intInSampleSize = 2;
            for ( ; intOriginalHeight / intInSampleSize >= quality.height && intOriginalWidth / intInSampleSize >= quality.width; intInSampleSize *= 2);

            bitmapOptions.inSampleSize = intInSampleSize;

            // 가로 우선
            if(intOriginalWidth >= intOriginalHeight){
                float scale = (float)quality.width / (float)intOriginalWidth;

                width = quality.width;
                height = (int)((float)intOriginalHeight * scale);

                // 세로 우선
            } else {
                float scale = (float) quality.height / (float) intOriginalHeight;

                width = (int)((float)intOriginalWidth * scale);
                height = quality.height;
            }
        }

        // 파일 가져와서 사이즈 조정
        try {
            // Decodes from the asset's descriptor with the sample size, then scales to the exact
            // target. The decoded bitmap is recycled only when sameAs reports a different result,
            // which keeps it alive when the same bitmap comes back unscaled. A missing file leaves
            // the result null.
            bitmapResult = BitmapFactory.decodeFileDescriptor(asset.openDescriptor().getFileDescriptor(), null, bitmapOptions);

            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapResult, width, height, true);
            if (!bitmapResult.sameAs(bitmap)) bitmapResult.recycle();
            bitmapResult = bitmap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmapResult;
    }

    public static Bitmap getCropBitmap(Bitmap source, AGRect cropRect, AGSizeF containerSizeF, AGSizeF mediaSizeF){

        // A null or zero crop rect returns the source unchanged.
        if(cropRect != null && !cropRect.isZero() && !cropRect.isZero()) {
            AGRect cropped = new AGRect();

            try {
                // cropRect를 mediaSizeF 기준으로 nomalize
                AGRectF cropRectF = cropRect.toFloatRect();
                // The crop is given in mediaSizeF coordinates, so it is normalized and then scaled
                // to the real bitmap. With media 1920x1080, a 960x540 bitmap and a crop of (480,
                // 270, 960, 540), it normalizes to (0.25, 0.25, 0.5, 0.5) and becomes (240, 135,
                // 480, 270).
                AGRectF normalizedConstraintRect = new AGRectF(cropRectF.origin.x / mediaSizeF.width, cropRectF.origin.y / mediaSizeF.height, cropRectF.size.width / mediaSizeF.width, cropRectF.size.height / mediaSizeF.height);

                // 원본 비트맵사이즈로 크롭 렉트값으로 계산
                AGSize sourceSize = new AGSize(source.getWidth(), source.getHeight());
                cropped.origin.x = (int)(normalizedConstraintRect.origin.x * sourceSize.width);
                cropped.origin.y = (int)(normalizedConstraintRect.origin.y * sourceSize.height);
                cropped.size.width = (int)(normalizedConstraintRect.size.width * sourceSize.width);
                cropped.size.height = (int)(normalizedConstraintRect.size.height * sourceSize.height);
                // Truncation can shrink a tiny crop to zero, which createBitmap rejects, so each
                // side is kept at least 1 pixel.
                if(cropped.size.width <= 0) cropped.size.width = 1;
                if(cropped.size.height <= 0) cropped.size.height = 1;

                // crop
                return Bitmap.createBitmap(source, cropped.origin.x, cropped.origin.y, cropped.size.width, cropped.size.height);

            } catch (IllegalArgumentException iae){
                // A rect reaching outside the bitmap makes createBitmap throw
                // IllegalArgumentException, and the source is then returned uncropped.
                iae.printStackTrace();
            }
            return source;
        }

        return source;
    }

    public static Bitmap getTransformWithImage(Bitmap source, Clip clip){

        // A null clip or bitmap passes the source through unchanged.
        if(clip == null || source == null) return source;

        // 회전
        boolean flipVertical = (clip.getFlip() == AGFlip.VERTICAL);
        // A flag is set only for the exact VERTICAL or HORIZONTAL flip value; the rotation uses
        // the clip's natural degree truncated to int.
        boolean flipHorizontal = (clip.getFlip() == AGFlip.HORIZONTAL);

        source = BitmapJavaEngine.createRotatedBitmap(source, (int)clip.getNaturalDegree(), flipHorizontal, flipVertical, true);

        return source;
    }
}
