/*
 * Encrypts the UTF-8 bytes of the first parameter with CryptoUtils, hex-encodes the result, and
 * writes that text to token.dat in NetworkStore's token directory, creating the directory when
 * absent. It always returns null; only a write failure is kept in error.
 */
package kr.ac.daldator.attendance.service;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.utils.CryptoUtils;
import kr.ac.daldator.attendance.utils.HexCodec;
import kr.ac.daldator.attendance.vo.OnStatusListener;

public class FileWriteTask extends BaseTask<String> {
    private Context context;

    public FileWriteTask(Context context, OnStatusListener<String> statusListener) {
        super(statusListener);
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // With no data, nothing is written and error stays null.
        if (params.length <= 0) {
            return null;
        }

        String stringData = params[0];
        byte[] dataByte = null;

        try {
            SLog.info("FileWriteTask", "++ doInBackground string data length : " + stringData.length());
            byte[] enc = CryptoUtils.encrypt(context, stringData.getBytes("UTF-8"));
            String hexEncStr = HexCodec.encode(enc);
            SLog.info("FileWriteTask", "++ doInBackground hex enc data : " + hexEncStr);
            dataByte = hexEncStr.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An encryption failure is only printed and leaves dataByte null, so the file is not
        // touched and error stays unset.
        if (dataByte == null || dataByte.length == 0) {
            return null;
        }

        // 토큰을 기록한다.
        String dirFile = NetworkStore.getTokenDir(context);
        File dir = new File(dirFile);
        SLog.info("FileWriteTask", "++ doInBackground dir : " + dir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level; if it cannot, opening the file below
            // throws and the IOException goes to error.
            dir.mkdir();
        }

        File f = new File(dir, "token.dat");
        SLog.info("FileWriteTask", "++ doInBackground f : " + f);
        try {
            // Replaces any existing token file rather than appending to it.
            FileOutputStream fileOut = new FileOutputStream(f);
            try {
                fileOut.write(dataByte);
            } finally {
                fileOut.close();
            }
        } catch (IOException e){
            error = e;
        }

        return null;
    }
}
