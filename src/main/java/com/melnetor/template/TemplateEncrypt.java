/*
 * Makes every file a template reads pass through CipherUtil.decrypt. openStream reads the whole
 * base stream, decrypts it into memory and returns a ByteArrayInputStream over the result. Because
 * all of Template's readers call openStream, subclasses' text, bitmaps and string.json are all
 * decrypted this way.
 */
package com.melnetor.template;

import android.content.Context;

import com.cydelor.challenge.utils.CipherUtil;
import com.melnetor.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TemplateEncrypt extends Template {

    private CipherUtil mCipherUtil = null;

    public TemplateEncrypt(Context context, String path) {
        super(context, path);
        mCipherUtil = new CipherUtil();
    }

    @Override
    protected InputStream openStream(String filename) {
        InputStream stream = super.openStream(filename);
        InputStream ret = null;

        // A null from the base class means the file was not found, and it is passed on as null.
        if (stream == null) {
            CommonUtil.closeSilently(stream);
        }
        else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                // If decryption throws, the exception is printed and whatever bytes were already
                // written are still returned as the stream.
                mCipherUtil.decrypt(stream, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            CommonUtil.closeSilently(outputStream);
            CommonUtil.closeSilently(stream);

            ret = new ByteArrayInputStream(outputStream.toByteArray());
        }

        return ret;
    }
}
