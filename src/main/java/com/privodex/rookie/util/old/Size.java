package com.privodex.rookie.util.old;

/**
 * Width and height pair of the legacy editor (Size<Integer> for pixels, Size<Float> for ratios).
 */
public class Size<T> {

    public T width;
    public T height;

    public Size(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public T getWidth() {
        return width;
    }

    public T getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Size(" + width + ", " + height + ")";
    }
}
