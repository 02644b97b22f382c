/*
 * Copies a rectangle of the framebuffer into a Pixmap and saves it as a PNG, with
 * ArtManager.shareBottom drawn over its lower part.
 */
package com.pelvidor.labyrinth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ShareScoreHelper {
    public static Pixmap getScreenshot(int pX, int pY, int pWidth, int pHeight, boolean pFlipY) {
        /* Read screen-pixels. */
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        // Pack alignment 1, set just above, keeps rows tightly packed, so each row is exactly
        // pWidth*4 bytes in this RGBA8888 buffer.
        final Pixmap pixmap = new Pixmap(pWidth, pHeight, Pixmap.Format.RGBA8888);
        final ByteBuffer pixels = pixmap.getPixels();
        Gdx.gl.glReadPixels(pX, pY, pWidth, pHeight, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
        
        final byte[] lines = new byte[pWidth * pHeight * 4];
        if(pFlipY){
                final int numBytesPerLine = pWidth * 4;
                // glReadPixels stores rows bottom-up, so row i of the copy takes source row
                // pHeight-i-1; with a height of 3, source rows 2, 1, 0 become rows 0, 1, 2, and
                // the result is written back over the pixmap.
                for (int i = 0; i < pHeight; i++) {
                        ((Buffer) pixels).position((pHeight - i - 1) * numBytesPerLine);
                        pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
                }
                ((Buffer) pixels).clear();
                pixels.put(lines);
        }else{
                ((Buffer) pixels).clear();
                // Without flipping, the pixmap keeps its rows as read; the copy into lines leaves
                // it unchanged.
                pixels.get(lines);
        }
        
        return pixmap;
    }

    public static void saveScreenshot(FileHandle pFile, int pX, int pY, int pWidth, int pHeight) {
        final Pixmap pixmap = getScreenshot(pX, pY, pWidth, pHeight, true);
        
        // The overlay spans the width less 20 px on each side, keeps its aspect ratio, and has its
        // bottom edge 25 px above the image bottom. Example: pWidth 480, pHeight 800 and a 400 by
        // 100 overlay give width 440, scale 1.1, height 110 and dstY 665.
        int dstX = 20;
        int dstWidth = pWidth - 2* dstX;
        float scale = (float) dstWidth / ArtManager.shareBottom.getWidth();
        int dstHeight = (int) (ArtManager.shareBottom.getHeight()*scale);
        int dstY = pHeight - dstHeight - 25;
        pixmap.drawPixmap(ArtManager.shareBottom, 0, 0, ArtManager.shareBottom.getWidth(), ArtManager.shareBottom.getHeight(), dstX, dstY, dstWidth, dstHeight);
        PixmapIO.writePNG(pFile, pixmap);
        // Disposed after writing because a Pixmap holds native memory.
        pixmap.dispose();
    } 
}
