/*
 * Sends the request message as a JSON POST and parses the JSON reply into the class of the
 * message's current response object. The parsed reply is stored back on the message and returned.
 * Any failure is kept in error and yields a null response, which the base class reports through
 * onError. The connection is disconnected on every path.
 */
package kr.ac.daldator.attendance.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.prefs.NetworkStore;
import kr.ac.daldator.attendance.protocol.IResponseMessage;
import kr.ac.daldator.attendance.protocol.Message;
import kr.ac.daldator.attendance.protocol.vo.IMsgData;
import kr.ac.daldator.attendance.utils.GsonUtils;

public class HttpConnectionTask<T extends IMsgData> extends HttpBaseConnectionTask<T> {
    public HttpConnectionTask(NetworkStore networkStore, Context context,
                              Message reqMessage, OnStatusListener<T> listener) {
        super(networkStore, context, reqMessage, listener);
    }

    @Override
    protected IResponseMessage executeRequest(String url, Message reqMessage) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream os;
        IResponseMessage response = null;

        try {
            SLog.info("HTTP", " ++ url=" + url);
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a fixed length.
            conn.setChunkedStreamingMode(0);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Accept", "application/json;charset=utf-8");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            Gson gson = GsonUtils.createGson();
            String json = gson.toJson(reqMessage.getReqMessage());
            SLog.info(getClass().getSimpleName(), "++doTask request : " + json);

            os = new BufferedOutputStream(conn.getOutputStream());
            os.write(json.getBytes("UTF-8"));
            os.flush();
            os.close();

            in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            JsonReader jsonReader = new JsonReader(reader);
            // Lenient mode lets the reader accept JSON that strict parsing would reject.
            jsonReader.setLenient(true);

            // The target class is the runtime class of getResMessage(), so the message must
            // already hold a response instance; if it is null, the resulting exception lands in
            // error.
            response = (IResponseMessage) gson.fromJson(jsonReader, reqMessage.getResMessage().getClass());
            reqMessage.setResMessage(response);
            in.close();

        } catch (MalformedURLException e) {
            error = e;
            e.printStackTrace();
        } catch (IOException e) {
            // A status of 400 or more makes getInputStream throw an IOException, which is recorded
            // here.
            error = e;
            e.printStackTrace();
        } catch (Exception e) {
            // Also catches runtime failures such as Gson parse errors.
            error = e;
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }
}
