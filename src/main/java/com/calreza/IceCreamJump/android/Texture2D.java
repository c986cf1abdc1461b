/*
 * Decodes one drawable and uploads it as a single GL_TEXTURE_2D. The GL name is generated and
 * bound first, then the filter, wrap and mipmap parameters are set from the two flags, and the
 * pixels go through a direct buffer to glTexImage2D. unload deletes that name and resets it to -1.
 */
package com.calreza.IceCreamJump.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A drawable loaded, unscaled, into a GL texture. name is the GL texture name, -1 when none.
 */
public class Texture2D {
    public int name = -1;
    public float textureMatrixScale = 1.0f;

    public Texture2D(int resource, GL10 gl, Context context, boolean repeat, boolean mipmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this the decoder scales the image to screen density, and the uploaded size would
        // differ from the image's own.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);

        int[] names = new int[1];
        gl.glGenTextures(1, names, 0);
        name = names[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, mipmap ? GL10.GL_LINEAR_MIPMAP_NEAREST : GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE);
        // This is set before the level-0 upload below, so GL ES 1.1 builds the mip levels from
        // that upload.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, mipmap ? GL10.GL_TRUE : GL10.GL_FALSE);

        // ARGB_8888 pixels lie in memory as premultiplied RGBA bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end of the buffer; rewinding it lets
        // glTexImage2D read from the first byte.
        pixels.position(0);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        // GL holds its own copy after the upload, so the bitmap's memory can be released here.
        bitmap.recycle();
    }

    public void unload(GL10 gl) {
        gl.glDeleteTextures(1, new int[] { name }, 0);
        name = -1;
    }
}
