package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility class for splitting sprite sheets into animation frames.
 */
public final class SpriteSheet {

    /** Source sprite sheet image. This reference may be nullified after split image data are obtained. */
    private Image source;

    /** Width of each frame in pixels. */
    private int unitWidth;

    /** Height of each frame in pixels. */
    private int unitHeight;

    /** Frames of a 1D sprite sheet. */
    private Image[] singleFrames;

    /** 2D frame grid for animations with multiple rows of frames. */
    private Image[][] frameMatrix;

    /** Type of sprite sheet. Can be 1D=0 or 2D=1. */
    private int sheetType = -1;

    /** Number of columns in the grid. */
    private int columns;

    /** Number of rows in the grid. */
    private int rows;

    /** Cursor for navigating through animation frames in the current row. */
    private Cursor frameCounter = null;

    /** Cursor for navigating between rows of animation frames. */
    private Cursor columnCounter = null;

    /**
     * One Assets instance, created when the class loads and shared by every sheet through the
     * static draw method.
     */
    private static Assets selectionFrame = new Assets();

    /** Draws through the shared {@link Assets} instance. */
    public static void draw(Graphics g, int x, int y, int w, int h) {
        selectionFrame.draw(g, x, y, w, h);
    }

    /**
     * Initializes a sprite sheet by splitting the image into a grid.
     *
     * @param img  source image containing all frames
     * @param w    number of columns
     * @param h    number of rows
     * @param type sheet type, 0 for 1D and 1 for 2D
     */
    public SpriteSheet(Image img, int w, int h, int type) {
        source = img;
        // Integer division, so leftover pixels are dropped: a 100-pixel-wide sheet with 3 columns
        // gives 33-pixel frames and the last pixel column is never used. w and h must be non-zero.
        unitWidth = img.getWidth() / w;
        unitHeight = img.getHeight() / h;
        columns = w;
        rows = h;
        sheetType = type;

        // Split the sprite image, then drop the reference.
        switch (sheetType) {
            //线性排列
            case 0:
                singleFrames = SpriteSheet.splitFrames(source, columns, rows);
                // The sheet image is only needed for splitting. Dropping it here lets it be
                // collected by the System.gc call below, leaving only the cut frames in memory.
                source = null;
                createFrameCounter(singleFrames.length);
                break;
            //矩阵式排列
            case 1:
                frameMatrix = SpriteSheet.splitGrid(source, columns, rows);
                source = null;
                // In a 2D sheet the frame cursor walks rows and the column cursor walks the
                // columns of row 0. Every row has the same length, so row 0 stands for all of
                // them.
                createFrameCounter(frameMatrix.length);
                createColumnCounter(frameMatrix[0].length);
                break;
        }

        System.gc();
    }

    private void createFrameCounter(int numFrames) {
        frameCounter = new Cursor(0, numFrames, 0);
    }

    private void createColumnCounter(int numColumns) {
        columnCounter = new Cursor(0, numColumns, 0);
    }

    public final int getColumns() {
        return columns;
    }

    public final int getSheetType() {
        return sheetType;
    }

    public final int getRows() {
        return rows;
    }

    // 线性排列情况
    public static Image[] splitFrames(Image sprite, int col, int row) {
        int w = (sprite.getWidth() / col);
        int h = (sprite.getHeight() / row);
        Image[] array = new Image[col * row];

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                // Frames are stored row by row. With col = 4, the frame in row 1, column 2 lands
                // at index 1*4 + 2 = 6. Transform 0 copies each region unchanged.
                array[(i * col) + j] = Image.createImage(sprite, j * w, i * h, w, h, 0);
            }
        }

        return array;
    }

    //矩阵情况
    private static Image[][] splitGrid(Image source, int cols, int rows) {
        int w = (source.getWidth() / cols);
        int h = (source.getHeight() / rows);
        // Indexed [row][col], matching paint, where the frame cursor picks the row.
        Image[][] gridImages = new Image[rows][cols];

        for (int row = 0; row < gridImages.length; row++) {
            for (int col = 0; col < gridImages[row].length; col++) {
                gridImages[row][col] = Image.createImage(source, col * w, row * h, w, h, 0);
            }
        }

        return gridImages;
    }

    // draw animation frame to graphics
    public final void drawFrame(Graphics g, int x, int y, int a) {
        g.drawImage(singleFrames[frameCounter.getValue()], x, y, a);
    }

    public final void drawFrame(Graphics g, int x, int y) {
        drawFrame(g, x, y, 0);
    }

    public final void paint(Graphics g, int x, int y) {
        g.drawImage(frameMatrix[frameCounter.getValue()][columnCounter.getValue()], x, y, 0);
    }

    public final boolean isFrameCounterDone() {
        return frameCounter.isLast();
    }

    public final void advanceFrame() {
        frameCounter.advance();
    }

    public final void advanceColumn() {
        columnCounter.advance();
    }

    public final void rewindFrame() {
        frameCounter.rewind();
    }

    public final boolean isFrameRewound() {
        return frameCounter.isFirst();
    }

    public final void setFrameIndex(int index) {
        frameCounter.setValue(index);
    }

    public final void setColumn(int index) {
        columnCounter.setValue(index);
    }

    public final int getCellWidth() {
        return unitWidth;
    }

    public final int getCellHeight() {
        return unitHeight;
    }

    public final Image[] getFrames() {
        return singleFrames;
    }

    public final void appendReversedFrames() {
        switch (sheetType) {
            case 0:
                singleFrames = SpriteSheet.reverseAppend(singleFrames);
                // The frame count has changed, so the cursors are rebuilt over the new lengths.
                createFrameCounter(singleFrames.length);
                break;
            case 1:
                for (int row = 0; row < frameMatrix.length; row++) {
                    frameMatrix[row] = reverseAppend(frameMatrix[row]);
                }
                createFrameCounter(frameMatrix.length);
                createColumnCounter(frameMatrix[0].length);
                break;
        }
    }

    /**
     * Appends frames in reverse order to create cyclic animations.
     *
     * @param srcFrames source array of frames
     * @return new array with frames followed by their reversed sequence
     */
    private static Image[] reverseAppend(Image[] srcFrames) {
        // The result holds 2n - 2 frames. A B C D becomes A B C D C B, so a looping animation does
        // not show A or D twice in a row. At least two frames are needed: one frame gives a
        // zero-length array that the copy loop cannot fill.
        Image[] result = new Image[(srcFrames.length << 1) - 2];

        // Copy the original source frame
        for (int i = 0; i < srcFrames.length; i++) {
            result[i] = srcFrames[i];
        }

        int index = srcFrames.length;
        // Starting at n - 2 skips the last frame, which is already at the end of the forward run.
        int orig = srcFrames.length - 2;

        // Append the reversed frames
        while (index < result.length) {
            result[index] = srcFrames[orig];
            index++;
            orig--;
        }

        return result;
    }

    public final Image[][] getFrameGrid() {
        return frameMatrix;
    }
}
