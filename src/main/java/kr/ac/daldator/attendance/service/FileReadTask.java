/*
 * Reads the token file, hex-decodes its text and decrypts it with CryptoUtils, returning the plain
 * text and so reversing the steps FileWriteTask applies. It returns null for an empty file, for a
 * decrypt result that is null or empty, and for any exception, which is kept in error.
 */
package kr.ac.daldator.attendance.service;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.utils.CryptoUtils;
import kr.ac.daldator.attendance.utils.HexCodec;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class FileReadTask extends BaseTask<String> {
    private Context context;

    public FileReadTask(Context context, OnStatusListener<String> statusListener) {
        super(statusListener);
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String dirFilePath = NetworkStore.getTokenPath(context);
        FileInputStream fileIn = null;
        int size = 0;
        byte [] input = null;
        String data = null;
        try {

            fileIn = new FileInputStream(dirFilePath);
            // available() is taken as the file length; an empty file returns null without setting
            // error.
            size = fileIn.available();
            if (size == 0) {
                return null;
            }

            input = new byte[size];
            // Reads into the same buffer until end of stream; when the whole file fits in one
            // read, the next call returns -1.
            while ((fileIn.read(input))!= -1){}
            String encData = new String(input);

            byte[] decData = HexCodec.decode(encData);
            byte[] originData = CryptoUtils.decrypt(context, decData);
            if (originData != null && originData.length > 0) {
                data = new String(originData);
            }


        } catch (FileNotFoundException e) {
            error = e;
            data = null;
        } catch (IOException e) {
            error = e;
            data = null;
        } catch (Exception e) {
            error = e;
            data = null;
        } finally {
            if(fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    // A close failure replaces error but does not clear data, so the text can
                    // still be returned.
                    error = e;
                }
            }
        }
        return data;
    }
}
