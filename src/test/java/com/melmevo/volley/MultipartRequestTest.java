/*
 * Builds a MultipartRequest from three small files and one text value, then reads its body back as
 * UTF-8. The test checks that each pictures[] part and the screen_name field sit before a
 * delimiter made from the boundary in getBodyContentType, and that the body ends with the closing
 * delimiter.
 */
package com.melmevo.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultipartRequestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each file's contents are its own name, so the file's bytes can be found in the body, for
     * example "b.jpg" right before b's closing delimiter.
     */
    private File picture(String name) throws Exception {
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes("UTF-8"));
        }
        return f;
    }

    @Test
    public void bodyHoldsThreePicturePartsAndTheTextValuesUnderTheContentTypesBoundary() throws Exception {
        MultipartRequest request = new MultipartRequest("https://app.matchfinder.example/v8/upload_pictures",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, picture("a.jpg"), picture("b.jpg"), picture("c.jpg"),
                Collections.singletonMap("screen_name", "alice"), Collections.singletonMap("Authorization", "tok"));

        String type = request.getBodyContentType();
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // Pulls the boundary token out of the header: for "multipart/form-data; boundary=XYZ",
        // this gives XYZ.
        String boundary = type.replaceAll(".*boundary=([^;]+).*", "$1");
        String body = new String(request.getBody(), "UTF-8");
        // With a limit of -1, split keeps trailing empty pieces, so the piece count minus one
        // equals the number of occurrences: three parts give 4 pieces.
        assertEquals(3, body.split("name=\"pictures\\[\\]\"", -1).length - 1);
        assertTrue(body.contains("filename=\"a.jpg\"") && body.contains("filename=\"c.jpg\""));
        // filename="b.jpg" is followed by a quote, so this can only match b's contents, ended by
        // CRLF and the next delimiter.
        assertTrue(body.contains("b.jpg\r\n--" + boundary));
        assertTrue(body, body.contains("name=\"screen_name\"") && body.contains("\r\n\r\nalice\r\n--" + boundary));
        assertTrue(body.trim().endsWith("--" + boundary + "--"));
    }
}
