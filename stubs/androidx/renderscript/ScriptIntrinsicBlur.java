// Stand-in for androidx RenderScript's Gaussian blur intrinsic (artifact not served by the
// registry). It blurs on the CPU: a horizontal then a vertical Gaussian pass over each channel.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        // The element is ignored here; RenderScript throws unless it is U8 or U8_4.
        return new ScriptIntrinsicBlur();
    }

    /**
     * Radius in pixels, from 1 to 25; any other value throws IllegalArgumentException.
     */
    public void setRadius(float radius) {
        // Throws IllegalArgumentException here; RenderScript throws RSIllegalArgumentException,
        // which is not one.
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    /**
     * Releases the script; the stand-in only lets go of its input.
     */
    public void destroy() {
        input = null;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Writes the blurred input into output, which must be the same size as the input.
     */
    public void forEach(Allocation output) {
        int width = input.getType().width;
        int height = input.getType().height;
        float[] kernel = buildKernel(radius);
        int[] temp = new int[width * height];
        blurPass(input.pixels, temp, width, height, kernel, true);
        blurPass(temp, output.pixels, width, height, kernel, false);
    }

    private static float[] buildKernel(float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            float value = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            kernel[i + r] = value;
            sum += value;
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /**
     * One direction of the separable blur; pixels past an edge repeat the edge pixel.
     */
    private static void blurPass(int[] src, int[] dst, int width, int height, float[] kernel, boolean horizontal) {
        int r = kernel.length / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float a = 0f, red = 0f, green = 0f, blue = 0f;
                for (int k = -r; k <= r; k++) {
                    int sx = horizontal ? Math.min(width - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(height - 1, Math.max(0, y + k));
                    int pixel = src[sy * width + sx];
                    float w = kernel[k + r];
                    a += ((pixel >>> 24) & 0xff) * w;
                    red += ((pixel >> 16) & 0xff) * w;
                    green += ((pixel >> 8) & 0xff) * w;
                    blue += (pixel & 0xff) * w;
                }
                dst[y * width + x] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(green) << 8) | Math.round(blue);
            }
        }
    }
}
